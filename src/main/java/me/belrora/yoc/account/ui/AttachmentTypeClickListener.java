package me.belrora.yoc.account.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import me.belrora.yoc.app.model.Services;

final class AttachmentTypeClickListener extends Lambda implements Function1 {
    public static final AttachmentTypeClickListener INSTANCE = new AttachmentTypeClickListener();

    // Stores the clicked position as a type, which starts at 1
    public final void saveAttachmentType(int it) {
        Services.getPreferencesManager().getAppPreferences().putInt2(AttachmentDownloadSettingsFragment.AUTO_DOWNLOAD_ATTACHMENT_KEY, it + 1);
    }

    @Override
    public Object invoke(Object value) {
        this.saveAttachmentType(((Number)value).intValue());
        return Unit.INSTANCE;
    }

    AttachmentTypeClickListener() {
        super(1);
    }
}
