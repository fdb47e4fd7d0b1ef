/*
 * Lets a company name be edited in a fragment: CompanyNameEditStarter opens this activity for a
 * result with the current name under EXTRA_COMPANY, and onCreate passes that name to
 * CompanyNameEditFragment.COMPANION to build the fragment.
 */
package me.belrora.yoc.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.app.ui.BaseFragment;

public final class CompanyNameEditActivity
		extends Activity {
	/**
	 * Shared key for the Intent extra; start writes it and onCreate reads it, so both must use
	 * this constant.
	 */
	public static final String EXTRA_COMPANY = "company";
	public static final CompanyNameEditStarter Companion = new CompanyNameEditStarter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String company = getIntent().getStringExtra(EXTRA_COMPANY);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		CompanyNameEditFragment.Companion companion = CompanyNameEditFragment.COMPANION;
		
		// A recreated activity keeps its restored fragment, with the user's edits.
		if (savedInstanceState == null) {
			transaction.replace(R.id.content, (Fragment) companion.newInstance(company))
					.commit();
		}
	}
	
	public static final class CompanyNameEditStarter {
		private CompanyNameEditStarter() {
		}
		
		/**
		 * Starts from the fragment so the outcome reaches that fragment's onActivityResult with
		 * requestCode; a null company is passed through and read back as null in onCreate.
		 */
		public final void start(BaseFragment fragment, String company, int requestCode) {
			Intent intent = new Intent(fragment.getContext(), CompanyNameEditActivity.class);
			intent.putExtra(EXTRA_COMPANY, company);
			fragment.startActivityForResult(intent, requestCode);
		}
	}
}
