/*
 * A Dialog with the progress_dialog theme by default, whose content view is inflated from
 * custom_view_progress_dialog on first start and kept, so showing the same instance again reuses
 * that view.
 */
package me.belrora.yoc.support.view.dialog.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import me.belrora.yoc.R;

public class LoadingDialog extends Dialog {

    private View view;
    private Context context;

    public LoadingDialog(Context context) {
        this(context, R.style.progress_dialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        // Kept for inflating the content view later in onStart.
        this.context = context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private View inflateView() {
        return LayoutInflater.from(context).inflate(R.layout.custom_view_progress_dialog, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (view == null) {
            view = inflateView();
            setContentView(view);
        }
    }
}
