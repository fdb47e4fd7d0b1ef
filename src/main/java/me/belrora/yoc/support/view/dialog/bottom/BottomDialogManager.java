/*
 * Shows one dialog at a time, placed at the bottom or center of the screen, from a view, a layout
 * resource or a generated list of item buttons. Every public show path maps its type to a gravity
 * and animation and ends in showDialog, which reuses or creates the held dialog, shows it and then
 * sets up its window. The held dialog and the dismiss listener live on the single enum instance
 * and are shared by all callers; dismiss, a cancel, or a row in an item list releases the held
 * dialog.
 */
package me.belrora.yoc.support.view.dialog.bottom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.AppUtils;

public enum BottomDialogManager {

    /**
     * The only instance; its fields are shared by every caller.
     */
    INSTANCE;

    public static final String TAG = "DialogUtil";

    /**
     * Type codes for the show methods; any other value is treated as TYPE_BOTTOM.
     */
    public static final int TYPE_BOTTOM = 101;
    public static final int TYPE_CENTER = 102;

    /**
     * A held dialog is reused as is, so a later call with another context still shows the dialog
     * made for the earlier one, until a cancel, dismiss or failed show replaces it.
     */
    private synchronized void showDialog(Context context, View view, int layout, int location, int animation,
            boolean canceledOnTouchOutside, boolean dimBehind) {
        if (dialog == null) {
            dialog = new BottomDialog(context, R.style.bottom_show_dialog);
        }
        // BadTokenException comes from a context whose window can no longer host a dialog; there
        // is one retry with a new dialog, and a second failure propagates.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // 显示失败时重新创建对话框再显示一次
            AppLog.debug(TAG, e.getMessage());
            dialog = new BottomDialog(context, R.style.bottom_show_dialog);
            dialog.show();
        }

        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Replaced on each show. A cancel only drops the reference, without calling
        // dismissListener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BottomDialogManager.this.dialog = null;
            }
        });
        Window window = dialog.getWindow();

        if (dimBehind) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width comes from AppUtils.getScreenWidth for every type.
        lp.width = AppUtils.getScreenWidth(context);
        window.setAttributes(lp);

        // A view wins over a layout id. With neither, the throw happens after the dialog is
        // already showing and configured.
        if (view != null) {
            window.setContentView(view);
        } else {
            if (layout != 0) {
                window.setContentView(layout);
            } else {
                throw new IllegalArgumentException("must have a content view or res");
            }
        }

        window.setGravity(location);
        window.setWindowAnimations(animation);
    }

    /**
     * View content with the background always dimmed; dismissListener is left as set by an earlier
     * call.
     */
    public void show(Context context, int type, View view, boolean canceledOnTouchOutside) {
        int location;
        int animation;
        switch (type) {
            case TYPE_CENTER:
                location = Gravity.CENTER;
                animation = R.style.center_dialog_show_animation;
                break;
            case TYPE_BOTTOM:
            default:
                location = Gravity.BOTTOM;
                animation = R.style.bottom_show_animation;
                break;
        }
        showDialog(context, view, 0, location, animation, canceledOnTouchOutside, true);
    }

    public void show(Context context, int type, View view, DismissListener dismissListener,
            boolean canceledOnTouchOutside) {
        int location;
        int animation;
        switch (type) {
            case TYPE_CENTER:
                location = Gravity.CENTER;
                animation = R.style.center_dialog_show_animation;
                break;
            case TYPE_BOTTOM:
            default:
                location = Gravity.BOTTOM;
                animation = R.style.bottom_show_animation;
                break;
        }
        // Stays set for every later dismiss, including ones from other show calls, until another
        // call of this overload replaces it.
        this.dismissListener = dismissListener;
        showDialog(context, view, 0, location, animation, canceledOnTouchOutside, true);
    }

    /**
     * Layout content, with the caller choosing dimming. Pass a non-zero id, since 0 means no
     * layout and throws.
     */
    public void show(Context context, int type, int layoutResId, boolean canceledOnTouchOutside, boolean dimBehind) {
        int location;
        int animation;
        switch (type) {
            case TYPE_CENTER:
                location = Gravity.CENTER;
                animation = R.style.center_dialog_show_animation;
                break;
            case TYPE_BOTTOM:
            default:
                location = Gravity.BOTTOM;
                animation = R.style.bottom_show_animation;
                break;
        }
        showDialog(context, null, layoutResId, location, animation, canceledOnTouchOutside, dimBehind);
    }

    public void showAutoDismiss(Context context, int type, int layoutResId, int autoDismissMS,
            boolean canceledOnTouchOutside, boolean dimBehind) {
        show(context, type, layoutResId, canceledOnTouchOutside, dimBehind);
        // new Handler() binds to the calling thread's Looper, so call this from a Looper thread
        // such as the main one. The delayed dismiss closes whatever dialog is held then, which may
        // be a newer one shown in between.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, autoDismissMS);
    }

    public void showAutoDismiss(Context context, int type, final View view, int autoDismissMS,
            boolean canceledOnTouchOutside) {
        show(context, type, view, canceledOnTouchOutside);
        // Timed through the content view's own post queue; the same point about closing a newer
        // dialog applies.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, autoDismissMS);
    }

    /**
     * @param items 请不要传null的item
     */
    public void showItems(Context context, int type, String title, String description,
            List<BottomDialogItem> items, boolean canceledOnTouchOutside) {
        // Each item becomes a tappable row, and the list is shown dimmed like any view.
        View view = createItemsView(context, title, description, items);
        show(context, type, view, canceledOnTouchOutside);
    }

    public void dismiss() {
        // Does nothing unless a dialog is held and showing; a held dialog that is not showing
        // stays referenced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            // The listener runs after the reference is cleared, so it may show a new dialog.
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * At most one dialog is held; null means the next show creates one.
     */
    private Dialog dialog;
    private DismissListener dismissListener;

    /**
     * isWarning takes precedence over isHighlight when choosing the button layout.
     */
    private View createButton(Context context, String text, boolean isHighlight, boolean isWarning, Drawable icon) {
        int layoutId;
        if (isWarning) {
            layoutId = R.layout.custom_view_bottom_dialog_warning_button;
        } else {
            layoutId = isHighlight ? R.layout.custom_view_bottom_dialog_highlighted_button :
                    R.layout.custom_view_bottom_dialog_normal_button;
        }
        LinearLayout button = (LinearLayout) LayoutInflater.from(context).inflate(layoutId, null, false);
        TextView textView = (TextView) button.findViewById(R.id.dialogItem);
        textView.setText(text);
        // getCompoundDrawables returns left, top, right and bottom; only the left slot is
        // replaced, so a null icon removes any left drawable from the layout.
        Drawable[] drawables = textView.getCompoundDrawables();
        drawables[0] = icon;
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        return button;
    }


    private View createItemsView(Context context, String title, String description, final List<BottomDialogItem> items) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_view_bottom_dialog_view, null, false);

        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.dialogParentLinearLayout);

        TextView titleTextView = (TextView) view.findViewById(R.id.dialogTitle);
        // A null title or description hides that text view.
        if (title != null) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        TextView descriptionTextView = (TextView) view.findViewById(R.id.dialogDescription);
        if (description != null) {
            descriptionTextView.setText(description);
            descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }

        TextView cancelTextView = (TextView) view.findViewById(R.id.dialogCancel);

        // The cancel row dismisses, which also triggers dismissListener.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Every row shares one params object: full width and a fixed height from resources.
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.bottom_dialog_item_height));

        for (int i = 0; i < items.size(); i++) {
            final BottomDialogItem item = items.get(i);
            View button = createButton(context, item.getText(), item.isHighlighted(), item.isWarning(), item.getIcon());
            // Tag holds the item's position in the list.
            button.setTag(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before the item listener runs, so the listener can open another
                    // dialog without it being closed here.
                    dismiss();
                    if (item.getListener() != null) {
                        item.getListener().onClick();
                    }
                }
            });

            // Index i + 1 keeps the first child of the content layout ahead of the rows: three
            // items go to 1, 2 and 3. The layout needs at least one child there, or addView throws
            // for the first index.
            contentLayout.addView(button, i + 1, itemLayoutParams);
        }
        return view;
    }

    /**
     * One row of an item list. The constructor is private, so instances come from Builder; setters
     * can still change an item after it is built.
     */
    public static class BottomDialogItem {

        private String text;
        private boolean highlighted;
        private boolean warning;

        private Drawable icon;

        public interface ItemClickListener {
            void onClick();
        }

        private ItemClickListener listener;

        private BottomDialogItem(final String text, final boolean highlighted, final boolean warning, final Drawable icon,
                final ItemClickListener listener) {
            this.text = text;
            this.highlighted = highlighted;
            this.warning = warning;
            this.icon = icon;
            this.listener = listener;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public boolean isWarning() {
            return warning;
        }

        public void setWarning(boolean warning) {
            this.warning = warning;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public ItemClickListener getListener() {
            return listener;
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Defaults: empty text, not highlighted, not a warning, no icon, no listener.
         */
        public static class Builder {

            String text = "";
            boolean highlighted = false;
            boolean warning = false;
            Drawable icon = null;
            ItemClickListener listener = null;

            public Builder text(String text) {
                this.text = text;
                return this;
            }

            /**
             * Flags only switch on; a builder cannot clear them.
             */
            public Builder highlighted() {
                this.highlighted = true;
                return this;
            }

            public Builder warning() {
                this.warning = true;
                return this;
            }

            public Builder icon(Drawable icon) {
                this.icon = icon;
                return this;
            }

            public Builder listener(ItemClickListener listener) {
                this.listener = listener;
                return this;
            }

            /**
             * Each call returns a new item from the current builder values.
             */
            public BottomDialogItem build() {
                return new BottomDialogItem(text, highlighted, warning, icon, listener);
            }
        }

    }
}
