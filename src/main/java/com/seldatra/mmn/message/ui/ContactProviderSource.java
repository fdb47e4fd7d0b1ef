package com.seldatra.mmn.message.ui;

import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.contact.core.ContactProvider;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata(k = 3, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\n\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\n \u0002*\u0004\u0018\u00010\u00010\u0001H\n\u00a2\u0006\u0002\b\u0003", d2 = {"<anonymous>", "Lme/belrora/yoc/contact/model/ContactProvider;", "kotlin.jvm.PlatformType", "invoke"})
final class ContactProviderSource extends Lambda implements Function0 {
    public static final ContactProviderSource instance = new ContactProviderSource();

    public final ContactProvider invoke() {
        return ModuleRegistry.getContactModule().getContactProvider();
    }

    ContactProviderSource() {
        super(0);
    }
}
