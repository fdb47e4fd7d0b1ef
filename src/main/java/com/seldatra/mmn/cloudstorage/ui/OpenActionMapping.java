package com.seldatra.mmn.cloudstorage.ui;

// Maps each OpenAction to the case index used by switches over it.
public final class OpenActionMapping {
    // Sized by enum count; any constant not assigned below keeps 0, so switches send it to their
    // default branch.
    public static final int[] $EnumSwitchMapping$0 = new int[CloudStorageFileActions.OpenAction.values().length];

    static {
        // Case numbers start at 1 because 0 marks unmapped constants.
        $EnumSwitchMapping$0[CloudStorageFileActions.OpenAction.App.ordinal()] = 1;
        $EnumSwitchMapping$0[CloudStorageFileActions.OpenAction.Share.ordinal()] = 2;
        $EnumSwitchMapping$0[CloudStorageFileActions.OpenAction.Email.ordinal()] = 3;
        $EnumSwitchMapping$0[CloudStorageFileActions.OpenAction.Chat.ordinal()] = 4;
    }
}
