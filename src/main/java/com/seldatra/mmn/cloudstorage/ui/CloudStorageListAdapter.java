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

import d.aj;
import d.b.l;
import d.g.b.ag;
import d.q;

import me.belrora.yoc.support.view.ViewExtensionsKt;

import java.util.List;

@q(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\08\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010 \n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\b\n\u0002\u0010\u0002\n\u0002\b\u0012\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\b\u0012\u0004\u0012\u00020\u00020\u0001B\r\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0005J\b\u0010\u0019\u001a\u00020\u000bH\u0016J\u001a\u0010\u001a\u001a\u00020\f2\b\u0010\u001b\u001a\u0004\u0018\u00010\u00022\u0006\u0010\u001c\u001a\u00020\u000bH\u0016J\u001a\u0010\u001d\u001a\u00020\u00022\b\u0010\u001e\u001a\u0004\u0018\u00010\u001f2\u0006\u0010 \u001a\u00020\u000bH\u0016R\u0014\u0010\u0006\u001a\b\u0012\u0004\u0012\u00020\b0\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R(\u0010\t\u001a\u0010\u0012\u0004\u0012\u00020\u000b\u0012\u0004\u0012\u00020\f\u0018\u00010\nX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\r\u0010\u000e\"\u0004\b\u000f\u0010\u0010R\u0011\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0011\u0010\u0012R0\u0010\u0014\u001a\b\u0012\u0004\u0012\u00020\b0\u00072\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\b0\u00078F@FX\u0086\u000e\u00a2\u0006\f\u001a\u0004\b\u0015\u0010\u0016\"\u0004\b\u0017\u0010\u0018\u00a8\u0006!", e = {"Lcom/seldatra/mmn/cloudstorage/ui/CSListAdapter;", "Landroid/support/v7/widget/RecyclerView$Adapter;", "Lcom/seldatra/mmn/cloudstorage/ui/CSItemViewHolder;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "_items", "", "Lcom/seldatra/mmn/cloudstorage/ui/CSItemViewModel;", "clickListener", "Lkotlin/Function1;", "", "", "getClickListener", "()Lkotlin/jvm/functions/Function1;", "setClickListener", "(Lkotlin/jvm/functions/Function1;)V", "getContext", "()Landroid/content/Context;", "value", "items", "getItems", "()Ljava/util/List;", "setItems", "(Ljava/util/List;)V", "getItemCount", "onBindViewHolder", "holder", "position", "onCreateViewHolder", "parent", "Landroid/view/ViewGroup;", "viewType", "app-compileProdEncryptedReleaseKotlin"})
public final class CloudStorageListAdapter extends RecyclerView.Adapter<CloudStorageItemViewHolder> {
    @org.a.a.b_2
    private final Context context;
    private List<CloudStorageItemViewModel> items;
    @org.a.a.c_2
    private d.g.a.b_2<? super Integer, aj> clickListener;

    public CloudStorageListAdapter(@org.a.a.b_2 Context context) {
        super();
        this.context = context;
        this.items = l.a();
    }

    @Override
    public CloudStorageItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CloudStorageItemViewHolder holder, int position) {
        this.bindItem(holder, position);
    }

    @org.a.a.b_2
    public final Context getContext() {
        return this.context;
    }

    @org.a.a.b_2
    public final List<CloudStorageItemViewModel> getItems() {
        return this.items;
    }

    public final void setItems(@org.a.a.b_2 List<CloudStorageItemViewModel> value) {
        ag.f(value, "value");
        this.items = value;
        notifyDataSetChanged();
    }

    public final void setClickListener(@org.a.a.c_2 d.g.a.b_2<? super Integer, aj> listener) {
        this.clickListener = listener;
    }

    @org.a.a.c_2
    public final d.g.a.b_2<Integer, aj> getClickListener() {
        return (d.g.a.b_2<Integer, aj>) this.clickListener;
    }

    @org.a.a.b_2
    public CloudStorageItemViewHolder createItemViewHolder(@org.a.a.c_2 ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.item_cloud_storage_item, parent, false);
        ag.b(v, "v");
        return new CloudStorageItemViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bindItem(@org.a.a.c_2 CloudStorageItemViewHolder holder, final int position) {
        TextView titleView2;
        TextView subtitleView2;
        TextView dateView2;
        ImageView iconView2;
        RelativeLayout folderLayoutView2;
        ImageView folderView2;
        View itemView;
        CloudStorageItemViewModel item = this.items.get(position);
        if (holder != null && (titleView2 = holder.getTitleView2()) != null) {
            titleView2.setText((CharSequence) item.getTitle());
        }
        if (holder != null && (subtitleView2 = holder.getSubtitleView2()) != null) {
            subtitleView2.setText((CharSequence) item.getSubtitle());
        }
        if (holder != null && (dateView2 = holder.getDateView2()) != null) {
            dateView2.setText((CharSequence) item.getDate());
        }
        if (item.isFolder()) {
            if (holder != null && (iconView2 = holder.getIconView2()) != null) {
                ViewExtensionsKt.invisible((View) iconView2);
            }
        } else {
            if (holder != null && (iconView2 = holder.getIconView2()) != null) {
                ViewExtensionsKt.visible((View) iconView2);
            }
        }
        if (holder != null && (iconView2 = holder.getIconView2()) != null) {
            iconView2.setImageResource(item.getIconRes());
        }
        if (holder != null && (folderLayoutView2 = holder.getFolderLayoutView2()) != null) {
            ViewExtensionsKt.shouldShow((View) folderLayoutView2, item.isFolder());
        }
        if (holder != null && (folderView2 = holder.getFolderView2()) != null) {
            folderView2.setImageResource(item.getIconRes());
        }
        if (holder != null && (itemView = holder.itemView) != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    d.g.a.b_2<Integer, aj> listener = CloudStorageListAdapter.this.getClickListener();
                    if (listener != null) {
                        aj unit = listener.invoke(Integer.valueOf(position));
                    }
                }
            });
        }
    }
}
