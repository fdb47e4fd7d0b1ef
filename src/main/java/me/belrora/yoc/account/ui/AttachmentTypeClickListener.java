package me.belrora.yoc.account.ui;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import me.belrora.yoc.app.model.Services;

@Metadata(k = 3, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", d2 = {"<anonymous>", "", "it", "", "invoke"})
final class AttachmentTypeClickListener extends Lambda implements Function1 {
    public static final AttachmentTypeClickListener INSTANCE = new AttachmentTypeClickListener();

    // Stores the clicked position as a type, which starts at 1
    public final void saveAttachmentType(int it) {
        Services.getInstance().getPreferences().putInt(AttachmentDownloadSettingsFragment.AUTO_DOWNLOAD_ATTACHMENT_KEY, it + 1);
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
