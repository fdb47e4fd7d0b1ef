/*
 * Puts a CacheClearFragment into the content container on each creation. Callers open the activity
 * through the single companion instance, which sends a plain Intent with no extras.
 */
package me.belrora.yoc.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;

/**
 * Hosts the cache page, opened from the account settings.
 */
public class CacheClearActivity extends Activity {

    /**
     * Exposed as a field so Java callers write CacheClearActivity.companion.start(context); the
     * private constructor keeps this the only instance.
     */
    public static final Companion companion = new Companion();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, CacheClearFragment.Companion.newInstance()).commit();
    }

    public static final class Companion {
        private Companion() {
        }

        public void start(Context context) {
            context.startActivity(new Intent(context, CacheClearActivity.class));
        }
    }
}
