/*
 * Provides the chat search fragment as the results fragment of the search toolbar screen.
 */
package com.seldatra.mmn.message.ui;

import me.belrora.yoc.app.ui.SearchResultFragment;
import me.belrora.yoc.app.ui.SearchToolbarActivity;

public class ChatSearchActivity extends SearchToolbarActivity {

    @Override
    protected SearchResultFragment getMenuHeight() {
        // A new fragment is created on each call.
        return ChatSearchFragment.Companion.newInstance();
    }
}
