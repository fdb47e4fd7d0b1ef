/*
 * Hosts a ContactProfileFragment for one contact's email. start packs the contact's email into the
 * intent, and onCreate hands it to the fragment placed in R.id.content. onActivityResult passes
 * every result on to whatever fragment sits in that container.
 */
package me.belrora.yoc.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.support.db.models.Contact;

/**
 * 查看、编辑联系人的详情
 */
public class ContactProfileActivity extends Activity {

    private static final String EMAIL_ARG = "email";

    public static void start(Context context, Contact contact) {
        Intent intent = new Intent(context, ContactProfileActivity.class);
        intent.putExtra(EMAIL_ARG, contact.getEmail());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String email = getIntent().getStringExtra(EMAIL_ARG);

        // replace rather than add, so a recreated activity swaps out the restored fragment instead
        // of stacking a second one over it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, ContactProfileFragment.newInstance(email))
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the fragment see results delivered to this activity, such as the request code
        // ContactProfileFragment checks for a changed nickname.
        getSupportFragmentManager().findFragmentById(R.id.content).onActivityResult(requestCode, resultCode, data);
    }
}
