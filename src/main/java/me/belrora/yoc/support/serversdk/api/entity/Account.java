/*
 * Getters only for an account: ids, tokens, its sources as Source values, and a nested Profile of
 * personal and signature fields.
 */
package me.belrora.yoc.support.serversdk.api.entity;

import java.util.Date;
import java.util.List;

public interface Account {

    String getId();
    String getCompanyDomain();
    String getSBAtoken();
    /**
     * This returns a boxed Boolean, so it can be null as well as true or false.
     */
    Boolean isFirstLogin();
    String getLoginSourceId();
    List<? extends Source> getSources();
    Profile getProfile();
    Date getUpdated();
    String getMainMessageSourceId();
    String getAccessToken();

    interface  Profile {
        String getName();
        Date getUpdated();
        String getAvatarId();
        String getJobTitle();
        String getDepartment();
        String getCompany();
        String getExtra();
        String getPhone();
        boolean showsSignatureAvatar();
        boolean showsSignaturePromo();
    }

}
