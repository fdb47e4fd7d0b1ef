/*
 * Opens a screen whose only content is an EmailPushSettingsFragment, placed in R.id.content. start
 * needs only a Context and adds no extras, so the fragment is built without arguments.
 */
package me.belrora.yoc.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;

public class EmailPushSettingsActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, EmailPushSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = EmailPushSettingsFragment.Companion.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

}
