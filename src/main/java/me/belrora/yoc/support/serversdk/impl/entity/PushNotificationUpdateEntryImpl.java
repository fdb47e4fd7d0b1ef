/*
 * Pairs a message source id with the list of updated message uids, both fixed by the constructor.
 */
package me.belrora.yoc.support.serversdk.impl.entity;

import java.util.List;

import me.belrora.yoc.support.serversdk.api.entity.PushNotificationUpdateEntry;

public class PushNotificationUpdateEntryImpl implements PushNotificationUpdateEntry {

    private String _messageSourceId;
    private List<String> _updatedMessageUids;

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show
     * through getUpdatedMessageUids.
     */
    public PushNotificationUpdateEntryImpl(String messageSourceId, List<String> updatedMessageUids) {
        _messageSourceId = messageSourceId;
        _updatedMessageUids = updatedMessageUids;
    }

    @Override
    public String getMessageSourceId() {
        return _messageSourceId;
    }

    @Override
    public List<String> getUpdatedMessageUids() {
        return _updatedMessageUids;
    }
}
