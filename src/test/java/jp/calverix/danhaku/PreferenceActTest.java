/*
 * Robolectric test of the settings screen opened from the title menu: each preference's summary
 * shows its stored value or its default, follows a change sent through its listener, and the
 * credit entry opens a VIEW intent on its own summary text.
 */
package jp.calverix.danhaku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings, opened from the title's menu. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceActTest {
	@Test
	public void settingsShowTheirValuesFollowEditsAndOpenTheCredits() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("key_pref_sens", "150").putBoolean("key_pref_bgm", false).commit();
		TitleAct title = Robolectric.buildActivity(TitleAct.class).setup().get();
		shadowOf(title).clickMenuItem(R.id.setting);
		PreferenceAct p = Robolectric.buildActivity(PreferenceAct.class, shadowOf(title).getNextStartedActivity()).setup().get();
		String[] keys = {"key_pref_sens", "key_pref_bgm_volume", "key_pref_se_volume", "key_pref_bg", "key_pref_bgm", "key_pref_se"};
		// The unset keys show their defaults: 50 for both volumes and ON for the switches.
		String[] shown = {"150", "50", "50", "ON", "OFF", "ON"};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(shown[i], p.findPreference(keys[i]).getSummary().toString());
		}
		Preference sens = p.findPreference("key_pref_sens");
		// The listener is called directly, as the framework would call it on an edit, and the
		// summary must follow the new value.
		sens.getOnPreferenceChangeListener().onPreferenceChange(sens, "80");
		assertEquals("80", sens.getSummary().toString());
		Preference bg = p.findPreference("key_pref_bg");
		bg.getOnPreferenceChangeListener().onPreferenceChange(bg, false);
		assertEquals("OFF", bg.getSummary().toString());

		Preference credit = p.findPreference("credit2");
		credit.getOnPreferenceClickListener().onPreferenceClick(credit);
		Intent browse = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(credit.getSummary().toString(), browse.getDataString());
	}
}
