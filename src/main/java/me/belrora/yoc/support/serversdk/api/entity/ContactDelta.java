/*
 * Getters for one contact change: identity and profile strings, to and from counts with update
 * dates, a weight and a removed flag. The boxed types allow null.
 */
package me.belrora.yoc.support.serversdk.api.entity;

import java.util.Date;

public interface ContactDelta {

     String getEmail();
     String getName();
     Boolean isUser();
     String getNickname();
     String getExtra();
     String getPhone();
     String getCompany();
     String getDepartment();
     String getJobTitle();
     Integer getFromCount();
     Date getFromUpdated();
     Integer getToCount();
     Date getToUpdated();
     String getAvatarId();
     Long getWeight();
     Boolean isRemoved();

}
