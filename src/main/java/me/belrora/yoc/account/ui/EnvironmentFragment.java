/*
 * Shows a vertical list of environments in a RecyclerView that an EnvironmentVM drives. ViewBinder
 * binds the RecyclerView by view id, and the view model is built lazily from the fragment's
 * context. onCreateView inflates the layout first. Only later, in onActivityCreated, does the list
 * get a LinearLayoutManager and get handed to the view model. Instances come from
 * Companion.newInstance.
 */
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

public final class EnvironmentFragment extends me.belrora.yoc.app.ui.BaseFragment {
  /**
   * Looks up the view with id environmentRecyclerView when it is read, so getListview works only
   * after the layout has been inflated.
   */
  @org.jetbrains.annotations.NotNull()
  private final kotlin.properties.ReadOnlyProperty listview$delegate = me.belrora.yoc.support.view.ViewBinder.bind(this, R.id.environmentRecyclerView);
  private final kotlin.Lazy _viewmodel$delegate;
  /**
   * Property metadata passed to the view delegate; index 0 is listview and must stay in step with
   * getListview.
   */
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
    // Fails fast with a Kotlin NullPointerException instead of returning no view when the inflater
    // is missing.
    if (inflater == null) {
      Intrinsics.throwNpe();
    }
    return inflater.inflate(R.layout.fragment_envirment, container, false);
  }
  
  @java.lang.Override()
  public void onActivityCreated(@org.jetbrains.annotations.Nullable()
  android.os.Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // A RecyclerView lays out nothing without a layout manager; this one stacks rows vertically.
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
        // The context read here is the one present at the first get_viewmodel call, and the lazy
        // value keeps that view model for the fragment's lifetime.
        Context context = getContext();
        return new EnvironmentVM(context);
      }
    });
  }
  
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
