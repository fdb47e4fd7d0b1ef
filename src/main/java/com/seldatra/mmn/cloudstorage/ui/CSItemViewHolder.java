package com.seldatra.mmn.cloudstorage.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldatra.mmn.R;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import me.belrora.yoc.support.view.ViewBinder;

import org.jetbrains.annotations.NotNull;

@Metadata(
   a = 1,
   b = {1, 1, 1},
   c = {1, 0, 0},
   d = {"\0*\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\r\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004R\u0017\u0010\u0005\u001a\u00020\u00068F\u00a2\u0006\f\n\u0004\b\t\u0010\n\u001a\u0004\b\u0007\u0010\bR\u0017\u0010\u000b\u001a\u00020\f8F\u00a2\u0006\f\n\u0004\b\u000f\u0010\n\u001a\u0004\b\r\u0010\u000eR\u0017\u0010\u0010\u001a\u00020\u00118F\u00a2\u0006\f\n\u0004\b\u0014\u0010\n\u001a\u0004\b\u0012\u0010\u0013R\u0017\u0010\u0015\u001a\u00020\u00118F\u00a2\u0006\f\n\u0004\b\u0017\u0010\n\u001a\u0004\b\u0016\u0010\u0013R\u0017\u0010\u0018\u001a\u00020\u00068F\u00a2\u0006\f\n\u0004\b\u001a\u0010\n\u001a\u0004\b\u0019\u0010\bR\u0017\u0010\u001b\u001a\u00020\u00068F\u00a2\u0006\f\n\u0004\b\u001d\u0010\n\u001a\u0004\b\u001c\u0010\b\u00a8\u0006\u001e"},
   e = {"Lcom/seldatra/mmn/cloudstorage/ui/CSItemViewHolder;", "Landroid/support/v7/widget/RecyclerView$ViewHolder;", "v", "Landroid/view/View;", "(Landroid/view/View;)V", "dateView", "Landroid/widget/TextView;", "getDateView", "()Landroid/widget/TextView;", "dateView$delegate", "Lkotlin/properties/ReadOnlyProperty;", "folderLayoutView", "Landroid/widget/RelativeLayout;", "getFolderLayoutView", "()Landroid/widget/RelativeLayout;", "folderLayoutView$delegate", "folderView", "Landroid/widget/ImageView;", "getFolderView", "()Landroid/widget/ImageView;", "folderView$delegate", "iconView", "getIconView", "iconView$delegate", "subtitleView", "getSubtitleView", "subtitleView$delegate", "titleView", "getTitleView", "titleView$delegate", "app-compileProdEncryptedReleaseKotlin"}
)
public final class CSItemViewHolder extends RecyclerView.ViewHolder {
   private static final KProperty[] propertyDelegates = new KProperty[]{(KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.b(CSItemViewHolder.class), "iconView", "getIconView()Landroid/widget/ImageView;"))), (KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.b(CSItemViewHolder.class), "folderView", "getFolderView()Landroid/widget/ImageView;"))), (KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.b(CSItemViewHolder.class), "folderLayoutView", "getFolderLayoutView()Landroid/widget/RelativeLayout;"))), (KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.b(CSItemViewHolder.class), "titleView", "getTitleView()Landroid/widget/TextView;"))), (KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.b(CSItemViewHolder.class), "subtitleView", "getSubtitleView()Landroid/widget/TextView;"))), (KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.b(CSItemViewHolder.class), "dateView", "getDateView()Landroid/widget/TextView;")))};
   @NotNull
   private final ReadOnlyProperty dateView$delegate;
   @NotNull
   private final ReadOnlyProperty folderLayoutView$delegate;
   @NotNull
   private final ReadOnlyProperty folderView$delegate;
   @NotNull
   private final ReadOnlyProperty iconView$delegate;
   @NotNull
   private final ReadOnlyProperty subtitleView$delegate;
   @NotNull
   private final ReadOnlyProperty titleView$delegate;

   public CSItemViewHolder(@NotNull View v) {
      super(v);
      Intrinsics.f(v, "v");
      this.iconView$delegate = ViewBinder.bindView(this, R.id.document_icon);
      this.folderView$delegate = ViewBinder.bindView(this, R.id.folder_icon);
      this.folderLayoutView$delegate = ViewBinder.bindView(this, R.id.folder_icon_layout);
      this.titleView$delegate = ViewBinder.bindView(this, R.id.document_name);
      this.subtitleView$delegate = ViewBinder.bindView(this, R.id.document_size);
      this.dateView$delegate = ViewBinder.bindView(this, R.id.document_date);
   }

   @NotNull
   public final TextView getDateView() {
      return (TextView)this.dateView$delegate.getValue(this, propertyDelegates[5]);
   }

   @NotNull
   public final RelativeLayout getFolderLayoutView() {
      return (RelativeLayout)this.folderLayoutView$delegate.getValue(this, propertyDelegates[2]);
   }

   @NotNull
   public final ImageView getFolderView() {
      return (ImageView)this.folderView$delegate.getValue(this, propertyDelegates[1]);
   }

   @NotNull
   public final ImageView getIconView() {
      return (ImageView)this.iconView$delegate.getValue(this, propertyDelegates[0]);
   }

   @NotNull
   public final TextView getSubtitleView() {
      return (TextView)this.subtitleView$delegate.getValue(this, propertyDelegates[4]);
   }

   @NotNull
   public final TextView getTitleView() {
      return (TextView)this.titleView$delegate.getValue(this, propertyDelegates[3]);
   }
}
