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

    private final ListView getListView() {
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
        int attachmentDownloadType = Services.getPreferencesManager().getAppPreferences().getInt3(AUTO_DOWNLOAD_ATTACHMENT_KEY, TYPE_WIFI_ONLY);
        ArrayList typeList = CollectionsKt.arrayListOf(new String[]{this.getString(R.string.auto_download_attachment_all_networks), this.getString(R.string.auto_download_attachment_only_wifi), this.getString(R.string.dont_download_attachment)});
        ListView listView = this.getListView();
        List typeNames = (List)typeList;
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        listView.setAdapter((ListAdapter)(new ChoiceListAdapter(typeNames, context)));
        this.getListView().setChoiceMode(1);
        // Types start at 1, list positions at 0
        this.getListView().setItemChecked(attachmentDownloadType - 1, true);
        Observable it = RxAdapterView.itemClicks((AdapterView)this.getListView());
        Intrinsics.checkExpressionValueIsNotNull(it, "RxAdapterView.itemClicks(this)");
        this.bindSubscribe(it, (Function1)AttachmentTypeClickListener.INSTANCE);
    }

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
