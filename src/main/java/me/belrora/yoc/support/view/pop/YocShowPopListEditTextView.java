/*
 * Extends EditText with a drop-down PopupWindow listing suggestion strings beneath it.
 * showSuggestions loads strings into the list adapter and shows the popup anchored below the
 * field, or dismisses it when the list is empty. Tapping a row emits that string on the subject
 * returned by getSelectedDomain$ and closes the popup. The popup's width follows the field's width
 * on every layout pass.
 */
package me.belrora.yoc.support.view.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.support.util.Binder;
import me.belrora.yoc.support.util.BaseListAdapter;

import rx.subjects.PublishSubject;

/**
 * This is a autocomplete show search result pop
 */
public class YocShowPopListEditTextView extends EditText {

    private SuggestionPopup popup;
    private LayoutInflater inflater;
    private Context context;

    private int popupWidth;
    /**
     * A PublishSubject, so a subscriber only receives strings tapped after it subscribed.
     */
    private PublishSubject<String> selectedSubject = PublishSubject.create();

    public PublishSubject<String> getSelectedDomain$() {
        return selectedSubject;
    }

    public YocShowPopListEditTextView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public YocShowPopListEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init();
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The popup is built in init while popupWidth is still 0, so its real width is only set
        // here, once the field has been laid out.
        popupWidth = getWidth();

        popup.setWidth(popupWidth);
    }

    private void init() {
        // inflater must be set before the popup is built, because the SuggestionPopup constructor
        // inflates its content with it.
        inflater = LayoutInflater.from(context);
        popup = new SuggestionPopup(context);
    }

    public void showSuggestions(List<String> list) {
        popup.updateItems(list);
        popup.showAsDropDown(YocShowPopListEditTextView.this,0,0,Gravity.BOTTOM);
    }

    public void dismissSuggestions() {
        popup.dismiss();
    }

    //////////////////////////////////////////////////////
    // Popup Implementation
    //////////////////////////////////////////////////////

    public class SuggestionPopup extends PopupWindow {
        private ListView         listView = null;
        private SuggestionAdapter adapter  = null;

        public SuggestionPopup(Context context) {
            super(context);
            adapter =
                    new SuggestionAdapter(context, R.layout.custom_view_auto_complete_text_list_item);

            View popup = inflater.inflate(R.layout.custom_view_auto_complete_text_pop_view, null);

            listView = (ListView)popup.findViewById(R.id.my_auto_complete_text_view_list);
            listView.setAdapter(adapter);
            // Starting with an empty list keeps visibleCount at 0 until showSuggestions supplies
            // items.
            updateItems(new ArrayList<String>());

            setWidth(popupWidth);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Color 0 gives a fully transparent background.
            setBackgroundDrawable(new ColorDrawable(0));
            setFocusableInTouchMode(true);

            setOnKeyListener(new OnKeyListener() {

                @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back is consumed only while the popup is showing; otherwise it is passed on.
                    if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
                        dismiss();
                        return true;
                    }

                    return false;
                }
            });

            setContentView(popup);
        }

        public void updateItems(List<String> items) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            update();
        }

        @Override public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
            int visibleCount = adapter.visibleCount();
            // With no items the popup is dismissed instead of being shown empty.
            if (adapter.visibleCount() == 0) {
                dismiss();
            } else {
                // Each visible row gets the field's own height; e.g. five suggestions and a
                // 48-pixel field give 3 × 48 = 144 pixels, since visibleCount caps at three.
                int height = visibleCount * YocShowPopListEditTextView.this.getHeight();
                int width = popupWidth;

                setHeight(height);
                setWidth(width);

                super.showAsDropDown(anchor, xoff, yoff, gravity);

                // Applies the computed size to the popup now that it is showing.
                update(width, height);
            }
        }
    }

    public class SuggestionAdapter extends BaseListAdapter<String, View> {
        public SuggestionAdapter(Context context, int layoutID) {
            super(context, layoutID);
        }

        /** Shows at most three suggestions. */
        public int visibleCount() {
            // E.g. 2 items give 2, 7 items give 3.
            return getItems().size() <= 3 ? getItems().size() : 3;
        }

        @Override public void bindView(final String item, View view, Binder binder) {
            ((TextView)view.findViewById(R.id.my_auto_complete_text_view_item_text)).setText(item);

            view.setOnClickListener(new OnClickListener() {

                @Override public void onClick(View v) {
                    // Emits the tapped string before closing the popup.
                    selectedSubject.onNext(item);

                    popup.dismiss();
                }
            });
        }

        @Override public void onItemAdded(String item) {

        }
    }
}
