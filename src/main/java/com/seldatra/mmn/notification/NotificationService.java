/*
 * Posts a system notification, but only while the app is not resumed. It does this by sending a
 * NotificationData with the title and message to NotificationIntentService through a start-service
 * intent with the action "yoc.action.BUILD_NOTIFICATION".
 */
package com.seldatra.mmn.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.seldatra.mmn.R;

import kotlin.text.StringsKt;

import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.notification.NotificationData;
import me.belrora.yoc.app.model.notification.NotificationIntentService;
import me.belrora.yoc.support.util.LoggerKt;

import org.jetbrains.annotations.NotNull;

public final class NotificationService {
  public static NotificationService INSTANCE;
  
  public final void postNotification(@NotNull String title, @NotNull String msg) {
    // While the app is resumed the call does nothing, so foreground messages produce no
    // notification.
    if (!Application.getInstance().isResumed()) {
      LoggerKt.logger("NotificationService", "posting notification", null, null);
      Context context = Application.getInstance().getApplicationContext();
      CharSequence text;
      // fall back to the app name when no title is given
      if (title != null && !StringsKt.isBlank((CharSequence)title))
        text = title; 
      else {
        text = context.getString(R.string.app_name);
      } 
      // The three trailing fields are left as empty strings. Only the title and message are filled
      // in.
      NotificationData notifData = new NotificationData((String)text, msg, "", "", "");
      Intent intent = new Intent(context, NotificationIntentService.class);
      intent.setAction("yoc.action.BUILD_NOTIFICATION");
      // The data travels as a Parcelable extra under the key "data", which the receiving service
      // reads back.
      intent.putExtra("data", (Parcelable)notifData);
      context.startService(intent);
    } 
  }
  
  private NotificationService() {
    INSTANCE = this;
  }
  
  static {
    // Creating the instance here sets INSTANCE once, when the class loads.
    new NotificationService();
  }
}
