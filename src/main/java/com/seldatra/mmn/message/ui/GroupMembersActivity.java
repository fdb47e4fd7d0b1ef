/*
 * Shows one conversation's members. start() puts the conversation url into an Intent extra and
 * launches this activity for a result from the given fragment. onCreate reads the url back and
 * installs a GroupMembersFragment in the content container.
 */
package com.seldatra.mmn.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.seldatra.mmn.R;

import me.belrora.yoc.app.ui.Activity;

/**
 * The members of a group chat; adding members returns RESULT_OK.
 */
public final class GroupMembersActivity extends Activity {
    public static final String EXTRA_CONVERSATION_URL = "conversationUrl";

    public static void start(Fragment fragment, String url, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), GroupMembersActivity.class);
        intent.putExtra(EXTRA_CONVERSATION_URL, url);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_CONVERSATION_URL);
        // This runs without a savedInstanceState check, so after recreation a new fragment
        // replaces the one the system restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, GroupMembersFragment.Companion.newInstance(url)).commit();
    }
}
