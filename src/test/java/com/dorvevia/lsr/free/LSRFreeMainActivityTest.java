/*
 * Runs the activity with the real service bound in the same process and the device player replaced
 * by ShadowMediaPlayer. Each test presses the play button or sends a broadcast, idles the main
 * looper so posted work and broadcasts are delivered, then checks player state, notification, wake
 * lock, toasts, the title view or the animation's pixels. The relay test reads the proxy's URL
 * itself, as the player would.
 */
package com.dorvevia.lsr.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dorvevia.lib.radio.app.AppFlags;
import com.dorvevia.lib.radio.state.PlayerState;
import com.dorvevia.lsrfree.service.LSRStreamingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

// The app in its host, Robolectric, against the local Icecast (icecast/start).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LSRFreeMainActivityTest
{
	// the silent MP3 frame that icecast/start sends
	private static final byte[] FRAME = Arrays.copyOf(new byte[] { (byte) 0xff, (byte) 0xfb, (byte) 0x90, 0x64 }, 417);

	private final Application application = RuntimeEnvironment.getApplication();
	/**
	 * Returned for every data source, so a test can schedule player errors on it before pressing
	 * play.
	 */
	private final ShadowMediaPlayer.MediaInfo mediaInfo = new ShadowMediaPlayer.MediaInfo();
	private ServiceController<LSRStreamingService> serviceController;
	private ActivityController<LSRFreeMainActivity> controller;
	/**
	 * Set whenever the player is given a data source.
	 */
	private String playerUrl;

	@Before
	public void setUp()
	{
		// AsyncTasks run at once on the thread that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the device's player takes the URL that PlayRadioTask hands it
		ShadowMediaPlayer.setMediaInfoProvider(dataSource ->
		{
			// The data source keeps its string in a private field, read here by reflection.
			playerUrl = ReflectionHelpers.getField(dataSource, "dataSource");
			return mediaInfo;
		});
		// Player state is static and would otherwise carry over between tests.
		LSRStreamingService.setPlayerState(PlayerState.UNINITIALIZED);
		serviceController = Robolectric.buildService(LSRStreamingService.class).create();
		// Makes the activity's bindService hand over this service's binder, so onServiceConnected
		// gets the real service.
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, LSRStreamingService.class), serviceController.get().onBind(null));
		controller = Robolectric.buildActivity(LSRFreeMainActivity.class).setup();
	}

	@Test
	public void playRelaysTheStationAndShowsItsTitle() throws Exception
	{
		// A unique title, so a title left from an earlier run cannot pass.
		final String title = "Forza Lazio " + System.nanoTime();
		// Sets the mount's current song through the Icecast admin endpoint, spaces sent as plus
		// signs.
		final HttpURLConnection admin = (HttpURLConnection) new URL("http://localhost:8000/admin/metadata?mount=/lsr&mode=updinfo&song=" + title.replace(' ', '+')).openConnection();
		admin.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:lsradmin".getBytes()));
		assertEquals(200, admin.getResponseCode());
		pressPlay();

		assertEquals(PlayerState.PLAY_RADIO, LSRStreamingService.getPlayerState());
		assertEquals("Playing LSR", notificationText());
		assertEquals(LSRFreeMainActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(bluePixels() > 0);

		try (InputStream stream = new URL(playerUrl).openStream())
		{
			// 40000 bytes hold about 95 frames of 417 bytes.
			final byte[] audio = new byte[40000];
			new DataInputStream(stream).readFully(audio);
			int start = 0;

			// Skips a partial first frame up to the frame's first two bytes.
			while (audio[start] != FRAME[0] || audio[start + 1] != FRAME[1])
			{
				start++;
			}

			// whole frames, with no metadata block among them
			for (int i = start; i < audio.length; i++)
			{
				// For example the byte at start + 418 must equal FRAME[1]; a metadata block left
				// in the stream would shift every later byte.
				assertEquals("byte " + i, FRAME[(i - start) % FRAME.length], audio[i]);
			}

			// Up to ten seconds, idling the looper so PLAYER_METADATA broadcasts reach the
			// receiver and reading on so the proxy reaches the next metadata block.
			for (final long end = System.currentTimeMillis() + 10000; !title.equals(titleText()) && System.currentTimeMillis() < end; stream.read(audio))
			{
				shadowOf(Looper.getMainLooper()).idle();
			}
		}

		assertEquals(title, titleText());
	}

	@Test
	public void stopEndsPlaybackTheProxyAndTheAnimation()
	{
		pressPlay();
		// The second press sees PLAY_RADIO and stops.
		pressPlay();

		assertEquals(PlayerState.STOP, LSRStreamingService.getPlayerState());
		assertEquals("LSR stopped", notificationText());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(0, bluePixels());

		try
		{
			// The stopped proxy no longer accepts connections on its port.
			new URL(playerUrl).openStream();
			fail("the proxy still answers");
		}
		catch (IOException expected)
		{
		}
	}

	@Test
	public void destroyingCancelsTheNotificationAndClearsTheFlag()
	{
		pressPlay();
		assertTrue(AppFlags.active);
		controller.destroy();
		serviceController.unbind().destroy();
		// The notification is gone once the service is destroyed.
		assertNull(notification());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(AppFlags.active);
	}

	@Test
	public void withoutNetworkPlaybackStopsAndNothingStarts()
	{
		pressPlay();
		// No active network, so isNetworkConnected reports false.
		shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// PlayerReceiver's last branch passes that false to the service.
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		assertEquals(PlayerState.STOP, LSRStreamingService.getPlayerState());
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// With no network a press shows the toast again and starts nothing.
		pressPlay();
		assertEquals(PlayerState.STOP, LSRStreamingService.getPlayerState());
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playerErrorsAndAnUnreachableStationReachTheUser()
	{
		// Error 1, -1004 half a second into playback, which Station turns into the toast text.
		mediaInfo.scheduleErrorAtOffset(500, 1, -1004);
		pressPlay();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("MediaPlayer error 1, -1004", ShadowToast.getTextOfLatestToast());

		broadcast("HOST_UNREACHABLE");
		assertEquals("The station cannot be reached", ShadowToast.getTextOfLatestToast());
	}

	private void pressPlay()
	{
		controller.get().findViewById(R.id.play_button_new).performClick();
		// Runs posted work, such as broadcasts and the service connection.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void broadcast(final String action)
	{
		application.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String titleText()
	{
		return controller.get().titleView.getText().toString();
	}

	private Notification notification()
	{
		// Looks up the app's notification by its id.
		return shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(26052013);
	}

	private String notificationText()
	{
		return notification().extras.getString(Notification.EXTRA_TEXT);
	}

	private long bluePixels()
	{
		// Draws into a 480 by 800 bitmap; native graphics mode makes drawing produce real pixels.
		final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		controller.get().animationView.draw(new Canvas(bitmap));
		final int[] pixels = new int[480 * 800];
		bitmap.getPixels(pixels, 0, 480, 0, 0, 480, 800);
		// Counts visible pixels whose red and blue differ from 73 and 251 by less than 6 in total,
		// ignoring green: red 75 with blue 250 gives 3 and counts.
		return Arrays.stream(pixels).filter(pixel -> Color.alpha(pixel) > 0 && Math.abs(Color.red(pixel) - 73) + Math.abs(Color.blue(pixel) - 251) < 6).count();
	}
}
