/*
 * Robolectric tests of the title screen: which entries show, how signing in swaps the sign-in and
 * sign-out buttons and unlocks achievements from the stored records, and how the ranking and
 * achievements menu items need a signed-in games client before they submit or open anything.
 */
package jp.calverix.danhaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The title screen: the app's start, sign-in, ranking and achievements. */
@RunWith(RobolectricTestRunner.class)
public class TitleActTest {
	private TitleAct act;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(TitleAct.class).setup().get();
	}

	private GoogleApiClient client() {
		// The helper's API client, whose unlocked and scores fields the tests read to see what the
		// app sent.
		return act.getGameHelper().getApiClient();
	}

	@Test
	public void titleShowsItsEntriesAndSignInOnly() {
		for (int id : new int[] {R.id.start1, R.id.start2, R.id.rankbtn, R.id.sign_in_button}) {
			assertEquals(View.VISIBLE, act.findViewById(id).getVisibility());
		}
		// Before sign-in, only the sign-out button is hidden.
		assertEquals(View.GONE, act.findViewById(R.id.sign_out_button).getVisibility());
		assertFalse(act.getGameHelper().isSignedIn());
	}

	@Test
	public void signInUnlocksWhatTheRecordsEarnAndSignOutSwapsBack() {
		SQManager sqm = new SQManager(act);
		sqm.add("bml/exhibition/aim.bml", 500, 500);
		sqm.add("bml/wild.bml", 500, 500);
		// The records are added first, so the unlocks made at sign-in can be checked against them.
		act.findViewById(R.id.sign_in_button).performClick();
		assertEquals(View.GONE, act.findViewById(R.id.sign_in_button).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.sign_out_button).getVisibility());
		// one exhibition stage cleared perfectly at its first play
		assertTrue(client().unlocked.contains(act.getString(R.string.achievement_c1)));
		assertTrue(client().unlocked.contains(act.getString(R.string.achievement_s3)));
		assertTrue(client().unlocked.contains(act.getString(R.string.achievement_shoken)));
		// c5 and s50 stay locked with these records.
		assertFalse(client().unlocked.contains(act.getString(R.string.achievement_c5)));
		assertFalse(client().unlocked.contains(act.getString(R.string.achievement_s50)));

		act.findViewById(R.id.sign_out_button).performClick();
		assertFalse(act.getGameHelper().isSignedIn());
		assertEquals(View.VISIBLE, act.findViewById(R.id.sign_in_button).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.sign_out_button).getVisibility());
	}

	@Test
	public void rankingAsksForSignInThenSubmitsTheTotal() {
		act.findViewById(R.id.rankbtn).performClick();
		// Without sign-in, the ranking button only shows a toast and starts nothing.
		assertEquals(act.getString(R.string.signin), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());

		SQManager sqm = new SQManager(act);
		sqm.add("bml/exhibition/aim.bml", 320, 320);
		sqm.add("bml/exhibition/laser.bml", 410, 410);
		sqm.add("bml/wild.bml", 500, 500);
		act.findViewById(R.id.sign_in_button).performClick();
		shadowOf(act).clickMenuItem(R.id.leaderboard);
		String key = act.getString(R.string.leaderboard_total);
		// The total is 320 + 410 = 730, counting the exhibition stages only and not the wild.bml
		// record.
		assertEquals(Long.valueOf(730), client().scores.get(key));
		Intent board = shadowOf(act).getNextStartedActivity();
		// The leaderboard screen opens on the same leaderboard the score went to.
		assertEquals(key, board.getStringExtra("leaderboardId"));
	}

	@Test
	public void achievementsScreenNeedsSignIn() {
		shadowOf(act).clickMenuItem(R.id.achievement);
		assertEquals(act.getString(R.string.signin), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		act.findViewById(R.id.sign_in_button).performClick();
		shadowOf(act).clickMenuItem(R.id.achievement);
		// After sign-in, the achievements item starts the games achievements screen.
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(act).getNextStartedActivity().getAction());
	}
}
