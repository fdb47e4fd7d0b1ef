/*
 * Initialises the Facebook SDK with the application, keeps its debug mode off and adds the
 * app-events logging behavior.
 */
package me.belrora.yoc.app.model;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class FaceBookSDKIniter implements Init {
    @Override
    public void init(@NotNull Application context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The SDK is initialised before its settings are changed.
        FacebookSdk.sdkInitialize((Context) context);
        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }
}
