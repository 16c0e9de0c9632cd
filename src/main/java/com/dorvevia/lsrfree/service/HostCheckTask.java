/*
 * Uses HostChecker on a background thread to test whether the service's current host is reachable.
 * Back on the UI thread, it either schedules the next check after the service's interval, or stops
 * playback and broadcasts HOST_UNREACHABLE.
 */
package com.dorvevia.lsrfree.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dorvevia.lib.radio.net.HostChecker;

final class HostCheckTask extends AsyncTask<Void, Void, Void>
{
	final HostCheckRunnable owner;
	
	HostCheckTask(final HostCheckRunnable owner)
	{
		this.owner = owner;
	}
	
	@Override
	protected final Void doInBackground(Void... params)
	{
		owner.hostReachable = HostChecker.isReachable(owner.service.currentHost);
		return null;
	}
	
	@Override
	protected final void onPostExecute(Void result)
	{
		// Playback may have stopped while the check ran, so playing is checked again before the
		// next check is scheduled.
		if (owner.hostReachable && owner.service.playing)
		{
			owner.service.handler.postDelayed(owner.service.hostCheckRunnable, owner.service.HOST_CHECK_INTERVAL_MS);					
		}
		else
		{
			owner.service.playing = false;
			owner.hostReachable = false;
			Log.w(LSRStreamingService.TAG, owner.service.currentHost + " not available");
			owner.service.sendBroadcast(new Intent("HOST_UNREACHABLE"));
			owner.service.stopPlayback();
		}
	}
}
