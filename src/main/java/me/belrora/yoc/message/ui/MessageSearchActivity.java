/*
 * Supplies a fresh MessageSearchFragment as the result fragment for this search toolbar screen.
 */
package me.belrora.yoc.message.ui;

import me.belrora.yoc.app.ui.SearchResultFragment;
import me.belrora.yoc.app.ui.SearchToolbarActivity;

public class MessageSearchActivity extends SearchToolbarActivity {
    @Override
    protected SearchResultFragment getMenuHeight() {
        return MessageSearchFragment.newInstance();
    }
}
