package com.seldatra.mmn.cloudstorage.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldatra.mmn.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import me.belrora.yoc.support.view.ViewBinder;

import org.jetbrains.annotations.NotNull;

public final class CSItemViewHolder extends RecyclerView.ViewHolder {
   private static final KProperty[] propertyDelegates = new KProperty[]{(KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CSItemViewHolder.class), "iconView", "getIconView()Landroid/widget/ImageView;"))), (KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CSItemViewHolder.class), "folderView", "getFolderView()Landroid/widget/ImageView;"))), (KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CSItemViewHolder.class), "folderLayoutView", "getFolderLayoutView()Landroid/widget/RelativeLayout;"))), (KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CSItemViewHolder.class), "titleView", "getTitleView()Landroid/widget/TextView;"))), (KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CSItemViewHolder.class), "subtitleView", "getSubtitleView()Landroid/widget/TextView;"))), (KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CSItemViewHolder.class), "dateView", "getDateView()Landroid/widget/TextView;")))};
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
      Intrinsics.checkParameterIsNotNull(v, "v");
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
