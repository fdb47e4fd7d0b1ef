/*
 * Holds one shared intent extra key as a constant.
 */
package me.belrora.yoc.app.model.notification;

public final class NotificationKeys
{
    @org.jetbrains.annotations.NotNull
    public static final String MESSAGE_TO_HANDLE="message_to_handle";
}
