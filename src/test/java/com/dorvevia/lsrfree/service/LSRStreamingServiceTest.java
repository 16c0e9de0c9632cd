/*
 * Tests the service's periodic host check, a source that cannot be opened, and a stop that arrives
 * while the stream is still preparing. AsyncTasks run inline unless a test sets its own executor,
 * and playback time passes by idling the paused main looper for ten seconds.
 */
package com.dorvevia.lsrfree.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorvevia.lib.radio.net.HostChecker;
import com.dorvevia.lib.radio.player.Station;
import com.dorvevia.lib.radio.state.PlayerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

// The service against the local Icecast (icecast/start).
@RunWith(RobolectricTestRunner.class)
public class LSRStreamingServiceTest
{
	private LSRStreamingService service;

	@Before
	public void setUp()
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		// Player state is static, so each test starts from UNINITIALIZED.
		LSRStreamingService.setPlayerState(PlayerState.UNINITIALIZED);
		service = Robolectric.setupService(LSRStreamingService.class);
	}

	@Test
	public void hostChecksGoOnWhileTheStationAnswersAndStopPlaybackWhenItDoesNot()
	{
		play();
		assertEquals(PlayerState.PLAY_RADIO, LSRStreamingService.getPlayerState());
		// While playing, the host check is queued on the service's handler.
		assertTrue(service.handler.hasCallbacks(service.hostCheckRunnable));

		// nothing listens on port 1
		service.currentHost = "http://localhost:1/lsr";
		// Within these ten seconds the queued check tries the new host, fails to connect and stops
		// playback.
		tenSecondsLater();
		assertEquals(PlayerState.STOP, LSRStreamingService.getPlayerState());
		assertEquals(1, broadcasts("HOST_UNREACHABLE"));
		// A failed check does not queue another.
		assertFalse(service.handler.hasCallbacks(service.hostCheckRunnable));
		// A string that is not a URL gives false rather than an exception.
		assertFalse(HostChecker.isReachable("no url"));
	}

	@Test
	public void stopEndsTheHostChecks()
	{
		play();
		service.stopPlayback();
		tenSecondsLater();
		assertFalse(service.handler.hasCallbacks(service.hostCheckRunnable));
		assertEquals(0, broadcasts("HOST_UNREACHABLE"));
	}

	@Test
	public void aStreamThatCannotBeOpenedIsReported()
	{
		// the device's player cannot open the proxy's URL
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
		service.startPlayback(new Station(service.getApplicationContext()));
		assertEquals(1, broadcasts("PLAYER_ERROR"));
		// The state stays where setUp left it.
		assertEquals(PlayerState.UNINITIALIZED, LSRStreamingService.getPlayerState());
	}

	@Test
	public void aStopWhileTheStreamIsPreparingHolds() throws Exception
	{
		// A real pool runs the preparing task off the test thread, so stop can arrive during it.
		final ForkJoinPool background = new ForkJoinPool();
		final CountDownLatch preparing = new CountDownLatch(1);
		ShadowPausedAsyncTask.overrideExecutor(background);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource ->
		{
			preparing.countDown();
			// Holds the preparation for half a second.
			LockSupport.parkNanos(500000000L);
			return new ShadowMediaPlayer.MediaInfo();
		});
		service.startPlayback(new Station(service.getApplicationContext()));
		preparing.await();
		// Issued while the preparation is parked.
		service.stopPlayback();
		background.awaitQuiescence(10, TimeUnit.SECONDS);
		// The stop holds once preparation finishes: the state ends as STOP, not PLAY_RADIO.
		assertEquals(PlayerState.STOP, LSRStreamingService.getPlayerState());
	}

	private void play()
	{
		service.startPlayback(new Station(service.getApplicationContext()));
		tenSecondsLater();
	}

	private void tenSecondsLater()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	private long broadcasts(final String action)
	{
		// Counts every intent with this action that the application has sent since setup.
		return shadowOf(service.getApplication()).getBroadcastIntents().stream().map(Intent::getAction).filter(action::equals).count();
	}
}
