package me.belrora.yoc.app.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.Binder;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Simple list view model.
 * <p/>
 * Binds items to list views and emits query, loading, refreshing and load more events
 * through observables.
 */
public abstract class SimpleListViewModel<D, V extends View> extends BindingAdapter<D, V>
    implements AdapterView.OnItemLongClickListener {

  /**
   * PublishSubject only reaches current subscribers. Events emitted before subscribing are lost,
   * such as the loading event from attachList.
   */
  private final PublishSubject<String> querySubject = PublishSubject.create();
  private final PublishSubject<Boolean> refreshingSubject = PublishSubject.create();
  private final PublishSubject<Boolean> loadingSubject = PublishSubject.create();
  private final PublishSubject<Boolean> loadMoreSubject = PublishSubject.create();

  /**
   * Every Binder handed to a row view, kept so detachList can clear them all. Entries are added
   * and never removed.
   */
  private final Set<Binder> tags = new HashSet<>();

  private AbsListView listView;
  /**
   * Number of header rows in front of the adapter items. It is updated only when the list is a
   * ListView, so other AbsListViews keep 0.
   */
  private int headerViewCount;

  public SimpleListViewModel(final Context context, final int resId) {
    super(context, resId);
  }

  /**
   * Attaches an adapter, and also registers click listeners that would notify the item
   * click events, implement {@link #onItemSelected} to handle this.
   *
   * @param listView      the listView to be registered.
   * @param loadIndicator whether or not to emit a loading event.
   */
  public void attachList(final AbsListView listView, final boolean loadIndicator) {
    // updateHeaderCount reads this field, so it has to be assigned first.
    this.listView = listView;
    updateHeaderCount();
    listView.setAdapter(this);
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);

    if (loadIndicator) {
      showLoading();
    }
  }

  public void attachList(final AbsListView listView) {
    attachList(listView, true);
  }

  /**
   * Only undoes what this model installed. A different adapter or click listener on the list is
   * left in place. Binders are cleared even when the list was not the attached one.
   */
  public void detachList(final AbsListView listView) {
    if (this.listView == listView) {
      this.listView = null;
    }
    if (listView.getAdapter() == this) {
      listView.setAdapter(null);
    }
    if (listView.getOnItemClickListener() == this) {
      listView.setOnItemClickListener(null);
    }
    for (final Binder binder : tags) {
      binder.clear();
    }
  }

  public AbsListView getListView() {
    return listView;
  }

  public void reload() {
    reload(true);
  }

  /**
   * With false nothing is emitted.
   */
  public void reload(final boolean emitRefreshing) {
    if (emitRefreshing) {
      emitRefreshing(true);
    }
  }

  public void showLoading() {
    emitLoading(true);
  }

  public Observable<Boolean> observeLoading() {
    return loadingSubject.asObservable();
  }

  public Observable<Boolean> observeRefreshing() {
    return refreshingSubject.asObservable();
  }

  public Observable<Boolean> observeLoadMore() {
    return loadMoreSubject.asObservable();
  }

  public Observable<String> observeQuery() {
    return querySubject.asObservable();
  }


  protected void emitQuery(final String query) {
    querySubject.onNext(query);
  }

  protected void emitLoading(final boolean enabled) {
    loadingSubject.onNext(enabled);
  }

  protected void emitRefreshing(final boolean enabled) {
    refreshingSubject.onNext(enabled);
  }

  protected void emitLoadMore(final boolean enabled) {
    loadMoreSubject.onNext(enabled);
  }

  /**
   * Whenever dealing with a view its tag is always used as the object bound to it.
   * So as a convention, a Binder subscription manager is handed to each view
   * to deal with deeper binding.
   *
   * @param item   item posted.
   * @param holder the view holder that can cast.
   */
  @Override
  protected void bindItem(@NonNull final D item, @NonNull final V holder) {
    // Row views are recycled, so each view gets one Binder the first time it is bound. Clearing it
    // drops the previous item's subscriptions before the new item is bound.
    if (holder.getTag() == null) {
      final Binder binder = Binder.create();
      holder.setTag(binder);
      tags.add(binder);
    }

    final Binder binder = (Binder) holder.getTag();
    binder.clear();
    bindHolder(item, holder, binder);
  }

  @Override
  public void onItemClick(@NonNull final AdapterView<?> adapterView, @NonNull final View view, final int index, final long id) {
    AppLog.debug("SimpleListViewModel", "item click");
    // the index includes header views, so offset it by their count
    updateHeaderCount();
    onItemSelected(getItemAt(index - headerViewCount), (V) view, index - headerViewCount);
  }


  /**
   * Handles a click on an item.
   *
   * @param itemAt  the item that is at this view.
   * @param view    the view.
   * @param index   index at which item is listed.
   */
  protected abstract void onItemSelected(D itemAt, V view, int index);

  protected abstract void bindHolder(D item, V holder, Binder binder);

  /**
   * Handle long click and override this in case you need to handle long click.
   *
   * @param itemAt   the item that is at this view.
   * @param view     the view.
   * @param position index at which item is listed.
   */
  protected boolean handleLongClick(D itemAt, V view, int position) {
    return false;
  }

  @Override
  public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int index, final long id) {
    // Marked before the handler runs, so the list knows a long press happened.
    if (getListView() instanceof LongClickListView) {
      ((LongClickListView) getListView()).markLongPress();
    }
    AppLog.debug("SimpleListViewModel", "long click");
    updateHeaderCount();
    return handleLongClick(getItemAt(index - headerViewCount), (V) view, index - headerViewCount);
  }

  private void updateHeaderCount() {
    if (listView instanceof ListView) {
      headerViewCount = ((ListView) listView).getHeaderViewsCount();
    }
  }
}
