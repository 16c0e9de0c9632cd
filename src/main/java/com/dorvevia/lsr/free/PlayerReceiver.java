/*
 * Receives broadcasts on the main thread and maps each action onto the activity's views or
 * service. Any other action, which given the activity's filter is a connectivity change, re-reads
 * the network state into the service.
 */
package com.dorvevia.lsr.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class PlayerReceiver extends BroadcastReceiver
{
	final LSRFreeMainActivity activity;

	PlayerReceiver(final LSRFreeMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();

		if ("PLAYER_START".equals(action))
		{
			activity.animationView.startAnimation(activity);
			activity.animationView.play();
		}
		else if ("PLAYER_STOP".equals(action))
		{
			activity.animationView.stop();
		}
		else if ("PLAYER_ERROR".equals(action))
		{
			Toast.makeText(activity, intent.getStringExtra("error"), Toast.LENGTH_LONG).show();
		}
		else if ("HOST_UNREACHABLE".equals(action))
		{
			Toast.makeText(activity, R.string.toast_host_unreachable, Toast.LENGTH_LONG).show();
		}
		else if ("PLAYER_METADATA".equals(action))
		{
			// Metadata broadcasts without a StreamTitle extra leave the title as it is.
			if (intent.hasExtra("StreamTitle"))
			{
				activity.titleView.setText(intent.getStringExtra("StreamTitle"));
			}
		}
		else if (activity.service != null)
		{
			// Skipped while the activity is not bound.
			activity.service.onNetworkChanged(activity.isNetworkConnected());
		}
	}
}
