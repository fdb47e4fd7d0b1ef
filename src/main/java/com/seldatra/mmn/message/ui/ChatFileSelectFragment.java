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

import com.c.a.c.RxView;
import com.seldatra.mmn.R;
import com.seldatra.mmn.cloudstorage.service.CloudStorageType;
import com.seldatra.mmn.cloudstorage.ui.CloudStorageActivity;
import com.seldatra.mmn.cloudstorage.ui.CloudStorageAuthDialog;

import d.Lazy;
import d.LazyKt;
import d.Unit;
import d.b.CollectionsKt;
import d.g.b.Intrinsics;
import d.g.b.Reflection;

import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.view.ViewBinder;

import rx.Observable;
import rx.functions.Action1;

@d.Metadata(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0b\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\b\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\t\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\u0018\0 42\u00020\u0001:\u00014B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010#\u001a\u00020$2\b\u0010%\u001a\u0004\u0018\u00010&H\u0016J\"\u0010'\u001a\u00020$2\u0006\u0010(\u001a\u00020\u00062\u0006\u0010)\u001a\u00020\u00062\b\u0010*\u001a\u0004\u0018\u00010+H\u0016J(\u0010,\u001a\u0004\u0018\u00010-2\b\u0010.\u001a\u0004\u0018\u00010/2\b\u00100\u001a\u0004\u0018\u0001012\b\u0010%\u001a\u0004\u0018\u00010&H\u0016J\b\u00102\u001a\u00020$H\u0016J\b\u00103\u001a\u00020$H\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0006X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0004X\u0082D\u00a2\u0006\u0002\n\0R\u001a\u0010\t\u001a\u00020\n8BX\u0082\u0004\u00a2\u0006\f\n\u0004\b\r\u0010\u000e\u001a\u0004\b\u000b\u0010\fR\"\u0010\u000f\u001a\n \u0011*\u0004\u0018\u00010\u00100\u00108BX\u0082\u0004\u00a2\u0006\f\n\u0004\b\u0014\u0010\u0015\u001a\u0004\b\u0012\u0010\u0013R\u001a\u0010\u0016\u001a\u00020\n8BX\u0082\u0004\u00a2\u0006\f\n\u0004\b\u0018\u0010\u000e\u001a\u0004\b\u0017\u0010\fR\u001a\u0010\u0019\u001a\u00020\u001a8BX\u0082\u0004\u00a2\u0006\f\n\u0004\b\u001d\u0010\u000e\u001a\u0004\b\u001b\u0010\u001cR\u001a\u0010\u001e\u001a\u00020\u001f8BX\u0082\u0004\u00a2\u0006\f\n\u0004\b\"\u0010\u0015\u001a\u0004\b \u0010!\u00a8\u00065", e = {"Lcom/seldatra/mmn/message/ui/ChatFileSelectFragment;", "Lme/belrora/yoc/app/ui/Fragment;", "()V", "EXTRA_SELECTED_FILE_IDS", "", "REQUEST_CODE_FOR_FILE", "", "REQUEST_CODE_FOR_SYSTEM_FILE", "TAG", "cancelView", "Landroid/widget/TextView;", "getCancelView", "()Landroid/widget/TextView;", "cancelView$delegate", "Lkotlin/properties/ReadOnlyProperty;", "documentProvider", "Lme/belrora/yoc/document/model/DocumentProvider;", "kotlin.jvm.PlatformType", "getDocumentProvider", "()Lme/belrora/yoc/document/model/DocumentProvider;", "documentProvider$delegate", "Lkotlin/Lazy;", "emptyView", "getEmptyView", "emptyView$delegate", "listView", "Landroid/support/v7/widget/RecyclerView;", "getListView", "()Landroid/support/v7/widget/RecyclerView;", "listView$delegate", "viewModel", "Lcom/seldatra/mmn/message/ui/ChatFileSelectViewModel;", "getViewModel", "()Lcom/seldatra/mmn/message/ui/ChatFileSelectViewModel;", "viewModel$delegate", "onActivityCreated", "", "savedInstanceState", "Landroid/os/Bundle;", "onActivityResult", "requestCode", "resultCode", "data", "Landroid/content/Intent;", "onCreateView", "Landroid/view/View;", "inflater", "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "onDestroy", "showFileChooser", "Companion", "app-compileProdEncryptedReleaseKotlin"})
public final class ChatFileSelectFragment extends BaseFragment {
    public static final Companion Companion = new Companion(null);
    // Property references used by the delegated view and lazy getters below.
    private static final d.j.KProperty[] $$delegatedProperties = {(d.j.KProperty) Reflection.a(new d.g.b.PropertyReference1Impl(Reflection.b(ChatFileSelectFragment.class), "listView", "getListView()Landroid/support/v7/widget/RecyclerView;")), (d.j.KProperty) Reflection.a(new d.g.b.PropertyReference1Impl(Reflection.b(ChatFileSelectFragment.class), "cancelView", "getCancelView()Landroid/widget/TextView;")), (d.j.KProperty) Reflection.a(new d.g.b.PropertyReference1Impl(Reflection.b(ChatFileSelectFragment.class), "emptyView", "getEmptyView()Landroid/widget/TextView;")), (d.j.KProperty) Reflection.a(new d.g.b.PropertyReference1Impl(Reflection.b(ChatFileSelectFragment.class), "documentProvider", "getDocumentProvider()Lme/belrora/yoc/document/model/DocumentProvider;")), (d.j.KProperty) Reflection.a(new d.g.b.PropertyReference1Impl(Reflection.b(ChatFileSelectFragment.class), "viewModel", "getViewModel()Lcom/seldatra/mmn/message/ui/ChatFileSelectViewModel;"))};
    private final String TAG = "ChatFileSelectFragment";
    private final d.h.ReadOnlyProperty listViewDelegate = ViewBinder.bindView(this, R.id.fileListView);
    private final d.h.ReadOnlyProperty cancelViewDelegate = ViewBinder.bindView(this, R.id.cancelView);
    private final d.h.ReadOnlyProperty emptyViewDelegate = ViewBinder.bindView(this, R.id.emptyView);
    private final String EXTRA_SELECTED_FILE_IDS = "selectedFileIds";
    private final int REQUEST_CODE_FOR_FILE = 3;
    private final int REQUEST_CODE_FOR_SYSTEM_FILE = 10;
    private final Lazy documentProviderDelegate = LazyKt.a(DocumentProviderLoader.INSTANCE);
    private final Lazy viewModelDelegate = LazyKt.a((d.g.a.Function0) new ViewModelCreator());

    @d.Metadata(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0006\u0010\u0003\u001a\u00020\u0004\u00a8\u0006\u0005", e = {"Lcom/seldatra/mmn/message/ui/ChatFileSelectFragment$Companion;", "", "()V", "newInstance", "Lcom/seldatra/mmn/message/ui/ChatFileSelectFragment;", "app-compileProdEncryptedReleaseKotlin"})
    public static final class Companion {
        private Companion() {
        }

        public Companion(d.g.b.DefaultConstructorMarker marker) {
            this();
        }

        @org.a.a.NotNull
        public final ChatFileSelectFragment newInstance() {
            return new ChatFileSelectFragment();
        }
    }

    private final DocumentProvider getDocumentProvider() {
        Lazy lazy = this.documentProviderDelegate;
        d.j.KProperty kProperty = $$delegatedProperties[3];
        return (DocumentProvider) lazy.b();
    }

    private final RecyclerView getListView() {
        return (RecyclerView) this.listViewDelegate.a(this, $$delegatedProperties[0]);
    }

    private final TextView getCancelView() {
        return (TextView) this.cancelViewDelegate.a(this, $$delegatedProperties[1]);
    }

    private final TextView getEmptyView() {
        return (TextView) this.emptyViewDelegate.a(this, $$delegatedProperties[2]);
    }

    private final ChatFileSelectViewModel getViewModel() {
        Lazy lazy = this.viewModelDelegate;
        d.j.KProperty kProperty = $$delegatedProperties[4];
        return (ChatFileSelectViewModel) lazy.b();
    }

    @Override
    @org.a.a.Nullable
    public View onCreateView(@org.a.a.Nullable LayoutInflater layoutInflater, @org.a.a.Nullable ViewGroup viewGroup, @org.a.a.Nullable Bundle bundle) {
        if (layoutInflater != null) {
            return layoutInflater.inflate(R.layout.fragment_chat_file_select, viewGroup, false);
        }
        return null;
    }

    @Override
    public void onActivityCreated(@org.a.a.Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        RecyclerView listView = getListView();
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        getViewModel().attachList(listView);
        Observable map = RxView.d(getCancelView()).map(ClickUnitMapper.INSTANCE);
        Intrinsics.b(map, "RxView.clicks(this).map { Unit }");
        com.f.a.c.b_2.a(map, (com.f.a.b_2) this).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onClick((Unit) o);
            }

            public final void onClick(Unit unit) {
                ChatFileSelectFragment.this.getActivity().finish();
            }
        });
        com.f.a.c.b_2.a(getViewModel().observeLoading(), (com.f.a.b_2) this).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onLoadingChanged((Boolean) o);
            }

            public final void onLoadingChanged(Boolean bool) {
                ViewExtensionsKt.setVisible(ChatFileSelectFragment.this.getEmptyView(), bool);
            }
        });
        com.f.a.c.b_2.a(getViewModel().observeFileChooser(), (com.f.a.b_2) this).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onFileRequested((Unit) o);
            }

            public final void onFileRequested(Unit unit) {
                ChatFileSelectFragment.this.showFileChooser();
            }
        });
        com.f.a.c.b_2.a(getViewModel().observeSelected(), (com.f.a.b_2) this).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onDocumentSelected((Document) o);
            }

            public final void onDocumentSelected(Document document) {
                if (document.isCloudItem()) {
                    AppLog.debug(ChatFileSelectFragment.this.TAG, document.toString());
                    CloudStorageActivity.Companion companion = CloudStorageActivity.Companion;
                    String extra = document.getExtra();
                    Intrinsics.b(extra, "it.extra");
                    companion.startForResult(ChatFileSelectFragment.this, extra, ChatFileSelectFragment.this.REQUEST_CODE_FOR_FILE);
                    return;
                }
                AppLog.debug(ChatFileSelectFragment.this.TAG, document.toString());
                Intent intent = new Intent();
                intent.putStringArrayListExtra(ChatFileSelectFragment.this.EXTRA_SELECTED_FILE_IDS, CollectionsKt.d(new String[]{String.valueOf(document.getId().longValue())}));
                ChatFileSelectFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                ChatFileSelectFragment.this.getActivity().finish();
            }
        });
        com.f.a.c.b_2.a(getViewModel().observeCloudSelected(), (com.f.a.b_2) this).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onCloudDocument((Document) o);
            }

            public final void onCloudDocument(Document document) {
                CloudStorageType type = CloudStorageType.Companion.fromValue(document.getCloudType());
                if (type != null) {
                    CloudStorageAuthDialog.Companion.newInstance(type, (String) null).show(ChatFileSelectFragment.this.getChildFragmentManager(), "auth dialog");
                }
            }
        });
        @d.Metadata(a = 3, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", e = {"<anonymous>", "", "type", "Lcom/seldatra/mmn/cloudstorage/service/CloudStorageType;", "invoke"})
        final class AuthDialogHandler extends d.g.b.Lambda implements d.g.a.Function1 {
            AuthDialogHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                showAuthDialog((CloudStorageType) o);
                return Unit.a;
            }

            public final void showAuthDialog(@org.a.a.NotNull CloudStorageType type) {
                Intrinsics.f(type, "type");
                CloudStorageAuthDialog.Companion.newInstance(type, (String) null).show(ChatFileSelectFragment.this.getChildFragmentManager(), "auth dialog");
            }
        }
        getViewModel().setAuthHandler(new AuthDialogHandler());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @org.a.a.Nullable Intent intent) {
        if (resultCode == -1) {
            if (requestCode == this.REQUEST_CODE_FOR_FILE) {
                getActivity().setResult(-1, intent);
                getActivity().finish();
            } else if (requestCode == this.REQUEST_CODE_FOR_SYSTEM_FILE && intent != null) {
                Intent data = intent;
                Number addFromUri = ModuleRegistry.getDocumentModule().getDocumentProvider().addFromUri(data.getData());
                Intent putStringArrayListExtra = new Intent().putStringArrayListExtra(this.EXTRA_SELECTED_FILE_IDS, CollectionsKt.d(new String[]{String.valueOf(addFromUri.longValue())}));
                getActivity().setResult(-1, putStringArrayListExtra);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    @d.Metadata(a = 3, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\b\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", e = {"<anonymous>", "Lcom/seldatra/mmn/message/ui/ChatFileSelectViewModel;", "invoke"})
    final class ViewModelCreator extends d.g.b.Lambda implements d.g.a.Function0 {
        ViewModelCreator() {
            super(0);
        }

        @Override
        public final ChatFileSelectViewModel invoke() {
            Context context = ChatFileSelectFragment.this.getContext();
            Intrinsics.b(context, "context");
            DocumentProvider documentProvider = ChatFileSelectFragment.this.getDocumentProvider();
            Intrinsics.b(documentProvider, "documentProvider");
            return new ChatFileSelectViewModel(context, documentProvider);
        }
    }
}
