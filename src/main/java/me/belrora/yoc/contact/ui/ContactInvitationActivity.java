/*
 * Screen that shows ContactInvitationFragment. start launches it from any Context without
 * expecting a result, and onCreate places a new fragment in R.id.content.
 */
package me.belrora.yoc.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;

public class ContactInvitationActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ContactInvitationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every creation, including recreation, so any fragment the manager restored
        // is replaced by a fresh instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, ContactInvitationFragment.newInstance())
                .commit();
    }
}
