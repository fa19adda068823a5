/*
 * Tests VideoPlayerActivity as AppActivity.startVideoPlayerActivity starts it. The play helper
 * builds the player from the requested intent and creates its surface, and resultToTheGame replays
 * the player's result on AppActivity so the game log shows videoFinished with a reason.
 * IS_PLAYING_VIDEO, _sInitIab, the media player and the surface view are static, so they are reset
 * before each test or read across steps.
 */
package jp.co.obraria.appli.android.qks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

/** The video player and its result to the game. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	AppActivity activity;
	ActivityController<VideoPlayerActivity> controller;

	@Before
	public void start() {
		GooglePlay._sInitIab = false;
		AppActivity.IS_PLAYING_VIDEO = false;
		// Every source reports a 2000 ms length with no preparation delay, so idling 3 s plays a
		// clip to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		activity = Run.start();
	}

	/** Starts the player as the game does; a path is played once the host makes its surface. */
	private VideoPlayerActivity play(String path) {
		activity.startVideoPlayerActivity(path);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		VideoPlayerActivity player = controller.get();
		// A player that finishes during setup, as with an empty path, gets no surface.
		if (!player.isFinishing()) {
			player.surfaceCreated(VideoPlayerActivity.mSurfaceView.getHolder());
			Run.idle();
		}
		return player;
	}

	private String resultToTheGame(VideoPlayerActivity player) {
		assertTrue(player.isFinishing());
		// The player's result code and intent are replayed on the activity; the whole cumulative
		// Game log is returned, so later results follow earlier ones.
		activity.onActivityResult(0, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		return Run.logs("Game").toString();
	}

	@Test
	public void aCompletedVideoTellsTheGameSuccess() {
		VideoPlayerActivity player = play(WebViewController.WEB_VIEW_UPDATE_BUTTON_PATH);
		assertTrue(AppActivity.IS_PLAYING_VIDEO);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals("[videoFinished(success)]", resultToTheGame(player));
		assertFalse(AppActivity.IS_PLAYING_VIDEO);
	}

	@Test
	public void theScreenLockAndThePlayerAreLetGoInTheBackgroundAndAtTheEnd() {
		VideoPlayerActivity player = play(WebViewController.WEB_VIEW_UPDATE_BUTTON_PATH);
		MediaPlayer first = VideoPlayerActivity.mMediaPlayer;
		// Pausing releases the wake lock and resuming takes it again; a new surface replaces the
		// media player, moving the first one to END.
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		player.surfaceCreated(VideoPlayerActivity.mSurfaceView.getHolder());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

		MediaPlayer second = VideoPlayerActivity.mMediaPlayer;
		// Tearing the activity down ends the second player as well.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
	}

	@Test
	public void theBackKeyAnEmptyPathAndAMissingVideoEndThePlayerWithTheirReasons() {
		VideoPlayerActivity player = play(WebViewController.WEB_VIEW_UPDATE_BUTTON_PATH);
		// Releasing the back key ends the player with "push backbutton" under KEY_RESULT.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("push backbutton", shadowOf(player).getResultIntent().getStringExtra(VideoPlayerActivity.KEY_RESULT));
		assertEquals("[videoFinished(push backbutton)]", resultToTheGame(player));

		// An empty path is reported as "path is null", and a file that does not exist as "video
		// unsupported".
		assertEquals("[videoFinished(push backbutton), videoFinished(path is null)]", resultToTheGame(play("")));
		assertTrue(resultToTheGame(play("movie/missing.mp4")).endsWith("videoFinished(video unsupported)]"));
	}
}
