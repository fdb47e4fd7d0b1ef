package me.belrora.yoc.account.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import me.belrora.yoc.R;
import me.belrora.yoc.account.ui.viewmodel.EnvironmentVM;

@kotlin.Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0<\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u00192\u00020\u0001:\u0001\u0019B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u000f\u001a\u00020\u00102\b\u0010\u0011\u001a\u0004\u0018\u00010\u0012H\u0016J(\u0010\u0013\u001a\u0004\u0018\u00010\u00142\b\u0010\u0015\u001a\u0004\u0018\u00010\u00162\b\u0010\u0017\u001a\u0004\u0018\u00010\u00182\b\u0010\u0011\u001a\u0004\u0018\u00010\u0012H\u0016R\u001a\u0010\u0003\u001a\u00020\u00048BX\u0082\u0004\u00a2\u0006\f\n\u0004\b\u0007\u0010\b\u001a\u0004\b\u0005\u0010\u0006R\u0017\u0010\t\u001a\u00020\n8F\u00a2\u0006\f\n\u0004\b\r\u0010\u000e\u001a\u0004\b\u000b\u0010\f\u00a8\u0006\u001a", d2 = {"Lme/belrora/yoc/account/ui/EnvirmentFragment;", "Lme/belrora/yoc/app/ui/Fragment;", "()V", "_viewmodel", "Lme/belrora/yoc/account/ui/viewmodel/EnvironmentVM;", "get_viewmodel", "()Lme/belrora/yoc/account/ui/viewmodel/EnvironmentVM;", "_viewmodel$delegate", "Lkotlin/Lazy;", "listview", "Landroid/support/v7/widget/RecyclerView;", "getListview", "()Landroid/support/v7/widget/RecyclerView;", "listview$delegate", "Lkotlin/properties/ReadOnlyProperty;", "onActivityCreated", "", "savedInstanceState", "Landroid/os/Bundle;", "onCreateView", "Landroid/view/View;", "inflater", "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "Companion", "app-compileProdEncryptedReleaseKotlin"})
public final class EnvironmentFragment extends me.belrora.yoc.app.ui.BaseFragment {
  @org.jetbrains.annotations.NotNull()
  private final kotlin.properties.ReadOnlyProperty listview$delegate = me.belrora.yoc.support.view.ViewBinder.bind(this, R.id.environmentRecyclerView);
  private final kotlin.Lazy _viewmodel$delegate;
  private static final kotlin.reflect.KProperty[] $$delegatedProperties = {
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EnvironmentFragment.class), "listview",
          "getListview()Landroid/support/v7/widget/RecyclerView;")),
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EnvironmentFragment.class), "_viewmodel",
          "get_viewmodel()Lme/belrora/yoc/account/ui/viewmodel/EnvironmentVM;"))};
  public static final me.belrora.yoc.account.ui.EnvironmentFragment.Companion Companion = new Companion();
  
  @java.lang.Override()
  @org.jetbrains.annotations.Nullable()
  public android.view.View onCreateView(@org.jetbrains.annotations.Nullable()
  android.view.LayoutInflater inflater, @org.jetbrains.annotations.Nullable()
  android.view.ViewGroup container, @org.jetbrains.annotations.Nullable()
  android.os.Bundle savedInstanceState) {
    if (inflater == null) {
      Intrinsics.throwNpe();
    }
    return inflater.inflate(R.layout.fragment_envirment, container, false);
  }
  
  @java.lang.Override()
  public void onActivityCreated(@org.jetbrains.annotations.Nullable()
  android.os.Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getListview().setLayoutManager(new LinearLayoutManager(getContext()));
    get_viewmodel().attachTo(getListview());
  }
  
  private final me.belrora.yoc.account.ui.viewmodel.EnvironmentVM get_viewmodel() {
    return (EnvironmentVM) _viewmodel$delegate.getValue();
  }
  
  @org.jetbrains.annotations.NotNull()
  public final android.support.v7.widget.RecyclerView getListview() {
    return (RecyclerView) listview$delegate.getValue(this, $$delegatedProperties[0]);
  }
  
  public EnvironmentFragment() {
    super();
    // the view model is created on first use, once a context is available
    _viewmodel$delegate = LazyKt.lazy(new Function0<EnvironmentVM>() {
      @Override
      public EnvironmentVM invoke() {
        Context context = getContext();
        return new EnvironmentVM(context);
      }
    });
  }
  
  @kotlin.Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0006\u0010\u0003\u001a\u00020\u0004\u00a8\u0006\u0005", d2 = {"Lme/belrora/yoc/account/ui/EnvirmentFragment$Companion;", "", "()V", "newInstance", "Lme/belrora/yoc/account/ui/EnvirmentFragment;", "app-compileProdEncryptedReleaseKotlin"})
  public static final class Companion {
    
    @org.jetbrains.annotations.NotNull()
    public final me.belrora.yoc.account.ui.EnvironmentFragment newInstance() {
      return new EnvironmentFragment();
    }
    
    private Companion() {
      super();
    }
  }
}
