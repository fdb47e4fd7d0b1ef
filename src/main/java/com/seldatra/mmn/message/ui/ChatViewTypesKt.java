package com.seldatra.mmn.message.ui;

import kotlin.Metadata;

@Metadata(k = 2, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\n\n\0\n\u0002\u0010\b\n\u0002\b\u000b\"\u000e\u0010\0\u001a\u00020\u0001X\u0082D\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0002\u001a\u00020\u0001X\u0082D\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0003\u001a\u00020\u0001X\u0082D\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0004\u001a\u00020\u0001X\u0082D\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0005\u001a\u00020\u0001X\u0082D\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0006\u001a\u00020\u0001X\u0082D\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0007\u001a\u00020\u0001X\u0082D\u00a2\u0006\u0002\n\0\"\u000e\u0010\b\u001a\u00020\u0001X\u0082D\u00a2\u0006\u0002\n\0\"\u000e\u0010\t\u001a\u00020\u0001X\u0082D\u00a2\u0006\u0002\n\0\"\u000e\u0010\n\u001a\u00020\u0001X\u0082D\u00a2\u0006\u0002\n\0\"\u000e\u0010\u000b\u001a\u00020\u0001X\u0082D\u00a2\u0006\u0002\n\0\u00a8\u0006\f", d2 = {"VIEW_TYPE_EMAIL_OTHER", "", "VIEW_TYPE_EMAIL_SELF", "VIEW_TYPE_FILE_OTHER", "VIEW_TYPE_FILE_SELF", "VIEW_TYPE_IMAGE_OTHER", "VIEW_TYPE_IMAGE_SELF", "VIEW_TYPE_SYSTEM_MESSAGE", "VIEW_TYPE_TEXT_OTHER", "VIEW_TYPE_TEXT_SELF", "VIEW_TYPE_VOICE_OTHER", "VIEW_TYPE_VOICE_SELF", "app-compileProdEncryptedReleaseKotlin"})
public final class ChatViewTypesKt {
    private static final int VIEW_TYPE_EMAIL_OTHER;
    private static int VIEW_TYPE_EMAIL_SELF = 1;
    private static int VIEW_TYPE_FILE_OTHER;
    private static int VIEW_TYPE_FILE_SELF;
    private static int VIEW_TYPE_IMAGE_OTHER;
    private static int VIEW_TYPE_IMAGE_SELF;
    private static int VIEW_TYPE_SYSTEM_MESSAGE;
    private static int VIEW_TYPE_TEXT_OTHER;
    private static int VIEW_TYPE_TEXT_SELF;
    private static int VIEW_TYPE_VOICE_OTHER;
    private static int VIEW_TYPE_VOICE_SELF;

    static {
        VIEW_TYPE_EMAIL_OTHER = 0;
        VIEW_TYPE_FILE_OTHER = 2;
        VIEW_TYPE_FILE_SELF = 3;
        VIEW_TYPE_IMAGE_OTHER = 4;
        VIEW_TYPE_IMAGE_SELF = 5;
        VIEW_TYPE_SYSTEM_MESSAGE = 6;
        VIEW_TYPE_TEXT_OTHER = 7;
        VIEW_TYPE_TEXT_SELF = 8;
        VIEW_TYPE_VOICE_OTHER = 9;
        VIEW_TYPE_VOICE_SELF = 10;
    }

    public static final int getViewTypeEmailOther() {
        return VIEW_TYPE_EMAIL_OTHER;
    }

    public static final int getViewTypeEmailSelf() {
        return VIEW_TYPE_EMAIL_SELF;
    }

    public static final int getViewTypeFileOther() {
        return VIEW_TYPE_FILE_OTHER;
    }

    public static final int getViewTypeFileSelf() {
        return VIEW_TYPE_FILE_SELF;
    }

    public static final int getViewTypeImageOther() {
        return VIEW_TYPE_IMAGE_OTHER;
    }

    public static final int getViewTypeImageSelf() {
        return VIEW_TYPE_IMAGE_SELF;
    }

    public static final int getViewTypeSystemMessage() {
        return VIEW_TYPE_SYSTEM_MESSAGE;
    }

    public static final int getViewTypeTextOther() {
        return VIEW_TYPE_TEXT_OTHER;
    }

    public static final int getViewTypeTextSelf() {
        return VIEW_TYPE_TEXT_SELF;
    }

    public static final int getViewTypeVoiceOther() {
        return VIEW_TYPE_VOICE_OTHER;
    }

    public static final int getViewTypeVoiceSelf() {
        return VIEW_TYPE_VOICE_SELF;
    }
}
