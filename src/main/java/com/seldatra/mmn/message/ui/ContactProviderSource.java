package com.seldatra.mmn.message.ui;

import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.contact.core.ContactProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ContactProviderSource extends Lambda implements Function0 {
    public static final ContactProviderSource instance = new ContactProviderSource();

    public final ContactProvider invoke() {
        return ModuleRegistry.getContactModule().getContactProvider();
    }

    ContactProviderSource() {
        super(0);
    }
}
