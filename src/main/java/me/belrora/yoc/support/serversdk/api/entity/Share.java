/*
 * Read-only shared content: title, content text and last update time.
 */
package me.belrora.yoc.support.serversdk.api.entity;

import java.util.Date;

public interface Share {

    Date getUpdated();
    String getTitle();
    String getContent();


}
