package me.belrora.yoc.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jakewharton.rxbinding.widget.RxAdapterView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Metadata;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.support.view.ViewBinder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;

@Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0:\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u00152\u00020\u0001:\u0001\u0015B\u0005\u00a2\u0006\u0002\u0010\u0002J\n\u0010\t\u001a\u0004\u0018\u00010\nH\u0014J\u0012\u0010\u000b\u001a\u00020\f2\b\u0010\r\u001a\u0004\u0018\u00010\u000eH\u0016J(\u0010\u000f\u001a\u0004\u0018\u00010\u00102\b\u0010\u0011\u001a\u0004\u0018\u00010\u00122\b\u0010\u0013\u001a\u0004\u0018\u00010\u00142\b\u0010\r\u001a\u0004\u0018\u00010\u000eH\u0016R\u001a\u0010\u0003\u001a\u00020\u00048BX\u0082\u0004\u00a2\u0006\f\n\u0004\b\u0007\u0010\b\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0016", d2 = {"Lme/belrora/yoc/account/ui/AttachmentDownloadSettingsFragment;", "Lme/belrora/yoc/app/ui/Fragment;", "()V", "_listView", "Landroid/widget/ListView;", "get_listView", "()Landroid/widget/ListView;", "_listView$delegate", "Lkotlin/properties/ReadOnlyProperty;", "getTitle", "", "onActivityCreated", "", "savedInstanceState", "Landroid/os/Bundle;", "onCreateView", "Landroid/view/View;", "inflater", "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "Companion", "app-compileProdEncryptedReleaseKotlin"})
public final class AttachmentDownloadSettingsFragment extends BaseFragment {
    // Property references handed to the view delegate
    private static final KProperty[] PROPERTIES;
    public static final int TYPE_ALL_NETWORKS = 1;
    public static final int TYPE_WIFI_ONLY = 2;
    public static final int TYPE_OFF = 3;
    @NotNull
    public static final String AUTO_DOWNLOAD_ATTACHMENT_KEY = "auto_download_attachment_type";
    private final ReadOnlyProperty listViewDelegate;
    public static final AttachmentDownloadSettingsFragment.Companion COMPANION = new AttachmentDownloadSettingsFragment.Companion(null);

    static {
        PROPERTIES = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AttachmentDownloadSettingsFragment.class), "_listView", "get_listView()Landroid/widget/ListView;"))};
    }

    public AttachmentDownloadSettingsFragment() {
        this.listViewDelegate = ViewBinder.bindView(this, R.id.listView);
    }

    private final ListView onForeground() {
        return (ListView)this.listViewDelegate.getValue(this, PROPERTIES[0]);
    }

    @Override
    @Nullable
    protected String getTitle() {
        return this.getString(R.string.auto_download_attachment);
    }

    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater != null?inflater.inflate(R.layout.fragment_attachment_download_settings, container, false):null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int attachmentDownloadType = Services.getInstance().getPreferences().getInt(AUTO_DOWNLOAD_ATTACHMENT_KEY, TYPE_WIFI_ONLY);
        ArrayList typeList = CollectionsKt.arrayListOf(new String[]{this.getString(R.string.auto_download_attachment_all_networks), this.getString(R.string.auto_download_attachment_only_wifi), this.getString(R.string.dont_download_attachment)});
        ListView listView = this.onForeground();
        List typeNames = (List)typeList;
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        listView.setAdapter((ListAdapter)(new ChoiceListAdapter(typeNames, context)));
        this.onForeground().setChoiceMode(1);
        // Types start at 1, list positions at 0
        this.onForeground().setItemChecked(attachmentDownloadType - 1, true);
        Observable it = RxAdapterView.itemClicks((AdapterView)this.onForeground());
        Intrinsics.checkExpressionValueIsNotNull(it, "RxAdapterView.itemClicks(this)");
        this.subscribe(it, (Function1)AttachmentTypeClickListener.INSTANCE);
    }

    @Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\b\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0006\u0010\t\u001a\u00020\nR\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0006X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0006X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u000b", d2 = {"Lme/belrora/yoc/account/ui/AttachmentDownloadSettingsFragment$Companion;", "", "()V", "AUTO_DOWNLOAD_ATTACHMENT_TYPE", "", "TYPE_ALL_NETWORKS", "", "TYPE_OFF", "TYPE_WIFI_ONLY", "newInstance", "Lme/belrora/yoc/account/ui/AttachmentDownloadSettingsFragment;", "app-compileProdEncryptedReleaseKotlin"})
    public static final class Companion {
        @NotNull
        public final AttachmentDownloadSettingsFragment newInstance() {
            return new AttachmentDownloadSettingsFragment();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
