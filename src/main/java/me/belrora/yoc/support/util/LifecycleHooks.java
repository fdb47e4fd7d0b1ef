/*
 * Gives context, screen-name, activity and touch events a fixed entry point. Every method body is
 * empty, so calls have no effect and need no particular order or arguments.
 */
package me.belrora.yoc.support.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

// No-op lifecycle hooks.
public class LifecycleHooks {

  public static void onContextReady(Context context) {
  }

  public static void onScreenName(String screenName) {
  }

  public static void onActivityCreated(Activity activity) {
  }

  public static void onActivityDestroyed(Activity activity) {
  }

  public static void onActivityTouch(Activity activity, MotionEvent event) {
  }
}
