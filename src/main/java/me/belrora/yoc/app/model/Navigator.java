package me.belrora.yoc.app.model;

import android.content.Context;

import java.util.List;

import me.belrora.yoc.message.write.recipient.RecipientManager;
import me.belrora.yoc.support.db.models.Contact;

/**
 * Opens screens of other modules through chained builders, e.g.
 * {@code Navigator.getInstance().mail().writer(context).receivers(contacts).start(0)}.
 */
public final class Navigator {
    private static final Navigator instance = new Navigator();

    public static Navigator getInstance() {
        return instance;
    }

    public Mail mail() {
        return new Mail();
    }

    public static final class Mail {

        /** The e-mail composer, built by the message module's recipient manager. */
        public Writer writer(Context context) {
            return new Writer(ModuleRegistry.getMessageModule().getAttachmentWriter().newBuilder(context));
        }
    }

    public static final class Writer {
        private final RecipientManager.ComposeBuilder builder;

        Writer(RecipientManager.ComposeBuilder builder) {
            this.builder = builder;
        }

        public Writer receivers(List<Contact> contacts) {
            builder.setRecipients(contacts);
            return this;
        }

        /** topic is handed to the composer screen unchanged. */
        public void start(int topic) {
            builder.send(topic);
        }
    }
}
