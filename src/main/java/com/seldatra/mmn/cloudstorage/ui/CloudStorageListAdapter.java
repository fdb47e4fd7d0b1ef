package com.seldatra.mmn.cloudstorage.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldatra.mmn.R;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import me.belrora.yoc.support.view.ViewExtensionsKt;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloudStorageListAdapter extends RecyclerView.Adapter<CSItemViewHolder> {
    @NotNull
    private final Context context;
    private List<CloudStorageItemViewModel> items;
    @Nullable
    private Function1<? super Integer, Unit> clickListener;

    public CloudStorageListAdapter(@NotNull Context context) {
        super();
        this.context = context;
        this.items = CollectionsKt.emptyList();
    }

    @Override
    public CSItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CSItemViewHolder holder, int position) {
        this.bindItem(holder, position);
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    @NotNull
    public final List<CloudStorageItemViewModel> getItems() {
        return this.items;
    }

    public final void setItems(@NotNull List<CloudStorageItemViewModel> value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.items = value;
        notifyDataSetChanged();
    }

    public final void setClickListener(@Nullable Function1<? super Integer, Unit> listener) {
        this.clickListener = listener;
    }

    @Nullable
    public final Function1<Integer, Unit> getClickListener() {
        return (Function1<Integer, Unit>) this.clickListener;
    }

    @NotNull
    public CSItemViewHolder createItemViewHolder(@Nullable ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.item_cloud_storage_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        return new CSItemViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bindItem(@Nullable CSItemViewHolder holder, final int position) {
        TextView titleView2;
        TextView subtitleView2;
        TextView dateView2;
        ImageView iconView2;
        RelativeLayout folderLayoutView2;
        ImageView folderView2;
        View itemView;
        CloudStorageItemViewModel item = this.items.get(position);
        if (holder != null && (titleView2 = holder.getTitleView()) != null) {
            titleView2.setText((CharSequence) item.getTitle());
        }
        if (holder != null && (subtitleView2 = holder.getSubtitleView()) != null) {
            subtitleView2.setText((CharSequence) item.getSubtitle());
        }
        if (holder != null && (dateView2 = holder.getDateView()) != null) {
            dateView2.setText((CharSequence) item.getDate());
        }
        if (item.isFolder()) {
            if (holder != null && (iconView2 = holder.getIconView()) != null) {
                ViewExtensionsKt.invisible((View) iconView2);
            }
        } else {
            if (holder != null && (iconView2 = holder.getIconView()) != null) {
                ViewExtensionsKt.visible((View) iconView2);
            }
        }
        if (holder != null && (iconView2 = holder.getIconView()) != null) {
            iconView2.setImageResource(item.getIconRes());
        }
        if (holder != null && (folderLayoutView2 = holder.getFolderLayoutView()) != null) {
            ViewExtensionsKt.shouldShow((View) folderLayoutView2, item.isFolder());
        }
        if (holder != null && (folderView2 = holder.getFolderView()) != null) {
            folderView2.setImageResource(item.getIconRes());
        }
        if (holder != null && (itemView = holder.itemView) != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Function1<Integer, Unit> listener = CloudStorageListAdapter.this.getClickListener();
                    if (listener != null) {
                        Unit unit = listener.invoke(Integer.valueOf(position));
                    }
                }
            });
        }
    }
}
