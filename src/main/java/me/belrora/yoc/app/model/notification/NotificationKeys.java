package me.belrora.yoc.app.model.notification;

import d.q;

@q(a = 2, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\b\n\0\n\u0002\u0010\u000e\n\0\"\u000e\u0010\0\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0002", e = {"MESSAGE_TO_HANDLE", "", "app-compileProdEncryptedReleaseKotlin"})
public final class NotificationKeys
{
    @org.a.a.b_2
    public static final String MESSAGE_TO_HANDLE="message_to_handle";
}
