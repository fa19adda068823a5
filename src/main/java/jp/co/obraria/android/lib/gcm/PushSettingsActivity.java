/*
 * Shows one switch tied to the enabled push flag. Each toggle saves the flag and then calls
 * runGCM, which registers or unregisters only when the stored registration state disagrees with
 * the settings.
 */
package jp.co.obraria.android.lib.gcm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import jp.co.obraria.appli.android.qks.R;

/** Push settings: one on/off switch; a change runs registration again. */
public class PushSettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Switch pushSwitch = new Switch(this);
		pushSwitch.setText(R.string.push_setting);
		// Defaults to on, the same default runGCM uses, so an unset flag reads the same in both
		// places.
		pushSwitch.setChecked(GCMUtilities.prefs(this).getBoolean(GCMUtilities.KEY_ENABLED, true));
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Committed before runGCM runs, so runGCM reads the new value.
				GCMUtilities.prefs(PushSettingsActivity.this).edit().putBoolean(GCMUtilities.KEY_ENABLED, isChecked).commit();
				GCMUtilities.runGCM(PushSettingsActivity.this);
			}
		});
		setContentView(pushSwitch);
	}
}
