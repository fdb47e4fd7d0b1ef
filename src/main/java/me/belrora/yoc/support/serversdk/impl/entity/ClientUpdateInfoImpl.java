/*
 * Holds a client update's version, text, link and md5 strings in private fields that only the
 * constructor sets, since there are no setters.
 */
package me.belrora.yoc.support.serversdk.impl.entity;

import me.belrora.yoc.support.serversdk.api.entity.ClientUpdateInfo;

public class ClientUpdateInfoImpl implements ClientUpdateInfo {

    private String _version;
    private String _text;
    private String _link;
    private String _md5;

    /**
     * Stores the arguments exactly as given; nulls and unchecked formats pass straight through to
     * the getters.
     */
    public ClientUpdateInfoImpl(String version, String text, String link, String md5) {
        _version = version;
        _text = text;
        _link = link;
        _md5 = md5;
    }

    @Override
    public String getVersion() {
        return _version;
    }

    @Override
    public String getText() {
        return _text;
    }

    @Override
    public String getLink() {
        return _link;
    }

    @Override
    public String getMd5() {
        return _md5;
    }
}
