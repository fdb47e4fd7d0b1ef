/*
 * An Init step whose init starts the AttachmentLookup singleton and does not read the application
 * passed in.
 */
package me.belrora.yoc.app.model;

import org.jetbrains.annotations.NotNull;

import me.belrora.yoc.support.logging.AttachmentLookup;

public final class YocMailLoggerServiceIniter implements Init {

    public YocMailLoggerServiceIniter() {

    }

    @Override
    public void init(@NotNull Application context) {
        AttachmentLookup.INSTANCE.start();
    }
}
