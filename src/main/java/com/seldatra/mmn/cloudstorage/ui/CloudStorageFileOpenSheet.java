package com.seldatra.mmn.cloudstorage.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;

import com.seldatra.mmn.R;
import com.seldatra.mmn.cloudstorage.service.Metadata;

import d.q;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import me.belrora.yoc.document.store.DocumentIntents;
import me.belrora.yoc.support.util.CollectionUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@q(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0>\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u000b\n\0\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\"\u0010\n\u001a\n\u0012\u0004\u0012\u00020\u0007\u0018\u00010\u00062\u0006\u0010\u000b\u001a\u00020\f2\b\u0010\r\u001a\u0004\u0018\u00010\u000eH\u0002J*\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u000b\u001a\u00020\f2\u001a\u0010\u0011\u001a\u0016\u0012\u0004\u0012\u00020\u0013\u0012\u0006\u0012\u0004\u0018\u00010\u0007\u0012\u0004\u0012\u00020\u00140\u0012R\u0016\u0010\u0005\u001a\n\u0012\u0004\u0012\u00020\u0007\u0018\u00010\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\b\u0010\t\u00a8\u0006\u0015", e = {"Lcom/seldatra/mmn/cloudstorage/ui/CloudStorageFileOpenSheet;", "", "metadata", "Lcom/seldatra/mmn/cloudstorage/service/Metadata;", "(Lcom/seldatra/mmn/cloudstorage/service/Metadata;)V", "_appList", "", "Landroid/content/pm/ResolveInfo;", "getMetadata", "()Lcom/seldatra/mmn/cloudstorage/service/Metadata;", "_fetchAppList", "context", "Landroid/content/Context;", "intent", "Landroid/content/Intent;", "show", "", "itemSelected", "Lkotlin/Function2;", "Landroid/view/MenuItem;", "", "app-compileProdEncryptedReleaseKotlin"})
public final class CloudStorageFileOpenSheet {
    @NotNull
    private final Metadata metadata;
    private List<? extends ResolveInfo> appList;

    public CloudStorageFileOpenSheet(@NotNull Metadata metadata) {
        this.metadata = metadata;
    }

    @NotNull
    public final Metadata getMetadata() {
        return this.metadata;
    }

    private final List<ResolveInfo> _fetchAppList(Context context, Intent intent) {
        List<ResolveInfo> resolveInfos = null;
        if(intent != null) {
            PackageManager pm = context.getPackageManager();
            if(pm != null) {
                // 65536 = PackageManager.MATCH_DEFAULT_ONLY
                resolveInfos = pm.queryIntentActivities(intent, 65536);
            }
        }

        return resolveInfos;
    }

    public final void show(@NotNull Context context, @NotNull final Function2<? super MenuItem, ? super ResolveInfo, Boolean> itemSelected) {
        Ref.ObjectRef sheetBuilder;
        sheetBuilder = new Ref.ObjectRef();
        sheetBuilder.element = new com.roselism.bottomsheet.c_2.a_2(context, R.style.BottomSheet_DialogStyle);
        String mimeType = DocumentIntents.Companion.getMimeType(this.metadata.getName());
        if(mimeType != null) {
            List<ResolveInfo> apps = this._fetchAppList(context, DocumentIntents.Companion.getOpenIntent(this.metadata.getPath(), mimeType));
            Unit listed = null;
            if(apps != null) {
                this.appList = apps;
                com.roselism.bottomsheet.c_2.a_2 titled = ((com.roselism.bottomsheet.c_2.a_2)sheetBuilder.element).a(((CharSequence)context.getString(R.string.document_select_apps)));
                sheetBuilder.element = titled;
                int index = 0;
                PackageManager pm = context.getPackageManager();
                Iterator iterator = ((Iterable)apps).iterator();
                while(true) {
                    if(!iterator.hasNext()) {
                        break;
                    }

                    Object next = iterator.next();
                    int nextIndex = index + 1;
                    com.roselism.bottomsheet.c_2.a_2 withSheet = ((com.roselism.bottomsheet.c_2.a_2)sheetBuilder.element).a(index, ((ResolveInfo)next).loadIcon(pm), ((ResolveInfo)next).loadLabel(pm));
                    sheetBuilder.element = withSheet;
                    index = nextIndex;
                }

                listed = Unit.INSTANCE;
            }

            if(listed == null) {
                ((com.roselism.bottomsheet.c_2.a_2)sheetBuilder.element).a(((CharSequence)context.getString(R.string.document_can_not_found_apps)));
            }
        }
        else {
            ((com.roselism.bottomsheet.c_2.a_2)sheetBuilder.element).a(((CharSequence)context.getString(R.string.document_can_not_found_apps)));
        }

        ((com.roselism.bottomsheet.c_2.a_2)sheetBuilder.element).a(R.menu.sheet_document_without_delete).a(new MenuItem.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                ResolveInfo info = null;
                if(CollectionUtils.isInRange(item.getItemId(), (CloudStorageFileOpenSheet.getAppList$p(CloudStorageFileOpenSheet.this) == null ? 0 : CloudStorageFileOpenSheet.getAppList$p(CloudStorageFileOpenSheet.this).size()))) {
                    List apps = CloudStorageFileOpenSheet.getAppList$p(CloudStorageFileOpenSheet.this);
                    if(apps != null) {
                        info = (ResolveInfo)apps.get(item.getItemId());
                    }
                }

                return itemSelected.invoke(item, info).booleanValue();
            }
        }).d().show();
    }

    @Nullable
    public static final List getAppList$p(CloudStorageFileOpenSheet $this) {
        return $this.appList;
    }

    public static final void setAppList$p(CloudStorageFileOpenSheet $this, @Nullable List p) {
        $this.appList = p;
    }
}
