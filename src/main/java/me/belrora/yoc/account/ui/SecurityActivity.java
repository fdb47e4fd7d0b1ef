/*
 * Shows a static text page: after the base setup, the screen layout is added into the view with id
 * content, then the title and the text come from string resources.
 */
package me.belrora.yoc.account.ui;

import android.os.Bundle;
import android.widget.TextView;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;

/**
 * The privacy policy, opened from the account settings.
 */
public class SecurityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_security, (android.view.ViewGroup) findViewById(R.id.content), true);
        setTitle(R.string.account_setting_view_our_privacy);
        ((TextView) findViewById(R.id.privacyText)).setText(R.string.privacy_policy_text);
    }
}
