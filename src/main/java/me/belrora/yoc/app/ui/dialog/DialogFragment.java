package me.belrora.yoc.app.ui.dialog;

import me.belrora.yoc.app.ui.rx.RxDialogFragment;

/**
 * The app's base dialog under the name its dialogs extend; all of it is {@link RxDialogFragment}.
 */
public class DialogFragment extends RxDialogFragment {
}
