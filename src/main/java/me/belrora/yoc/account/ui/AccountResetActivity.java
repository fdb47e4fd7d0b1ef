/*
 * Shows a reset screen for one source: ResetStarter puts the source id into the launch Intent
 * under "id", and onCreate reads it back and places the fragment built by ResetFragments.factory
 * into R.id.content.
 */
package me.belrora.yoc.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;

public final class AccountResetActivity
		extends Activity {
	/**
	 * The only ResetStarter instance, since its constructor is private.
	 */
	public static final ResetStarter Companion = new ResetStarter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key must match the one ResetStarter.start writes; without that extra this is null.
		String sourceId = getIntent().getStringExtra("id");
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		ResetFragments.ResetFragmentFactory factory = ResetFragments.factory;
		
		transaction.replace(R.id.content, (Fragment) factory.newInstance(sourceId))
				.commit();
	}
	
	public static final class ResetStarter {
		private ResetStarter() {
		}
		
		public final void start(Context context, String sourceId) {
			Intent intent = new Intent(context, AccountResetActivity.class);
			intent.putExtra("id", sourceId);
			context.startActivity(intent);
		}
	}
}
