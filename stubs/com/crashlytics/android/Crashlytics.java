// Stand-in for the Crashlytics Android SDK (the Fabric repository is retired; not served by any
// registry): a Fabric kit that reports nothing anywhere. The user fields are only kept in memory.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static volatile String userName;
    private static volatile String userIdentifier;

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getUserIdentifier() {
        return userIdentifier;
    }
}
