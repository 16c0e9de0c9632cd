/*
 * Bound Android service that plays a radio stream and keeps a notification in step with playback.
 * startPlayback hands the station to PlayRadioTask, which sets up the shared MediaPlayer through a
 * local proxy. After that, HostCheckRunnable and HostCheckTask recheck the host every ten seconds
 * through handler and call stopPlayback when the check fails. stopPlayback and PlayRadioTask both
 * lock on the service instance, so a start and a stop run one after the other. Player state sits
 * in a static field, so callers can read it without a service reference.
 */
package com.dorvevia.lsrfree.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.dorvevia.lib.radio.app.AppFlags;
import com.dorvevia.lib.radio.player.Station;
import com.dorvevia.lib.radio.state.PlayerState;
import com.dorvevia.lsr.free.LSRFreeMainActivity;
import com.dorvevia.lsr.free.R;
import com.dorvevia.lsrfree.stream.PlayerListener;
import com.dorvevia.lsrfree.stream.ProxyServer;
import com.dorvevia.lsrfree.stream.ProxyStopTask;

public class LSRStreamingService extends Service implements PlayerListener
{
	final static String TAG = LSRStreamingService.class.getSimpleName();
	/**
	 * PlayRadioTask sets this on start and stopPlayback sets it on stop; it is read statically.
	 */
	static PlayerState playerState = PlayerState.UNINITIALIZED;
	
	NotificationCompat.Builder notificationBuilder;
	NotificationManager notificationManager;
	Intent mainActivityIntent; 

	MediaPlayer mediaPlayer;
	ProxyServer proxyServer;
	/**
	 * The station given to startPlayback; PlayRadioTask registers it as the player's info,
	 * prepared and error listener.
	 */
	Station playerListener;

	WakeLock wakeLock;	
	private boolean networkAvailable = false;
	String currentHost = null;

	private final LocalBinder binder = new LocalBinder(this);
	final int NOTIFICATION_ID = 26052013;
	private PlayRadioTask playRadioTask = null;

	/**
	 * 1000 * 10 = 10000 ms between host reachability checks.
	 */
	final long HOST_CHECK_INTERVAL_MS = 1000 * 10;
	/**
	 * PlayRadioTask sets this once the stream starts. stopPlayback or a failed host check clears
	 * it, and that ends the check loop.
	 */
	boolean playing = false;
	protected Handler handler = new Handler();
	protected Runnable hostCheckRunnable = new HostCheckRunnable(this);

	public static void setPlayerState(final PlayerState value)
	{			
		playerState = value;
	}	
	
	public static PlayerState getPlayerState()
	{
		return playerState;
	}

	@Override
	public boolean onUnbind(Intent intent) 
	{				
		notificationManager.cancel(NOTIFICATION_ID);
		return true;
	}

	/**
	 * Does nothing unless a MediaPlayer exists. A running proxy is passed to ProxyStopTask and the
	 * reference is dropped, so the next PlayRadioTask builds a new one. A held wake lock is
	 * released. An IllegalStateException from the player is only printed, and the state fields
	 * stay as they were.
	 */
	public final synchronized void stopPlayback()
	{		
		try
		{
			if (mediaPlayer != null)
			{
				mediaPlayer.stop();
	
				if (proxyServer != null)
				{
					if (proxyServer.isRunning())
					{
						ProxyStopTask task = new ProxyStopTask(proxyServer);
						task.execute();
						proxyServer = null;
					}
				}
	
				if (wakeLock != null)
				{
					if (wakeLock.isHeld())
					{						
						wakeLock.release();
						wakeLock = null;
					}
				}
	
				playerState = PlayerState.STOP;
				playing = false;
				this.sendBroadcast(new Intent("PLAYER_STOP"));
				notificationBuilder.setContentText(getString(R.string.stop_notification));
				notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
			}
		} 
		catch (IllegalStateException ise)
		{
			ise.printStackTrace();
		}	
	}

	public final void startPlayback(Station station)
	{
		playerListener = station;
		playRadioTask = new PlayRadioTask(this);
		playRadioTask.execute(station);

		// FLAG_UPDATE_CURRENT keeps any existing pending intent for the main activity and updates
		// its extras.
		PendingIntent intent = PendingIntent.getActivity(this, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(intent);
		notificationBuilder.setContentText(getString(R.string.play_notification));
		notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
	}
	
	@Override
	public final void broadcastMetadata(final String key, final String value)
	{
		Intent intent = new Intent("PLAYER_METADATA");
		intent.putExtra(key, value);
		sendBroadcast(intent);
	}

	public final void onNetworkChanged(final boolean isConnected)
	{
		networkAvailable = isConnected;

		// Losing the network stops playback only while the radio is playing; getting it back only
		// records the flag.
		if (!isConnected)
		{		
			if (playerState == PlayerState.PLAY_RADIO)
			{
				stopPlayback();
				Toast.makeText(this, getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
			}						
		}
	}

	public final boolean isNetworkAvailable()
	{
		return networkAvailable;
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return binder;
	}		

	@Override
	public void onCreate() 
	{
		super.onCreate();

		mainActivityIntent = new Intent(this, LSRFreeMainActivity.class);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		notificationBuilder =  new NotificationCompat.Builder(this)
													.setSmallIcon(R.drawable.ic_notification)
													.setContentTitle("LSR")
													.setContentText("Forza Lazio!");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		AppFlags.active = false;
		stopPlayback();
		// Drops any host check still queued on the handler.
		handler.removeCallbacks(hostCheckRunnable);

		if (mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}

			mediaPlayer.release();
			mediaPlayer = null;
		}

		notificationManager.cancel(NOTIFICATION_ID);
	}	
}
