package me.belrora.yoc.app.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.R;

/**
 * Adapter over a list of D that inflates layoutResId per row and hands it to bindItem as V.
 * Subclasses also implement onItemClick. Until items are set or added, the list is null: getCount
 * returns 0, but getItem, setItem and the remove methods throw.
 */
public abstract class BindingAdapter<D, V extends View> extends BaseAdapter implements AdapterView.OnItemClickListener
{
	private final Context context;
	private final int layoutResId;
	private List<D> items;

	public BindingAdapter(Context context, int layoutResId)
	{
		this.context = context;
		this.layoutResId = layoutResId;
	}

	public Context getContext()
	{
		return context;
	}

	public List<D> getItems()
	{
		return items;
	}

	public void setItems(List<D> items)
	{
		// The list is kept as given, not copied.
		this.items = items;
		this.notifyDataSetChanged();
	}

	public D getItemAt(int position)
	{
		return this.items.get(position);
	}

	public void setItem(int position, D item)
	{
		this.items.set(position, item);
		this.notifyDataSetChanged();
	}

	public D removeAt(int position)
	{
		final D removedElement = this.items.remove(position);
		this.notifyDataSetChanged();
		return removedElement;
	}

	public boolean removeItem(D itemToRemove)
	{
		final boolean removed = this.items.remove(itemToRemove);
		this.notifyDataSetChanged();
		return removed;
	}

	public void clearItems()
	{
		// Clearing a null list does nothing and sends no change notification.
		if (this.items != null) {
			this.items.clear();
			this.notifyDataSetChanged();
		}
	}

	public void addAllItems(List<D> itemsToAdd)
	{
		// The add and insert methods create the list on first use.
		if (this.items == null) {
			this.items = new ArrayList<>();
		}
		this.items.addAll(itemsToAdd);
		this.notifyDataSetChanged();
	}

	public void addItem(D item)
	{
		if (this.items == null) {
			this.items = new ArrayList<>();
		}
		this.items.add(item);
		this.notifyDataSetChanged();
	}

	public void insertItem(int index, D item)
	{
		if (this.items == null) {
			this.items = new ArrayList<>();
		}
		this.items.add(index, item);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int i)
	{
		return this.items.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// The id is the position, so ids shift when items are inserted or removed.
		return i;
	}

	@Override
	public View getView(int position, View itemView, @NonNull ViewGroup parent)
	{
		// Recycled rows are reused. attachToRoot is false because the ListView adds the row
		// itself.
		if (itemView == null) {
			itemView = LayoutInflater.from(this.context).inflate(
					this.layoutResId,
					parent,
					false
			);
		}
		// The row carries its position so click handling can look up the item.
		itemView.setTag(R.id.adapter_item_position, position);
		// The cast is unchecked. If the layout root is not a V, it fails inside bindItem.
		bindItem(getItemAt(position), (V) itemView);
		return itemView;
	}

	protected abstract void bindItem(@NonNull D item, @NonNull V itemView);
}
