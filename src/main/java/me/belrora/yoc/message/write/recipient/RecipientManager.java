/*
 * Forwards avatar-URL and source-id lookups to the server SDK and the account module, and creates
 * ComposeBuilder instances bound to a Context. A ComposeBuilder collects subject, body, recipient
 * emails, group ids, contact ids, cc, bcc and signature through chained setters. Its send passes
 * all of them, with an int, to NewEmailMessageActivity.start. Setters may be called in any order
 * before send, and a later call to the same setter replaces the earlier value.
 */
package me.belrora.yoc.message.write.recipient;

import android.content.Context;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.message.write.NewEmailMessageActivity;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.serversdk.ServerSdk;

public class RecipientManager {

    private ServerSdk serverSdk;
    private DaoSession contactStore;

    public RecipientManager(ServerSdk serverSdk, DaoSession contactStore) {
        this.serverSdk = serverSdk;
        this.contactStore = contactStore;
    }

    /**
     * The limit of 100 is fixed here. What it means depends on ServerSdk.getAvatarUrl.
     */
    public String truncateSnippet(String more) {
        return serverSdk.getAvatarUrl(more, 100);
    }

    /**
     * Asks the account module, fetched from ModuleRegistry on each call, for the source id that
     * belongs to the given email address.
     */
    public String resolveName(String source) {
        return ModuleRegistry.getAccountModule().getSourceIdByEmail(source);
    }

    public ComposeBuilder newBuilder(Context context) {
        return new ComposeBuilder(context);
    }

    /**
     * Orders Contact objects by weight, largest first. It is a raw Comparator, so passing anything
     * other than a Contact throws ClassCastException at the cast.
     */
    private class ContactTimeComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareTime((Contact) o1, (Contact) o2);
        }

        /**
         * A null weight counts as 0. Example: weights 5 and 3 give -1, so 5 sorts ahead; weights
         * null and 0 count as equal and give 0.
         */
        public int compareTime(Contact left, Contact right) {
            long t1 = left.getWeight() == null ?
                    0 : left.getWeight();
            long t2 = right.getWeight() == null ?
                    0 : right.getWeight();

            if (t1 == t2) {
                return 0;
            }

            return t1 > t2 ? -1 : 1;
        }
    }

    /**
     * Every field starts as an empty string or an empty list, so calling send with no setter
     * passes empty values rather than nulls.
     */
    public class ComposeBuilder {

        private Context context;
        private String subject = "";
        private String body = "";
        private ArrayList<String> recipientEmails = new ArrayList();
        private ArrayList<Long> contactIds = new ArrayList();
        private ArrayList<Long> groupIds = new ArrayList();
        private String cc = "";
        private String bcc = "";
        private String signature = "";

        public ComposeBuilder(Context context) {
            this.context = context;
        }

        public ComposeBuilder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public ComposeBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * Copies the given ids into the builder's own list and replaces the earlier ones, so later
         * edits to the caller's list do not reach the builder.
         */
        public ComposeBuilder setContactIds(List<Long> contactIds) {
            this.contactIds.clear();
            this.contactIds.addAll(contactIds);
            return this;
        }

        public ComposeBuilder setGroupIds(List<Long> groupIds) {
            this.groupIds.clear();
            this.groupIds.addAll(groupIds);
            return this;
        }

        /**
         * Replaces all group ids with the id of the single given Document.
         */
        public ComposeBuilder setGroupId(Document message) {
            this.groupIds.clear();
            this.groupIds.add(message.getId());
            return this;
        }

        public ComposeBuilder setContactId(Document contact) {
            this.contactIds.clear();
            this.contactIds.add(contact.getId());
            return this;
        }

        /**
         * Clears the current list in place, then adds each contact's email in list order;
         * duplicate emails are kept.
         */
        public ComposeBuilder setRecipients(List<Contact> target) {
            if (recipientEmails == null) {
                recipientEmails = new ArrayList<>();
            }
            recipientEmails.clear();
            for (Contact contact : target) {
                recipientEmails.add(contact.getEmail());
            }
            return this;
        }

        /**
         * Replaces the recipient list with a new one-element list; a null email is stored as
         * given.
         */
        public ComposeBuilder setRecipient(String email) {
            ArrayList<String> strings = new ArrayList<>();
            strings.add(email);
            this.recipientEmails = strings;
            return this;
        }

        /**
         * A null contact leaves the current recipients unchanged instead of clearing them.
         */
        public ComposeBuilder setRecipient(Contact contact) {
            if (contact != null) {
                ArrayList<String> strings = new ArrayList<>();
                strings.add(contact.getEmail());
                this.recipientEmails = strings;
            }
            return this;
        }

        public ComposeBuilder setCc(String cc) {
            this.cc = cc;
            return this;
        }

        public ComposeBuilder setBcc(String bcc) {
            this.bcc = bcc;
            return this;
        }

        public ComposeBuilder setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        /**
         * The int argument goes through unchanged as the last argument of
         * NewEmailMessageActivity.start.
         */
        public void send(int message) {
            NewEmailMessageActivity.start(context, subject, body, recipientEmails, groupIds, contactIds, cc, bcc, signature, message);
        }
    }
}
