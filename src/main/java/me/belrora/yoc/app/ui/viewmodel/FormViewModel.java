/*
 * A ListView adapter that shows a form described by a subclass. attach calls buildForm with a
 * fresh FormBuilder, keeps the builder's rows, and then makes itself the list's adapter; the other
 * adapter methods rely on that having happened. Each row is a FormItem of one of four view types,
 * each with its own layout. getView inflates a layout once per recycled view, stores a ViewHolder
 * in its tag, and rebinds that holder to the current row on every call. Text typed into an edit
 * row flows back into its FormItem through the holder's TextWatcher.
 */
package me.belrora.yoc.app.ui.viewmodel;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.R;

public abstract class FormViewModel extends BaseAdapter {
    private final Context context;
    /**
     * Set by attach; detach clears it only when given this same list.
     */
    private ListView listView;
    private List<FormItem> items;

    public FormViewModel(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        // Zero until attach, because items is assigned only there.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Requires attach to have run and a position from 0 to getCount() - 1.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    /**
     * Called on every attach; rows appear in the order the builder's add methods are called.
     */
    protected abstract void buildForm(FormBuilder builder);

    public void attach(ListView listView) {
        final FormBuilder builder = new FormBuilder();
        buildForm(builder);
        // Each attach builds a new list, so earlier rows and any text typed into them are
        // replaced.
        items = builder.getItems();

        this.listView = listView;
        this.listView.setAdapter(this);
    }

    public void detach(ListView listView) {
        if (listView == this.listView)
            this.listView = null;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled view already carries a ViewHolder tag. ListView passes back only views of the
        // same view type, so the layout matches the row.
        if (convertView == null) {
            final int layoutResId = layoutForType(getItemViewType(position));
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        // Binding runs on every call, because a recycled view may have shown a different row
        // before.
        items.get(position).bindTo((ViewHolder)convertView.getTag());
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover viewType values 0 to 3; ListView requires every getItemViewType result to be
        // below this count.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    /**
     * TYPE_LINK and any other unknown value fall through to the link layout.
     */
    private int layoutForType(int viewType) {
        int resId;
        switch (viewType) {
            case FormItem.TYPE_TEXT:
                resId = R.layout.item_form_text;
                break;
            case FormItem.TYPE_EDIT:
                resId = R.layout.item_form_edit;
                break;
            case FormItem.TYPE_DIVIDER:
                resId = R.layout.item_form_divider;
                break;
            default:
                resId = R.layout.item_form_link;
        }
        return resId;
    }

    /**
     * One form row. FormBuilder fills its fields, and for edit rows the holder's watcher keeps
     * text up to date as the user types.
     */
    private static class FormItem {
        public static final int TYPE_TEXT = 0;
        public static final int TYPE_EDIT = 1;
        public static final int TYPE_LINK = 2;
        public static final int TYPE_DIVIDER = 3;

        public String label;
        public String text;
        public String hint;
        public OnTextClickListener clickHandler;
        public OnTextLongClickListener longClickHandler;
        public int viewType;

        public static FormItem create(int viewType) {
            final FormItem item = new FormItem();
            item.viewType = viewType;
            return item;
        }

        /**
         * The holder's item is switched first, so the watcher fired by the setText below writes
         * into this row and not the previous one. A null text shows as empty in an EditText, so an
         * edit row's text becomes "" after binding.
         */
        public void bindTo(ViewHolder holder) {
            holder.item = this;
            holder.setLabel(label);
            holder.setText(text);
            // Only layouts with an edit view get a hint.
            if (holder.editView != null)
                holder.editView.setHint(hint);
            // A listener is installed on every bind, even for a null handler, so a recycled view
            // never runs the previous row's handler.
            holder.setOnClickHandler(clickHandler);
            holder.setOnLongClickHandler(longClickHandler);
        }
    }

    /**
     * Holds the optional views of one row layout and the FormItem last bound to it; fields stay
     * null for views the layout lacks.
     */
    public static class ViewHolder {
        @Nullable @Bind(R.id.label)
        TextView labelView;
        @Nullable @Bind(R.id.text)
        TextView textView;
        @Nullable @Bind(R.id.edit)
        EditText editView;

        private FormItem item;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            // The watcher is added once per holder and reads item at each change, so it follows
            // the holder through rebinds.
            if (editView != null) {
                editView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        // item is null only between construction and the first bindTo.
                        if (item != null)
                            item.text = s.toString();
                    }
                });
            }
        }

        public void setLabel(String label) {
            if (labelView != null)
                labelView.setText(label);
        }

        public void setText(String text) {
            // Both the text view and the edit view get the text, whichever the layout has.
            if (textView != null)
                textView.setText(text);

            if (editView != null)
                editView.setText(text);
        }

        public void setOnClickHandler(final OnTextClickListener handler) {
            // Layouts without a text view get no click handling.
            if (textView != null) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final TextView view = (TextView) v;
                        // The handler receives the text as currently displayed, not the FormItem's
                        // field.
                        if (handler != null)
                            handler.onTextClick(view.getText().toString());
                    }
                });
            }
        }

        public void setOnLongClickHandler(final OnTextLongClickListener handler) {
            if (textView != null) {
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final TextView view = (TextView)v;
                        if (handler != null)
                            handler.onTextLongClick(view.getText().toString());
                        // Returning false leaves the long press unconsumed, so Android can still
                        // perform a normal click when it is released.
                        return false;
                    }
                });
            }
        }
    }

    public static class FormBuilder {
        private final List<FormItem> items = new ArrayList<>();

        /**
         * Protected, so only this package and subclasses can create builders; attach makes a new
         * one on every call.
         */
        protected FormBuilder() {}

        /**
         * Text rows take only a long-click handler; a click on them reaches a null handler and
         * does nothing.
         */
        public void addText(String label, String text,
                            OnTextLongClickListener longClickHandler) {
            FormItem item = FormItem.create(FormItem.TYPE_TEXT);
            item.label = label;
            item.text = text;
            item.longClickHandler = longClickHandler;
            items.add(item);
        }

        /**
         * defaultValue becomes the row's text, so it appears in the edit field and is overwritten
         * by whatever the user types.
         */
        public void addEdit(String label, String hint, String defaultValue) {
            final FormItem item = FormItem.create(FormItem.TYPE_EDIT);
            item.label = label;
            item.text = defaultValue;
            item.hint = hint;
            items.add(item);
        }

        /**
         * Divider rows carry no label, text or handlers, so bindTo passes nulls to whatever views
         * the divider layout has.
         */
        public void addDivider() {
            items.add(FormItem.create(FormItem.TYPE_DIVIDER));
        }

        public void addLink(String label, String text) {
            // With no handlers, taps and long presses on this link do nothing.
            addLink(label, text, null, null);
        }

        public void addLink(String label, String text,
                            OnTextClickListener clickHandler,
                            OnTextLongClickListener longClickHandler) {
            FormItem item = FormItem.create(FormItem.TYPE_LINK);
            item.label = label;
            item.text = text;
            item.clickHandler = clickHandler;
            item.longClickHandler = longClickHandler;
            items.add(item);
        }

        /**
         * Returns the builder's own list, not a copy; attach keeps it as the adapter's rows.
         */
        public List<FormItem> getItems() {
            return items;
        }
    }

    public interface OnTextClickListener {
        void onTextClick(String text);
    }

    public interface OnTextLongClickListener {
        void onTextLongClick(String text);
    }
}
