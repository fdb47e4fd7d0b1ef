package me.belrora.yoc.support.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that inflates one layout per row and lets the subclass bind an item to it. Each
 * row view keeps a Binder, cleared before the row is bound again, for the row's subscriptions.
 */
public abstract class BaseListAdapter<D, V extends View> extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    private List<D> items = new ArrayList<>();

    public BaseListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public abstract void bindView(D item, V view, Binder binder);

    public abstract void onItemAdded(D item);

    public List<D> getItems() {
        return items;
    }

    /**
     * Replaces the items; onItemAdded is called for each. Call notifyDataSetChanged afterwards.
     */
    public void setItems(List<D> items) {
        this.items = new ArrayList<>(items);
        for (D item : this.items) {
            onItemAdded(item);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public D getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            view.setTag(Binder.create());
        }
        Binder binder = (Binder) view.getTag();
        binder.clear();
        bindView(getItem(position), (V) view, binder);
        return view;
    }
}
