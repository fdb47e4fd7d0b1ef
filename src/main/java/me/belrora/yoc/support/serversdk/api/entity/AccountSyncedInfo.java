/*
 * Shape of an account sync result: company domain, profile, config, and two Sources change sets,
 * one for sources and one for file sources, each split into added, updated and removed.
 */
package me.belrora.yoc.support.serversdk.api.entity;

import java.util.Date;
import java.util.List;

import me.belrora.yoc.support.serversdk.impl.entity.ShareImpl;

public interface AccountSyncedInfo {

     String getComDomain();
     Profile getProfile();
     Sources getSources();
     Cfg getConfig();
     Sources getFileSources();

    interface Cfg {
         /**
          * This returns the impl class ShareImpl directly rather than the api Share interface.
          */
         ShareImpl getShare();
    }

    interface Profile {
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


    interface  Sources {
        List<? extends Source> getAdded();
        List<? extends Source> getUpdated();
        List<String> getRemoved();
    }


}
