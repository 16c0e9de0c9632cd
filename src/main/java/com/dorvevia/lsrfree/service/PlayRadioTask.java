/*
 * Starts radio playback on a background thread while holding the service's lock, the same lock
 * stopPlayback takes. It resets or creates the MediaPlayer, picks a random server from a resource
 * array and routes the stream through a local ProxyServer. It then starts the player, marks the
 * service as playing, schedules the first host check and takes a partial wake lock. Any exception
 * becomes a PLAYER_ERROR broadcast carrying its message.
 */
package com.dorvevia.lsrfree.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.dorvevia.lib.radio.player.Station;
import com.dorvevia.lib.radio.state.PlayerState;
import com.dorvevia.lsr.free.R;
import com.dorvevia.lsrfree.stream.ProxyServer;

import java.util.Random;

final class PlayRadioTask extends AsyncTask<Station, Void, String>
{
	final LSRStreamingService service;
	
	PlayRadioTask(final LSRStreamingService service)
	{
		this.service = service;
	}

	@SuppressLint("DefaultLocale")
	private String playRadio()
	{			
		try
		{
			if (service.mediaPlayer != null) 
			{
				if (service.mediaPlayer.isPlaying()) 
				{
					service.mediaPlayer.stop();
				}
				
				// reset puts a used player back in the idle state, so setDataSource can be called
				// again.
				service.mediaPlayer.reset();
			} 
			else 
			{
				service.mediaPlayer = new MediaPlayer();
			}
			
			service.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			service.mediaPlayer.setOnInfoListener(service.playerListener);                                                 
			service.mediaPlayer.setOnPreparedListener(service.playerListener);
			service.mediaPlayer.setOnErrorListener(service.playerListener);

			final String[] radioUrlArray = service.getApplicationContext().getResources().getStringArray(R.array.server_url_array);

			final Random rg = new Random();            
			// nextInt(length) gives 0 to length-1, so each server is equally likely. An empty
			// array makes nextInt throw, which ends in PLAYER_ERROR.
			final int index = rg.nextInt(radioUrlArray.length);
			service.currentHost = radioUrlArray[index];

			if (service.proxyServer == null) 
			{
				service.proxyServer = new ProxyServer(service);
				service.proxyServer.init();
				service.proxyServer.start();
			}
			
			final String url = String.format("http://127.0.0.1:%d/%s", service.proxyServer.getPort(), service.currentHost);			
			service.mediaPlayer.setDataSource(url);
			// prepare blocks until the stream is ready, which is why this runs off the main
			// thread.
			service.mediaPlayer.prepare();
			service.mediaPlayer.start();
			service.sendBroadcast(new Intent("PLAYER_START"));
			LSRStreamingService.playerState = PlayerState.PLAY_RADIO;
			
			service.handler.postDelayed(service.hostCheckRunnable, service.HOST_CHECK_INTERVAL_MS);
			service.playing = true;
			service.wakeLock = ((PowerManager) service.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LSRStreamingService.TAG);
			service.wakeLock.acquire();

		} catch (Exception e) 
		{				
			Log.e(LSRStreamingService.TAG + ".PlayRadioTask", e.getMessage());				
			
			final Intent intent = new Intent("PLAYER_ERROR");
			intent.putExtra("error", e.getMessage());
			service.sendBroadcast(intent);
		}
		
		return null;		
	}	
	
	@Override
	protected String doInBackground(final Station... station) 
	{
		synchronized (service)
		{
			return playRadio();
		}
	}	
}
