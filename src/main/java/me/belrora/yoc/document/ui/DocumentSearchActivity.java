/*
 * Document search screen; its getMenuHeight supplies a new DocumentSearchFragment as the result
 * fragment.
 */
package me.belrora.yoc.document.ui;

import me.belrora.yoc.app.ui.SearchResultFragment;
import me.belrora.yoc.app.ui.SearchToolbarActivity;

/**
 * document search activity
 */
public class DocumentSearchActivity extends SearchToolbarActivity{


    @Override
    protected SearchResultFragment getMenuHeight() {
        return DocumentSearchFragment.newInstance();
    }
}
