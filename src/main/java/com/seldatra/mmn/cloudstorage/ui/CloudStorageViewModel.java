/*
 * Drives a cloud-storage file list screen from two observables, one emitting the items to show and
 * one emitting the loading state. Each item list is stored for click lookup, wrapped into
 * CloudStorageListItem rows for the adapter, and its emptiness is recorded in _empty. The loading
 * state switches the loading and list visibilities in opposite directions. Combining loading with
 * _empty shows the empty view only when loading is false and the list is empty. A row click looks
 * up the stored item by position and calls navigateTo for folders or openItem for anything else;
 * both callbacks are optional and set after construction.
 */
package com.seldatra.mmn.cloudstorage.ui;

import android.content.Context;

import com.seldatra.mmn.cloudstorage.service.FolderMetaData;
import com.seldatra.mmn.cloudstorage.service.Metadata;
import com.seldatra.mmn.cache.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public final class CloudStorageViewModel {
    /**
     * Visibilities hold Android View constants: 0 is VISIBLE and 8 is GONE.
     */
    @NotNull
    private final Variable<Integer> emptyVisibility;
    @NotNull
    private final Variable<Integer> listVisibility;
    @NotNull
    private final Variable<Integer> loadingVisibility;
    /**
     * Whether the latest emitted item list was empty; the combined stream reads it to decide the
     * empty view.
     */
    private final Variable<Boolean> _empty;
    /**
     * Kept in the same order as the rows given to the adapter, so a row position indexes this list
     * directly.
     */
    private List<? extends Metadata> _showingItems;
    private final CloudStorageListAdapter _adapter;
    @Nullable
    private Function2<? super String, ? super String, Unit> navigateTo;
    @Nullable
    private Function1<? super Metadata, Unit> openItem;

    public CloudStorageViewModel(@NotNull Context context, @NotNull Observable<List<Metadata>> dataSource_, @NotNull Observable<Boolean> loading_) {
        // Until the streams emit, only the empty view is visible; list and loading start hidden.
        this.emptyVisibility = new Variable<>(Integer.valueOf(0));
        this.listVisibility = new Variable<>(Integer.valueOf(8));
        this.loadingVisibility = new Variable<>(Integer.valueOf(8));
        this._empty = new Variable<>(Boolean.valueOf(false));
        this._showingItems = CollectionsKt.emptyList();
        this._adapter = new CloudStorageListAdapter(context);
        // The adapter reports clicks through Function1.invoke with a boxed position, which is
        // unboxed and passed on.
        this._adapter.setClickListener((Function1)new Function1() {
            public final void onItemClick(int position) {
                CloudStorageViewModel.this.onItemClick(position);
            }

            @Override
            public Object invoke(Object position) {
                this.onItemClick(((Number)position).intValue());
                return Unit.INSTANCE;
            }
        });
        dataSource_.subscribe(((Action1)new Action1() {
            public final void onItemsLoaded(List<? extends Metadata> it) {
                // Replaced before the adapter gets its new rows, so both hold the same items in
                // the same order.
                CloudStorageViewModel.set_showingItems$p(CloudStorageViewModel.this, it);
                CloudStorageListAdapter adapter = CloudStorageViewModel.get_adapter$p(CloudStorageViewModel.this);
                // The initial capacity is the list's size, or 10 if the value is not a Collection.
                Collection<CloudStorageListItem> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(it, 10));
                for(Metadata metadata : it) {
                    items.add(new CloudStorageListItem(metadata));
                }

                adapter.setItems((List)items);
                // Updating _empty makes the combined stream recompute the empty view's visibility.
                CloudStorageViewModel.get_empty$p(CloudStorageViewModel.this).setValue(Boolean.valueOf(it.isEmpty()));
            }

            @Override
            public void call(Object value) {
                this.onItemsLoaded(((List)value));
            }
        }));
        loading_.subscribe(((Action1)new Action1() {
            public final void onLoadingChanged(Boolean it) {
                // For example, loading true sets loading to 0 and list to 8, and loading false
                // swaps them.
                CloudStorageViewModel.this.getLoadingVisibility().setValue(Integer.valueOf((it.booleanValue() ? 0 : 8)));
                CloudStorageViewModel.this.getListVisibility().setValue(Integer.valueOf((!it.booleanValue() ? 0 : 8)));
            }

            @Override
            public void call(Object value) {
                this.onLoadingChanged(((Boolean)value));
            }
        }));
        // Once both sources have emitted, this recomputes on every emission from either; loading
        // false with an empty list gives true, and so visibility 0.
        Observable.combineLatest(loading_, this._empty.asObservable(), ((Func2)new Func2() {
            public final boolean shouldShowEmpty(Boolean isLoading, Boolean isEmpty) {
                return !isLoading.booleanValue() && isEmpty.booleanValue();
            }

            @Override
            public Object call(Object isLoading, Object isEmpty) {
                return Boolean.valueOf(this.shouldShowEmpty(((Boolean)isLoading), ((Boolean)isEmpty)));
            }
        })).subscribe(((Action1)new Action1() {
            public final void onShouldShowEmptyChanged(Boolean it) {
                CloudStorageViewModel.this.getEmptyVisibility().setValue(Integer.valueOf((it.booleanValue() ? 0 : 8)));
            }

            @Override
            public void call(Object value) {
                this.onShouldShowEmptyChanged(((Boolean)value));
            }
        }));
    }

    @NotNull
    public static final List get_showingItems$p(CloudStorageViewModel $this) {
        return $this._showingItems;
    }

    public static final void set_showingItems$p(CloudStorageViewModel $this, @NotNull List p) {
        $this._showingItems = p;
    }

    @NotNull
    public static final CloudStorageListAdapter get_adapter$p(CloudStorageViewModel $this) {
        return $this._adapter;
    }

    @NotNull
    public static final Variable get_empty$p(CloudStorageViewModel $this) {
        return $this._empty;
    }

    /**
     * Returns the stored callback, cast to the exact parameter types.
     */
    @Nullable
    public final Function2<String, String, Unit> getNavigateTo() {
        return (Function2<String, String, Unit>)this.navigateTo;
    }

    public final void setNavigateTo(@Nullable Function2<? super String, ? super String, Unit> navigateTo) {
        this.navigateTo = navigateTo;
    }

    public final void setOpenItem(@Nullable Function1<? super Metadata, Unit> openItem) {
        this.openItem = openItem;
    }

    @Nullable
    public final Function1<Metadata, Unit> getOpenItem() {
        return (Function1<Metadata, Unit>)this.openItem;
    }

    @NotNull
    public final CloudStorageListAdapter getAdapter() {
        return this._adapter;
    }

    @NotNull
    public final Variable<Integer> getEmptyVisibility() {
        return this.emptyVisibility;
    }

    @NotNull
    public final Variable<Integer> getListVisibility() {
        return this.listVisibility;
    }

    @NotNull
    public final Variable<Integer> getLoadingVisibility() {
        return this.loadingVisibility;
    }

    /**
     * position must be a valid index into the current _showingItems, or get throws; a null
     * callback makes the click do nothing.
     */
    public final void onItemClick(int position) {
        Metadata metadata = this._showingItems.get(position);
        if((metadata instanceof FolderMetaData)) {
            if(this.navigateTo != null) {
                this.navigateTo.invoke(metadata.getName(), metadata.getPath());
            }
        }
        else if(this.openItem != null) {
            this.openItem.invoke(metadata);
        }
    }
}
