/*
 * Hosts the nickname editor for one contact. start launches it for a result and passes the
 * contact's email. onCreate takes that email from the launch intent, or from the saved bundle
 * after recreation, and on first creation places a ContactEditFragment built from it in
 * R.id.content. onSaveInstanceState writes the email back so a recreated activity keeps it.
 */
package me.belrora.yoc.contact.ui;

import android.content.Intent;
import android.os.Bundle;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.support.db.models.Contact;

public class ContactEditActivity extends Activity {
    private static final String EXTRA_EMAIL = "email";
    /**
     * Request code given to startActivityForResult; the caller matches it when reading the
     * returned nickname.
     */
    public static final int REQUEST_CODE_EDIT = 0xfa1;

    public static void start(Activity activity, Contact contact) {
        Intent intent = new Intent(activity, ContactEditActivity.class);
        intent.putExtra(EXTRA_EMAIL, contact.getEmail());
        activity.startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start reads the email from the intent; after recreation it comes from the bundle
        // written by onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            email = getIntent().getStringExtra(EXTRA_EMAIL);
        } else {
            email = savedInstanceState.getString(EXTRA_EMAIL);
        }

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one, and replacing it again would discard its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, ContactEditFragment.newInstance(email))
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_EMAIL, email);
        super.onSaveInstanceState(outState);
    }
}
