/*
 * Robolectric tests of a full game launched from the exhibition list. play() walks the menu,
 * registers the music resource, shows the game surface and waits for the runner to advance; the
 * tests then drive touch and key input and read the runner's fields while its thread runs. The
 * @After hook clears isAttached on both the menu's preview runner and the game's runner.
 */
package jp.calverix.danhaku;

import static jp.calverix.danhaku.MenuActTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.calverix.danhaku.game.GameRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A game started from the stage list: played to its end, and quit. */
@RunWith(RobolectricTestRunner.class)
public class MyGameTest {
	private ActivityController<MenuAct> menu;
	private ActivityController<MyGame> game;
	private GameRunner gr;

	@After
	public void stop() throws Exception {
		((GameRunner) field(menu.get(), "gr")).isAttached = false;
		gr.isAttached = false;
	}

	/** Selects the stage in the exhibition list, presses play and shows the game's surface. */
	private MyGame play(String stage) throws Exception {
		menu = MenuActTest.open(R.id.start1);
		MenuActTest.showSurface(menu.get().findViewById(R.id.sVGameMain1), 480, 561);
		MenuActTest.select(menu.get(), stage);
		menu.get().findViewById(R.id.button1).performClick();
		Intent it = shadowOf(menu.get()).getNextStartedActivity();
		menu.pause();
		// ShadowMediaPlayer only prepares sources it has been told about; MediaInfo(100, 0) gives
		// a 100 ms track with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://jp.calverix.danhaku/"
				+ MusicPlayer.RAW_IDS[it.getIntExtra("music", -1)]), new ShadowMediaPlayer.MediaInfo(100, 0));
		game = Robolectric.buildActivity(MyGame.class, it).setup();
		MyGame g = game.get();
		// View id 1 is the game's surface, shown at 320 × 374.
		MenuActTest.showSurface(g.findViewById(1), 320, 374);
		gr = (GameRunner) field(g, "gr");
		// Polls every 20 ms, up to 250 times (5 s), until the runner's score reaches -170, so
		// every test starts from the same point.
		for (int i = 0; i < 250 && gr.score < -170; i++) {
			Thread.sleep(20);
		}
		return g;
	}

	private static AlertDialog dialog() {
		// Idling first runs anything posted to the main looper, such as a dialog's show.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void playingToTheEndStoresTheScoreAndTheListShowsIt() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("key_pref_sens", "200").commit();
		MyGame g = play("aim");
		assertTrue(((MediaPlayer) field(g, "mp")).isPlaying());
		assertTrue(((String) field(field(g, "svMain"), "bgmText")).startsWith(g.getString(R.string.musicbgmheader)));
		// a drag of 5 up at sensitivity 200 moves the ship 10 up, still straight below the enemy
		View field = g.findViewById(R.id.rl);
		touch(field, MotionEvent.ACTION_DOWN, 100, 100);
		touch(field, MotionEvent.ACTION_MOVE, 100, 95);
		// x stays at 160, the middle of the 320-wide surface.
		assertEquals(160f, gr.mx, 1e-3);
		assertEquals(360.26f, gr.my, 1e-3);
		View info = ((ViewGroup) field).getChildAt(1);
		// The info panel is laid out by hand below the 374-high field, 96 tall, and drawn once to
		// check that it draws.
		info.layout(0, 374, 320, 470);
		info.draw(new Canvas(Bitmap.createBitmap(320, 96, Bitmap.Config.ARGB_8888)));

		// the aimed spreads take the three lives, and the game ends
		AlertDialog end = null;
		// Polls up to 600 × 50 ms = 30 s for the end dialog.
		for (int i = 0; i < 600 && end == null; i++) {
			Thread.sleep(50);
			end = dialog();
		}
		assertNotNull(end);
		assertEquals(0, gr.life);
		String msg = message(end);
		// Score and total both equal the runner's score / 6 in integer division, with a bonus of
		// 0.
		assertTrue(msg, msg.startsWith("SCORE     : " + gr.score / 6 + "\r\nBONUS     : 0\r\nTOTAL     : " + gr.score / 6 + " ☆☆☆"));
		assertTrue(msg.endsWith("!! HIGH SCORE !!"));
		double[] rec = new SQManager(g).getScores("bml/exhibition/aim.bml");
		assertEquals(gr.score / 6, rec[1], 0);
		assertEquals(1, rec[3], 0);

		// OK finishes the game, and resuming the menu then shows the new record.
		MenuActTest.button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(g.isFinishing());
		menu.resume();
		assertEquals(String.format("%d.00", gr.score / 6), MenuActTest.text(menu.get(), R.id.textView1));
		assertEquals("1", MenuActTest.text(menu.get(), R.id.textView2));
	}

	@Test
	public void backPausesAndLeavingQuitsWithoutAScore() throws Exception {
		MyGame g = play("spiral");
		g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("弾幕を終了しますか?", message(dialog()));
		int score = gr.score;
		// While the quit dialog is open, the score must not move.
		Thread.sleep(200);
		assertEquals(score, gr.score);
		MenuActTest.button(AlertDialog.BUTTON_NEGATIVE);
		Thread.sleep(200);
		// Cancel resumes play, and the score grows again.
		assertTrue(gr.score > score);

		// Pausing the activity asks the same question.
		game.pause();
		assertEquals("弾幕を終了しますか?", message(dialog()));
		MenuActTest.button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(g.isFinishing());
		// After 300 ms the runner must be cancelled and detached, and no record may be stored for
		// the stage.
		Thread.sleep(300);
		assertTrue(gr.gameCancel);
		assertFalse(gr.isAttached);
		assertEquals(0, new SQManager(g).getScores("bml/exhibition/spiral.bml")[3], 0);
	}
}
