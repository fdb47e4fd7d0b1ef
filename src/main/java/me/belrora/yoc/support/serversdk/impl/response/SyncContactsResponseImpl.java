/*
 * Splits the contact changes of a sync into updated and removed ones. The three list getters share
 * one lazy pass: the first of them to run sorts result.contacts into private lists and sets a
 * flag. Every later call returns those same lists. getLastSyncDate reads result directly and does
 * not start the pass.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.belrora.yoc.support.serversdk.api.entity.ContactDelta;
import me.belrora.yoc.support.serversdk.api.response.SyncContactsResponse;
import me.belrora.yoc.support.serversdk.impl.entity.ContactDeltaImpl;

@SuppressWarnings("unused")
public class SyncContactsResponseImpl extends ServerSdkResponseImpl implements SyncContactsResponse {

    public Result result;
    private List<ContactDelta> _updatedContacts;
    private List<ContactDelta> _removedContacts;
    private List<String> _removedContactEmails;
    /**
     * Once true, the lists are not rebuilt, so changes made to result after the first list getter
     * call are not seen.
     */
    private boolean _parsed;

    @Override
    public Date getLastSyncDate() {
        return result == null ? null : result.synced;
    }

    @Override
    public List<ContactDelta> getUpdatedContacts() {
        _parseIfNeeded();
        return _updatedContacts;
    }

    @Override
    public List<ContactDelta> getRemovedContacts() {
        _parseIfNeeded();
        return _removedContacts;
    }

    @Override
    public List<String> getRemovedContactEmails() {
        _parseIfNeeded();
        return _removedContactEmails;
    }


    private void _parseIfNeeded() {
        if (!_parsed) {
            // The lists are created before the null check, so a missing result or contact list
            // gives empty lists, never null.
            _updatedContacts= new ArrayList<>();
            _removedContacts= new ArrayList<>();
            _removedContactEmails = new ArrayList<>();
            if (result != null && result.contacts != null) {
                for (ContactDelta cd:result.contacts) {
                    // Only isRemoved true files the contact as removed.
                    if( cd.isRemoved()==null || !cd.isRemoved()) {
                        _updatedContacts.add(cd);
                    } else {
                        _removedContacts.add(cd);
                        // Kept in step with _removedContacts: same order, one email per removed
                        // contact. For example, contacts with isRemoved null, false and true give
                        // two updated, one removed and one email.
                        _removedContactEmails.add(cd.getEmail());
                    }
                }
            }
            _parsed = true;
        }
    }

    public static class Result {
        public Date synced;
        public List<ContactDeltaImpl> contacts;
    }
}
