/*
 * Opens the settings of a one-to-one chat. start() carries the conversation url in an extra and
 * launches this activity for a result from the given fragment, which receives the outcome.
 * onCreate reads the url and hosts a SingleChatSettingsFragment in the content container.
 */
package com.seldatra.mmn.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.seldatra.mmn.R;

import me.belrora.yoc.app.ui.Activity;

/**
 * Settings of a one-to-one chat; adding people returns the new group chat's url ("conversationUrl").
 */
public final class SingleChatSettingsActivity extends Activity {
    public static final String EXTRA_CONVERSATION_URL = "conversationUrl";

    public static void start(Fragment fragment, String url, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SingleChatSettingsActivity.class);
        intent.putExtra(EXTRA_CONVERSATION_URL, url);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_CONVERSATION_URL);
        // This runs on every creation, so a recreated activity gets a fresh fragment in place of
        // the restored one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, SingleChatSettingsFragment.Companion.newInstance(url)).commit();
    }
}
