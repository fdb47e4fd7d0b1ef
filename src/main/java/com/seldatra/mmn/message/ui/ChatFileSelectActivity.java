/*
 * Hosts the chat file picker fragment in R.id.content. Callers open it through start() and receive
 * the pick in onActivityResult under their request code.
 */
package com.seldatra.mmn.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.seldatra.mmn.R;

import me.belrora.yoc.app.ui.Activity;

/**
 * Picks a document to send; returns its id in the "selectedFileIds" extra.
 */
public final class ChatFileSelectActivity extends Activity {

    /**
     * Started from the fragment, so the result goes to that fragment's onActivityResult.
     */
    public static void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), ChatFileSelectActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the content on every onCreate, including after recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, ChatFileSelectFragment.Companion.newInstance()).commit();
    }
}
