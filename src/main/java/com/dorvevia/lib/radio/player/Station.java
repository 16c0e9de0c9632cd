/*
 * Listener for the device MediaPlayer that turns each player error into a PLAYER_ERROR broadcast
 * with a readable message and otherwise takes no action.
 */
package com.dorvevia.lib.radio.player;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

public class Station implements MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{
	final Context context;

	public Station(final Context context)
	{
		this.context = context;
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra)
	{
		final Intent intent = new Intent("PLAYER_ERROR");
		// For what 1 and extra -1004 the message reads MediaPlayer error 1, -1004.
		intent.putExtra("error", "MediaPlayer error " + what + ", " + extra);
		context.sendBroadcast(intent);
		// True marks the error handled, so the player does not go on to call its completion
		// listener.
		return true;
	}

	@Override
	public boolean onInfo(final MediaPlayer mp, final int what, final int extra)
	{
		return false;
	}

	@Override
	public void onPrepared(final MediaPlayer mp)
	{
		// PlayRadioTask starts the player after prepare()
	}
}
