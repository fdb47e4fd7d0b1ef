/*
 * Response that adds a last sync Date, lists of updated and removed ContactDelta items, and the
 * removed contacts' emails as plain strings.
 */
package me.belrora.yoc.support.serversdk.api.response;

import java.util.Date;
import java.util.List;

import me.belrora.yoc.support.serversdk.api.entity.ContactDelta;

public interface SyncContactsResponse extends ServerSdkResponse {

    Date getLastSyncDate();

    List<ContactDelta> getUpdatedContacts();

    List<ContactDelta> getRemovedContacts();

    List<String> getRemovedContactEmails();
}
