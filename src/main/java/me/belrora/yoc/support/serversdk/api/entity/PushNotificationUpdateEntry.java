/*
 * Pairs a message source id with the uids of its updated messages.
 */
package me.belrora.yoc.support.serversdk.api.entity;

import java.util.List;

public interface PushNotificationUpdateEntry {

    String getMessageSourceId();
    List<String> getUpdatedMessageUids();

}
