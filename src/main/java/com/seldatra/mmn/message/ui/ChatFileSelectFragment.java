/*
 * Lets the user pick one file for a chat and returns its id to the hosting activity as a result.
 * The view model fills the list and emits events. onActivityCreated subscribes to each event
 * stream, bound to the fragment lifecycle, and reacts by finishing the activity, toggling the
 * empty view, opening the system picker, starting the cloud browser or showing an auth dialog. A
 * result comes from one of three places: a local selection directly, the cloud browser through
 * onActivityResult, or the system picker, whose URI is first added through the document provider.
 * The view model is built lazily with the fragment's context and is cleared in onDestroy.
 */
package com.seldatra.mmn.message.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.seldatra.mmn.R;
import com.seldatra.mmn.cloudstorage.service.CloudStorageType;
import com.seldatra.mmn.cloudstorage.ui.CloudStorageActivity;
import com.seldatra.mmn.cloudstorage.ui.CloudStorageAuthDialog;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.kotlin.RxlifecycleKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.view.ViewBinder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.functions.Action1;

public final class ChatFileSelectFragment extends BaseFragment {
    /**
     * Static holder whose newInstance is the way callers create this fragment.
     */
    public static final Companion Companion = new Companion(null);
    // Property references used by the delegated view and lazy getters below.
    private static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatFileSelectFragment.class), "listView", "getListView()Landroid/support/v7/widget/RecyclerView;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatFileSelectFragment.class), "cancelView", "getCancelView()Landroid/widget/TextView;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatFileSelectFragment.class), "emptyView", "getEmptyView()Landroid/widget/TextView;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatFileSelectFragment.class), "documentProvider", "getDocumentProvider()Lme/belrora/yoc/document/model/DocumentProvider;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatFileSelectFragment.class), "viewModel", "getViewModel()Lcom/seldatra/mmn/message/ui/ChatFileSelectViewModel;"))};
    private final String TAG = "ChatFileSelectFragment";
    /**
     * These three view delegates are read only from onActivityCreated and its subscribers, which
     * run after onCreateView has inflated the layout.
     */
    private final ReadOnlyProperty listViewDelegate = ViewBinder.bindView(this, R.id.fileListView);
    private final ReadOnlyProperty cancelViewDelegate = ViewBinder.bindView(this, R.id.cancelView);
    private final ReadOnlyProperty emptyViewDelegate = ViewBinder.bindView(this, R.id.emptyView);
    /**
     * Both success paths put one id as a string list under this key. For example, id 42 becomes
     * ["42"].
     */
    private final String EXTRA_SELECTED_FILE_IDS = "selectedFileIds";
    /**
     * The two request codes tell onActivityResult whether the cloud browser or the system picker
     * is returning.
     */
    private final int REQUEST_CODE_FOR_FILE = 3;
    private final int REQUEST_CODE_FOR_SYSTEM_FILE = 10;
    /**
     * Neither delegate computes anything until its getter is first called. After that, every call
     * returns the cached value.
     */
    private final Lazy documentProviderDelegate = LazyKt.lazy(DocumentProviderLoader.INSTANCE);
    private final Lazy viewModelDelegate = LazyKt.lazy((Function0) new ViewModelCreator());

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final ChatFileSelectFragment newInstance() {
            return new ChatFileSelectFragment();
        }
    }

    private final DocumentProvider getDocumentProvider() {
        Lazy lazy = this.documentProviderDelegate;
        KProperty kProperty = $$delegatedProperties[3];
        return (DocumentProvider) lazy.getValue();
    }

    private final RecyclerView getListView() {
        return (RecyclerView) this.listViewDelegate.getValue(this, $$delegatedProperties[0]);
    }

    private final TextView getCancelView() {
        return (TextView) this.cancelViewDelegate.getValue(this, $$delegatedProperties[1]);
    }

    private final TextView getEmptyView() {
        return (TextView) this.emptyViewDelegate.getValue(this, $$delegatedProperties[2]);
    }

    /**
     * The first call runs ViewModelCreator, which needs a non-null context. onActivityCreated is
     * the first caller, so the fragment is attached at that point.
     */
    private final ChatFileSelectViewModel getViewModel() {
        Lazy lazy = this.viewModelDelegate;
        KProperty kProperty = $$delegatedProperties[4];
        return (ChatFileSelectViewModel) lazy.getValue();
    }

    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        if (layoutInflater != null) {
            return layoutInflater.inflate(R.layout.fragment_chat_file_select, viewGroup, false);
        }
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        RecyclerView listView = getListView();
        // The layout manager is set before the view model attaches to the list, so the list can
        // lay out rows as soon as the view model supplies them.
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        getViewModel().attachList(listView);
        // Cancel clicks are mapped to Unit and finish the activity without setting any result.
        Observable map = RxView.clicks(getCancelView()).map(ClickUnitMapper.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(map, "RxView.clicks(this).map { Unit }");
        RxlifecycleKt.bindToLifecycle(map, (LifecycleProvider) this).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onClick((Unit) o);
            }

            public final void onClick(Unit unit) {
                ChatFileSelectFragment.this.getActivity().finish();
            }
        });
        // The loading flag is passed straight to the empty view's visibility.
        RxlifecycleKt.bindToLifecycle(getViewModel().observeLoading(), (LifecycleProvider) this).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onLoadingChanged((Boolean) o);
            }

            public final void onLoadingChanged(Boolean bool) {
                ViewExtensionsKt.setViewVisible(ChatFileSelectFragment.this.getEmptyView(), bool);
            }
        });
        // The view model asks for the system picker, and its result returns under
        // REQUEST_CODE_FOR_SYSTEM_FILE.
        RxlifecycleKt.bindToLifecycle(getViewModel().observeFileChooser(), (LifecycleProvider) this).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onFileRequested((Unit) o);
            }

            public final void onFileRequested(Unit unit) {
                ChatFileSelectFragment.this.showFileChooser();
            }
        });
        RxlifecycleKt.bindToLifecycle(getViewModel().observeSelected(), (LifecycleProvider) this).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onDocumentSelected((Document) o);
            }

            public final void onDocumentSelected(Document document) {
                // A cloud item cannot be returned directly. Its extra string is handed to
                // CloudStorageActivity, and the final result arrives in onActivityResult under
                // REQUEST_CODE_FOR_FILE.
                if (document.isCloudItem()) {
                    AppLog.debug(ChatFileSelectFragment.this.TAG, document.toString());
                    CloudStorageActivity.Companion companion = CloudStorageActivity.Companion;
                    String extra = document.getExtra();
                    Intrinsics.checkExpressionValueIsNotNull(extra, "it.extra");
                    companion.startForResult(ChatFileSelectFragment.this, extra, ChatFileSelectFragment.this.REQUEST_CODE_FOR_FILE);
                    return;
                }
                AppLog.debug(ChatFileSelectFragment.this.TAG, document.toString());
                Intent intent = new Intent();
                // A local document is returned at once as its id wrapped in a one-element list,
                // and the activity finishes.
                intent.putStringArrayListExtra(ChatFileSelectFragment.this.EXTRA_SELECTED_FILE_IDS, CollectionsKt.arrayListOf(new String[]{String.valueOf(document.getId().longValue())}));
                ChatFileSelectFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                ChatFileSelectFragment.this.getActivity().finish();
            }
        });
        RxlifecycleKt.bindToLifecycle(getViewModel().observeCloudSelected(), (LifecycleProvider) this).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onCloudDocument((Document) o);
            }

            public final void onCloudDocument(Document document) {
                // fromValue returns null for an unrecognised cloud type, and then no dialog is
                // shown.
                CloudStorageType type = CloudStorageType.Companion.fromValue(document.getCloudType());
                if (type != null) {
                    CloudStorageAuthDialog.Companion.newInstance(type, (String) null).show(ChatFileSelectFragment.this.getChildFragmentManager(), "auth dialog");
                }
            }
        });
        // This handler shows the same auth dialog as the cloud-selected subscriber, but the view
        // model calls it with the type already resolved. The view model keeps it until clear.
        final class AuthDialogHandler extends Lambda implements Function1 {
            AuthDialogHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                showAuthDialog((CloudStorageType) o);
                return Unit.INSTANCE;
            }

            public final void showAuthDialog(@NotNull CloudStorageType type) {
                Intrinsics.checkParameterIsNotNull(type, "type");
                CloudStorageAuthDialog.Companion.newInstance(type, (String) null).show(ChatFileSelectFragment.this.getChildFragmentManager(), "auth dialog");
            }
        }
        getViewModel().setAuthHandler(new AuthDialogHandler());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // -1 is Android's RESULT_OK. A cancelled or failed result leaves the activity open so the
        // user can choose again.
        if (resultCode == -1) {
            if (requestCode == this.REQUEST_CODE_FOR_FILE) {
                // The cloud browser's result intent is forwarded unchanged, so its extras become
                // this activity's result.
                getActivity().setResult(-1, intent);
                getActivity().finish();
            } else if (requestCode == this.REQUEST_CODE_FOR_SYSTEM_FILE && intent != null) {
                Intent data = intent;
                Number addFromUri = ModuleRegistry.getDocumentModule().getDocumentProvider().addFromUri(data.getData());
                Intent putStringArrayListExtra = new Intent().putStringArrayListExtra(this.EXTRA_SELECTED_FILE_IDS, CollectionsKt.arrayListOf(new String[]{String.valueOf(addFromUri.longValue())}));
                getActivity().setResult(-1, putStringArrayListExtra);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view model's subscriptions and the auth handler when the fragment is
        // destroyed.
        getViewModel().clear();
    }

    // Lets the user pick any openable file through the system file picker.
    private final void showFileChooser() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("*/*");
        intent.addCategory("android.intent.category.OPENABLE");
        try {
            startActivityForResult(intent, this.REQUEST_CODE_FOR_SYSTEM_FILE);
        } catch (ActivityNotFoundException e) {
            UiUtils.toast(getContext(), getString(R.string.notice_install_system_file_manager));
        }
    }

    /**
     * Builds the view model from the fragment's context and the lazily loaded provider. The
     * not-null check throws if the fragment is not attached when the view model is first read.
     */
    final class ViewModelCreator extends Lambda implements Function0 {
        ViewModelCreator() {
            super(0);
        }

        @Override
        public final ChatFileSelectViewModel invoke() {
            Context context = ChatFileSelectFragment.this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            DocumentProvider documentProvider = ChatFileSelectFragment.this.getDocumentProvider();
            Intrinsics.checkExpressionValueIsNotNull(documentProvider, "documentProvider");
            return new ChatFileSelectViewModel(context, documentProvider);
        }
    }
}
