/*
 * Exposes cloud-storage document lists as a singleton and hands each request to
 * CloudService.INSTANCE: one list is built from the CloudStorageService instance and the context,
 * the other from the current AccountService account and the context.
 */
package me.belrora.yoc.support.contact;

import android.content.Context;

import com.seldatra.mmn.cloudstorage.service.CloudService;
import com.seldatra.mmn.cloudstorage.service.CloudStorageService;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.support.db.models.Document;

import org.jetbrains.annotations.NotNull;

public final class CloudDocuments {
    /**
     * The private constructor assigns this field, and the static initializer runs that constructor
     * once when the class loads; no other code here creates an instance.
     */
    public static CloudDocuments INSTANCE;

    @NotNull
    public final List<Document> getAvailableClouds(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return CloudService.INSTANCE.getAvaliableClouds(
                CloudStorageService.INSTANCE, context);
    }

    @NotNull
    public final List<Document> getAuthClouds(
            @NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return CloudService.INSTANCE.getAuthClouds(AccountService.getInstance().getAccount(),
                context);
    }

    private CloudDocuments() {
        INSTANCE = this;
    }

    static {
        new CloudDocuments();
    }
}
