/*
 * Hosts the fragment from AccountSettingsFragment.companion in R.id.content; SettingsStarter opens
 * it from a fragment for a result.
 */
package me.belrora.yoc.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;

public final class AccountSettingsActivity
		extends Activity {
	public static final SettingsStarter Companion = new SettingsStarter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, (Fragment) AccountSettingsFragment.companion.newInstance())
				.commit();
	}
	
	public static final class SettingsStarter {
		private SettingsStarter() {
		}
		
		/**
		 * Launched through the fragment, so the result returns to that fragment's onActivityResult
		 * with requestCode; the fragment must be attached, because its context builds the Intent.
		 */
		public final void start(Fragment fragment, int requestCode) {
			fragment.startActivityForResult(new Intent(fragment.getContext(), AccountSettingsActivity.class), requestCode);
		}
	}
}
