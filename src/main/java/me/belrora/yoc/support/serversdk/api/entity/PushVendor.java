/*
 * Fixed set of four push vendor constants, accepted by setPushVendor.
 */
package me.belrora.yoc.support.serversdk.api.entity;

public enum PushVendor {

    MIUI,
    EMUI,
    JPUSH,
    FCM
}
