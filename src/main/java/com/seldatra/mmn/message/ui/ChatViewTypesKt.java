package com.seldatra.mmn.message.ui;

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
