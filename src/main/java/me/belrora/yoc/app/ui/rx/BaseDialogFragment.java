package me.belrora.yoc.app.ui.rx;

/**
 * The app's base dialog under the name its dialogs extend; all of it is {@link RxDialogFragment}.
 */
public class BaseDialogFragment extends RxDialogFragment {
}
