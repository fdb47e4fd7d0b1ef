/*
 * Builds and shows a bottom sheet that lists the activities able to open a stored file, followed
 * by the actions from a menu resource. show derives a MIME type from the metadata's name and
 * builds an open intent for its path. It then queries the package manager and adds one sheet row
 * per matching app, using the app's list index as the row id. The resolved list is kept in appList
 * so the click listener can map a chosen id back to its ResolveInfo. Ids that fall outside that
 * list reach the callback with a null ResolveInfo, and the callback's boolean becomes the click
 * result.
 */
package com.seldatra.mmn.cloudstorage.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;

import com.cocosw.bottomsheet.BottomSheet;
import com.seldatra.mmn.R;
import com.seldatra.mmn.cloudstorage.service.Metadata;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import me.belrora.yoc.document.store.DocumentIntents;
import me.belrora.yoc.support.util.CollectionUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloudStorageFileOpenSheet {
    @NotNull
    private final Metadata metadata;
    /**
     * Apps resolved by the latest show call that got a non-null list; the click listener reads it
     * to turn an item id into a ResolveInfo.
     */
    private List<? extends ResolveInfo> appList;

    public CloudStorageFileOpenSheet(@NotNull Metadata metadata) {
        this.metadata = metadata;
    }

    @NotNull
    public final Metadata getMetadata() {
        return this.metadata;
    }

    /**
     * Returns null when the intent or the package manager is null; otherwise returns the matching
     * activities, which may be an empty list.
     */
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
        // The builder lives in a Ref so the anonymous listener code and each chained call share
        // one slot, and every returned builder is stored back.
        Ref.ObjectRef sheetBuilder;
        sheetBuilder = new Ref.ObjectRef();
        sheetBuilder.element = new BottomSheet.Builder(context, R.style.BottomSheet_DialogStyle);
        // A null MIME type skips the intent query, so the sheet shows only the not-found title and
        // the menu resource.
        String mimeType = DocumentIntents.Companion.getMimeType(this.metadata.getName());
        if(mimeType != null) {
            List<ResolveInfo> apps = this._fetchAppList(context, DocumentIntents.Companion.getOpenIntent(this.metadata.getPath(), mimeType));
            Unit listed = null;
            if(apps != null) {
                // Stored so that row ids, which are list positions, can later be resolved by the
                // click listener.
                this.appList = apps;
                BottomSheet.Builder titled = ((BottomSheet.Builder)sheetBuilder.element).title(((CharSequence)context.getString(R.string.document_select_apps)));
                sheetBuilder.element = titled;
                // Ids start at 0 and follow list order, so the third app gets id 2 and apps.get(2)
                // returns it again on click.
                int index = 0;
                PackageManager pm = context.getPackageManager();
                Iterator iterator = ((Iterable)apps).iterator();
                while(true) {
                    if(!iterator.hasNext()) {
                        break;
                    }

                    Object next = iterator.next();
                    int nextIndex = index + 1;
                    BottomSheet.Builder withSheet = ((BottomSheet.Builder)sheetBuilder.element).sheet(index, ((ResolveInfo)next).loadIcon(pm), ((ResolveInfo)next).loadLabel(pm));
                    sheetBuilder.element = withSheet;
                    index = nextIndex;
                }

                listed = Unit.INSTANCE;
            }

            // listed stays null only when apps is null; an empty non-null list still gets the
            // select-apps title, just with no app rows.
            if(listed == null) {
                ((BottomSheet.Builder)sheetBuilder.element).title(((CharSequence)context.getString(R.string.document_can_not_found_apps)));
            }
        }
        else {
            ((BottomSheet.Builder)sheetBuilder.element).title(((CharSequence)context.getString(R.string.document_can_not_found_apps)));
        }

        ((BottomSheet.Builder)sheetBuilder.element).sheet(R.menu.sheet_document_without_delete).listener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                ResolveInfo info = null;
                // The item id is checked against the stored list's size (0 when the list is null)
                // before get, so menu-resource items outside that range pass null.
                if(CollectionUtils.isInRange(item.getItemId(), (CloudStorageFileOpenSheet.getAppList$p(CloudStorageFileOpenSheet.this) == null ? 0 : CloudStorageFileOpenSheet.getAppList$p(CloudStorageFileOpenSheet.this).size()))) {
                    List apps = CloudStorageFileOpenSheet.getAppList$p(CloudStorageFileOpenSheet.this);
                    if(apps != null) {
                        info = (ResolveInfo)apps.get(item.getItemId());
                    }
                }

                return itemSelected.invoke(item, info).booleanValue();
            }
        }).build().show();
    }

    /**
     * Static accessor that lets the anonymous listener read appList.
     */
    @Nullable
    public static final List getAppList$p(CloudStorageFileOpenSheet $this) {
        return $this.appList;
    }

    public static final void setAppList$p(CloudStorageFileOpenSheet $this, @Nullable List p) {
        $this.appList = p;
    }
}
