/*
 * Shows the reset and delete options for one account source, chosen by an "id" string in the
 * fragment arguments. The factory stores that id, and a lazy delegate looks up the matching Source
 * in AccountService the first time it is read, so arguments must be set before any getter runs.
 * Clicks on the reset row open the cloud-storage auth dialog. Clicks on the delete row go through
 * a confirm dialog and then remove the source; a loading indicator shows while removal runs, and
 * the activity closes on success.
 */
package me.belrora.yoc.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.rx.ObserveOf;
import me.belrora.yoc.support.util.rx.RxObserveKt;
import me.belrora.yoc.support.view.ViewBinder;
import me.belrora.yoc.support.view.dialog.ConfirmDialogs;

import com.jakewharton.rxbinding.view.RxView;
import com.seldatra.mmn.cloudstorage.service.CloudStorageType;
import com.seldatra.mmn.cloudstorage.ui.CloudStorageAuthDialog;

import rx.Observable;

public final class ResetFragments extends BaseFragment {
    /**
     * Each view delegate resolves its view by id from the fragment's layout when its getter is
     * called, so getters only work once the view has been created.
     */
    private final ReadOnlyProperty labelDelegate = ViewBinder.bindView(this, R.id.label);
    private final ReadOnlyProperty resetItemDelegate = ViewBinder.bindView(this, R.id.reset_layout);
    private final ReadOnlyProperty deleteItemDelegate = ViewBinder.bindView(this, R.id.delete_layout);
    private final Lazy sourceDelegate;
    /**
     * The getters pass these property references by index: 0 for the label, 1 for the reset row, 2
     * for the delete row and 3 for the source. Reordering this array without changing the getters
     * would hand each delegate the wrong property.
     */
    private static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ResetFragments.class), "label", "getLabel()Landroid/widget/TextView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ResetFragments.class), "_resetItem", "get_resetItem()Landroid/widget/LinearLayout;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ResetFragments.class), "_deleteItem", "get_deleteItem()Landroid/widget/LinearLayout;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ResetFragments.class), "_source", "get_source()Lme/belrora/yoc/account/model/Source;"))};
    /**
     * The factory's constructor is private, so this instance is the only way to build fragments
     * through newInstance.
     */
    public static final ResetFragments.ResetFragmentFactory factory = new ResetFragmentFactory();
    public static final class ResetFragmentFactory {
        
        /**
         * The id is stored under the key "id", which is the same key the lazy source lookup reads
         * back.
         */
        public final ResetFragments newInstance(java.lang.String sourceId) {
            ResetFragments fragment = new ResetFragments();
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("id", sourceId);
            fragment.setArguments(bundle);
            return fragment;
        }
        
        private ResetFragmentFactory() {
            super();
        }
    }
    
    public ResetFragments() {
        super();
        // The lookup runs once, on the first getSource call, and the result is cached. A fragment
        // built without arguments would fail here when getArguments returns null.
        sourceDelegate = LazyKt.lazy(() -> {
            String id = getArguments().getString("id");
            return AccountService.getInstance().getSourceById(id);
        });
    }
    
    private final android.widget.TextView getLabel() {
        return (TextView) labelDelegate.getValue(this, delegatedProperties[0]);
    }
    
    private final android.widget.LinearLayout getResetItem() {
        return (LinearLayout) resetItemDelegate.getValue(this, delegatedProperties[1]);
    }
    
    private final android.widget.LinearLayout getDeleteItem() {
        return (LinearLayout) deleteItemDelegate.getValue(this, delegatedProperties[2]);
    }
    
    private final me.belrora.yoc.account.model.Source getSource() {
        return (Source) sourceDelegate.getValue();
    }
    
    @java.lang.Override()
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the first read of the source, so it is where the AccountService lookup actually
        // happens.
        getLabel().setText(getSource().auth.name);
        // Re-authorisation is only offered while the source is no longer valid
        getResetItem().setVisibility(getSource().isValid() ? View.GONE : View.VISIBLE);
        // Each click is mapped to Unit so the handler sees one plain event type.
        Observable<Unit> resetClicks = RxView.clicks(getResetItem()).map(v -> Unit.INSTANCE);
        bindSubscribe(resetClicks, it -> {
            gotoAuth();
            return Unit.INSTANCE;
        }, error -> {
            // Stream errors are logged under the "crash" tag with only the exception message.
            AppLog.error("crash", error.getMessage());
            return Unit.INSTANCE;
        });
        Observable<Unit> deleteClicks = RxView.clicks(getDeleteItem()).map(v -> Unit.INSTANCE);
        // Each delete click asks for confirmation before the source is removed
        RxObserveKt.bindTo(com.trello.rxlifecycle.kotlin.RxlifecycleKt.bindToLifecycle(deleteClicks, (com.trello.rxlifecycle.LifecycleProvider) this).flatMap(it -> ConfirmDialogs.showConfirm(getActivity(), getString(R.string.delete_account_hint), R.string.delete, R.string.cancel)), (ObserveOf<Boolean> receiver) -> {
            receiver.defineNext((Boolean confirm) -> {
                // A false answer, such as cancel, leaves the source in place and the screen open.
                if (confirm) {
                    removeSource(getSource());
                }
                return Unit.INSTANCE;
            });
            receiver.defineError((Throwable error) -> {
                AppLog.error("crash", error.getMessage());
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }
    
    private final void removeSource(final me.belrora.yoc.account.model.Source source) {
        // The loading indicator turns on at subscribe time. It turns off on both success and
        // error, because doOnTerminate runs for either outcome.
        RxObserveKt.bindTo(AccountService.getInstance().removeSource$(source)
                .doOnSubscribe(() -> UiUtils.setLoadingVisible(getActivity(), true))
                .doOnTerminate(() -> UiUtils.setLoadingVisible(getActivity(), false)), (ObserveOf<Boolean> receiver) -> {
            receiver.defineNext((Boolean it) -> {
                // Any emitted value counts as success and closes the hosting activity, whatever
                // the Boolean's value.
                getActivity().finish();
                return Unit.INSTANCE;
            });
            receiver.defineError((Throwable it) -> {
                UiUtils.toast(getContext(), R.string.an_unknow_error_occurred);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }
    
    @java.lang.Override()
    public void onResume() {
        super.onResume();
    }
    
    @java.lang.Override()
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // A null inflater yields no view, which would leave the bound views unresolvable.
        return inflater != null ? inflater.inflate(R.layout.fragment_account_reset, container, false) : null;
    }
    
    @java.lang.Override()
    protected java.lang.String getTitle() {
        // The title comes from the name resource of the storage type derived from the source's
        // dataType.
        CloudStorageType type = CloudStorageType.Companion.fromDataType(getSource().dataType);
        return getString(type.getNameRes());
    }
    
    private final void gotoAuth() {
        CloudStorageType type = CloudStorageType.Companion.fromDataType(getSource().dataType);
        // A dataType that maps to no storage type throws here, inside the reset click handler.
        if (type == null) {
            throw new RuntimeException("type is not set");
        }
        // The dialog is given the storage type and the source id and is attached to the child
        // fragment manager.
        CloudStorageAuthDialog.Companion.newInstance(type, getSource().id).show(getChildFragmentManager(), "auth dialog");
    }
}
