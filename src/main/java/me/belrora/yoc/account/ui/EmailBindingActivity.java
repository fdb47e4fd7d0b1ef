/*
 * Hosts the fragment from EmailBindingFragment.Companion in R.id.content and, when a request made
 * with REQUEST_CODE comes back with RESULT_OK, reports RESULT_OK itself and closes.
 */
package me.belrora.yoc.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;

public class EmailBindingActivity extends Activity {
    public static final int REQUEST_CODE = 3001;

    public static void start(Context context) {
        context.startActivity(new Intent(context, EmailBindingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, EmailBindingFragment.Companion.newInstance())
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and canceled results are ignored and leave this screen open; only a
        // successful REQUEST_CODE result ends it.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
