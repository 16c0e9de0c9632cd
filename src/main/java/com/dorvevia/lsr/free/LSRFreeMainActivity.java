/*
 * Main screen that binds to the streaming service, toggles playback from the play button, and
 * registers PlayerReceiver for connectivity changes and for the player broadcasts that drive the
 * animation, toasts and title. The service reference is usable only between onServiceConnected and
 * onServiceDisconnected, and on connect the current network state is pushed to the service.
 */
package com.dorvevia.lsr.free;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevia.lib.radio.app.AppFlags;
import com.dorvevia.lib.radio.player.Station;
import com.dorvevia.lib.radio.state.PlayerState;
import com.dorvevia.lsrfree.service.LSRStreamingService;
import com.dorvevia.lsrfree.service.LocalBinder;
import com.dorvevia.widget.LSRAnimationView;

public class LSRFreeMainActivity extends Activity implements View.OnClickListener, ServiceConnection
{
	/**
	 * Set on connect and cleared on disconnect; PlayerReceiver checks it for null before use.
	 */
	LSRStreamingService service;
	LSRAnimationView animationView;
	TextView titleView;
	private final PlayerReceiver receiver = new PlayerReceiver(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppFlags.active = true;

		animationView = (LSRAnimationView) findViewById(R.id.animation_view);
		titleView = (TextView) findViewById(R.id.stream_title);
		findViewById(R.id.play_button_new).setOnClickListener(this);

		// Binding is asynchronous: the service arrives in onServiceConnected, and BIND_AUTO_CREATE
		// creates it if it is not running.
		bindService(new Intent(this, LSRStreamingService.class), this, Context.BIND_AUTO_CREATE);

		final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

		// These plain action strings must match the ones Station sends and PlayerReceiver compares
		// against.
		for (final String action : new String[] { "PLAYER_START", "PLAYER_STOP", "PLAYER_ERROR", "PLAYER_METADATA", "HOST_UNREACHABLE" })
		{
			filter.addAction(action);
		}

		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		// Undoes the registration and binding made in onCreate.
		unregisterReceiver(receiver);
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public final void onClick(final View view)
	{
		// A playing station is stopped; otherwise playback starts only when the service reports a
		// network.
		if (LSRStreamingService.getPlayerState() == PlayerState.PLAY_RADIO)
		{
			service.stopPlayback();
		}
		else if (!service.isNetworkAvailable())
		{
			Toast.makeText(this, R.string.toast_network_error, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The application context, so the Station's error broadcasts hold no reference to this
			// activity.
			service.startPlayback(new Station(getApplicationContext()));
		}
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder)
	{
		service = ((LocalBinder) binder).getService();
		service.onNetworkChanged(isNetworkConnected());
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		service = null;
	}

	final boolean isNetworkConnected()
	{
		final NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, counted as disconnected.
		return info != null && info.isConnected();
	}
}
