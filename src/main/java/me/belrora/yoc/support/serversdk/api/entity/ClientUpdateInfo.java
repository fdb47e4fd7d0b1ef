/*
 * Read-only client update description made of link, md5, version and text strings.
 */
package me.belrora.yoc.support.serversdk.api.entity;

public interface ClientUpdateInfo {
     String getLink();
     String getMd5();
     String getVersion();
     String getText();
}
