package me.belrora.yoc.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.ui.Activity;

/**
 * Shows the signature built from the profile passed in, which may hold unsaved edits, not the
 * stored account.
 */
public class SignaturePreviewActivity extends Activity {
    public static final String EXTRA_PROFILE = "key_profile_signature_preview";

    private Serializable profile;

    public static void start(Context context, Account.Profile profile) {
        Intent intent = new Intent(context, SignaturePreviewActivity.class)
                .putExtra(EXTRA_PROFILE, profile);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first launch the profile comes from the intent. After re-creation it comes from the
        // saved state, so the preview keeps its data.
        if (savedInstanceState == null) {
            profile = getIntent().getSerializableExtra(EXTRA_PROFILE);
        } else {
            profile = savedInstanceState.getSerializable(EXTRA_PROFILE);
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, SignaturePreviewFragment.Companion.newInstance(profile))
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // It is saved under the same key as the intent extra, so both paths in onCreate read the
        // same key.
        outState.putSerializable(EXTRA_PROFILE, profile);
        super.onSaveInstanceState(outState);
    }
}
