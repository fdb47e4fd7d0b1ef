package me.belrora.yoc.document.ui.adapter;

import android.widget.AbsListView;

/**
 * A documents list bound to a list view, as the attachment list of a conversation holds it.
 */
public interface DocumentListAdapter {

    void attachList(AbsListView listView);

    void detachList(AbsListView listView);
}
