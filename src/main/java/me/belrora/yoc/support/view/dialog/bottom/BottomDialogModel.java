/*
 * Pairs a title with a list of bottom dialog items. The list is stored as the reference passed in,
 * so later edits through either reference show up in both.
 */
package me.belrora.yoc.support.view.dialog.bottom;

import java.util.List;

public class BottomDialogModel {
    private String title;
    private List<BottomDialogManager.BottomDialogItem> items;

    public BottomDialogModel(String title, List<BottomDialogManager.BottomDialogItem> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<BottomDialogManager.BottomDialogItem> getItems() {
        return items;
    }

    public void setItems(List<BottomDialogManager.BottomDialogItem> items) {
        this.items = items;
    }
}
