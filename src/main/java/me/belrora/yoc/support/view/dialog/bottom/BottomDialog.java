package me.belrora.yoc.support.view.dialog.bottom;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that BottomDialogManager shows its content in.
 */
public class BottomDialog extends Dialog {
    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
