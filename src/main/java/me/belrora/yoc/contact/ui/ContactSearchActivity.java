/*
 * Search screen for contacts; it supplies SearchToolbarActivity with a ContactSearchFragment
 * through the getMenuHeight override.
 */
package me.belrora.yoc.contact.ui;

import me.belrora.yoc.app.ui.SearchResultFragment;
import me.belrora.yoc.app.ui.SearchToolbarActivity;

public class ContactSearchActivity extends SearchToolbarActivity{

    /**
     * The search result fragment comes from ContactSearchFragment.newInstance.
     */
    @Override
    protected SearchResultFragment getMenuHeight() {
        return ContactSearchFragment.newInstance();
    }
}
