/*
 * Share entity holding a title, content and an updated Date in public mutable fields.
 */
package me.belrora.yoc.support.serversdk.impl.entity;

import java.util.Date;

import me.belrora.yoc.support.serversdk.api.entity.Share;

public class ShareImpl implements Share {

    public String title;
    public String content;
    public Date updated;

    /**
     * Leaves all three fields null for direct assignment; the other constructor sets all three at
     * once.
     */
    public ShareImpl() {
    }

    public ShareImpl(String title, String content, Date updated) {
        this.title = title;
        this.content = content;
        this.updated = updated;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Date getUpdated() {
        return updated;
    }
}
