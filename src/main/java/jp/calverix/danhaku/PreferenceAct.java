/*
 * Builds the settings screen from R.xml.pref and keeps the summary of each listed entry showing
 * its stored value: text values as they are, switches as ON or OFF. One shared change listener
 * refreshes the summary and lets every change be saved. The three credit entries open the address
 * held in their summary in a browser.
 */
package jp.calverix.danhaku;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PreferenceAct extends PreferenceActivity {
	/**
	 * Default shared preferences, which the preference entries read and write; assigned in
	 * onCreate before any set call reads it.
	 */
	private SharedPreferences sharedPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.pref);

		this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		set("key_pref_sens","100");
		set("key_pref_bgm_volume","50");
		set("key_pref_se_volume","50");
		set("key_pref_bg",true);
		set("key_pref_bgm",true);
		set("key_pref_se",true);
		setupLink("credit1");
		setupLink("credit2");
		setupLink("credit3");
	}
	
	/**
	 * The key must exist in the loaded XML or findPreference returns null, and the summary of the
	 * entry must hold a URL.
	 */
	private void setupLink(String keylink) {
	    Preference p = findPreference(keylink);
	    p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
		        String url = preference.getSummary().toString();
		        PreferenceAct.this.openWebURL(url);
				return false;
			}
	    });
	}
	public void openWebURL( String inURL ) {
	    Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(inURL) );
	    startActivity( browse );
	}
	
	/**
	 * editValue always returns true, which accepts the change so the new value is stored and the
	 * summary matches it.
	 */
	private Preference.OnPreferenceChangeListener editTextPreference_OnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		 
		@Override
	    public boolean onPreferenceChange(Preference preference, Object newValue) {
	        return editValue(preference, newValue);
	    }
	};
	/**
	 * Shows the saved string as the summary, or def when nothing is saved, then hooks the shared
	 * listener; with nothing saved, key_pref_sens shows 100.
	 */
	private void set(String key, String def) {
		Preference etp = this.findPreference(key);
        editValue(etp, sharedPref.getString(key,def));
		etp.setOnPreferenceChangeListener(editTextPreference_OnPreferenceChangeListener);
	}
	private void set(String key, boolean def) {
		Preference etp = this.findPreference(key);
        editValue(etp, sharedPref.getBoolean(key,def));
		etp.setOnPreferenceChangeListener(editTextPreference_OnPreferenceChangeListener);
	}
	private boolean editValue(Preference preference, Object newValue) {
        if(newValue instanceof Boolean) {
	        boolean x = (Boolean) newValue;
			preference.setSummary(x ? "ON":"OFF");
        } else {
	        String input = newValue.toString();
			preference.setSummary(input);
        }
        return true;
	}
}
