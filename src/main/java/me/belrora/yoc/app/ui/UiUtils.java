package me.belrora.yoc.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.seldatra.mmn.common.config.AppConfig;

import java.io.File;
import java.io.IOException;

import me.belrora.yoc.R;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.FileUtils;
import me.belrora.yoc.support.view.dialog.progress.LoadingDialogManager;

/**
 * Static helpers for toasts, transitions, keyboard, view animations and bitmaps. Several of them
 * cast the Context to Activity and need an activity context.
 */
public class UiUtils {

    /**
     * Shared by every caller, so the throttle below applies across the whole app.
     */
    private static long lastToastTime = 0;

    private static void showToast(final Context context, final String message, final boolean longDuration) {
        // A toast within 2000 ms of the last shown one is dropped, not queued. For example, shown
        // at t=0, a request at 1500 is dropped and one at 2001 is shown.
        if ((System.currentTimeMillis() - lastToastTime) > 2000) {
            lastToastTime = System.currentTimeMillis();
            Toast.makeText(
                    context,
                    message,
                    longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT
            ).show();
        }
    }

    public static void toast(final Context context, final String message) {
        showToast(context, message, false);
    }

    public static void toast(final Context context, final int resourceId) {
        showToast(context, context.getString(resourceId), false);
    }

    public static void longToast(final Context context, final String message) {
        showToast(context, message, true);
    }

    public static void longToast(final Context context, final int resourceId) {
        showToast(context, context.getString(resourceId), true);
    }

    /**
     * Start a new activity with a transition that the animations are defined in xml.
     *
     * @param activity        - the activity where this call is initiated.
     * @param intent          - the parameters for the activity to be called.
     * @param inAnim          - the enter animation resource.
     * @param outAnim         - the exit animation resource.
     * @param startForResults - whether or not should start the activity as a result of this.
     * @param requestCode     - the request code.
     */
    public static void startActivityWithTransition(final Activity activity, final Intent intent,
                                                   final int inAnim, final int outAnim,
                                                   final boolean startForResults, final int requestCode) {
        // requestCode is used only when startForResults is true.
        if (startForResults)
            activity.startActivityForResult(intent, requestCode);
        else
            activity.startActivity(intent);

        // The custom transition is applied only when both resources are non-zero. Otherwise the
        // default transition stays.
        if (inAnim != 0 && outAnim != 0)
            activity.overridePendingTransition(inAnim, outAnim);
    }

    /**
     * scaleByWidth is the target width in pixels, and height is scaled by the same factor. For
     * example, 200x300 with 100 gives factor 0.5 and a 100x150 bitmap.
     */
    public static Bitmap scaleBitmap(final Bitmap source, final float scaleByWidth) {
        final float scaleWidth = (scaleByWidth / source.getWidth());
        // create a matrix for the manipulation
        final Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleWidth);
        // recreate the new Bitmap
        final Bitmap resizedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return resizedBitmap;
    }


    /**
     * Fades the view out, swaps its background once hidden, then fades it back in.
     */
    public static void crossFadeBackground(final Context activity, final ImageView target, final int resId) {
        final Animation fadeOut = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        final Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // swap the background once faded out, then fade it back in
                target.setBackgroundResource(resId);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });

                target.startAnimation(fadeIn);
            }
        });
        target.startAnimation(fadeOut);
    }


    /**
     * The result arrives in onActivityResult with request code 2. The context must be an Activity.
     */
    public static void pickImage(final Context context) {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        ((Activity) context).startActivityForResult(i, 2);
    }


    /**
     * Launch the camera to take a new photo and wait on results.
     *
     * @param context activity context used to launch the camera and show errors.
     * @return the temporary file used.
     */
    public static File takePhoto(final Context context) {

        // Returns null when there is no sdcard or the temp file cannot be created. A toast is
        // shown in both cases.
        File photoFile = null;

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (FileUtils.INSTANCE.hasSdcard()) {
            try {
                photoFile = FileUtils.INSTANCE.getTempPhotoFile();
            } catch (IOException e) {
                UiUtils.toast(context, R.string.no_more_space_for_photo);
                return photoFile;
            }

            // The camera writes the photo into this file. The caller reads it after a result with
            // request code 1.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context,
                    AppConfig.getFileProviderAuthority(), photoFile));

            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            UiUtils.toast(context, R.string.no_more_space_for_photo);
        }

        return photoFile;
    }


    /**
     * Hide keyboard using the decor view's window token.
     *
     * @param context activity in which currently focused view is rooted.
     */
    public static void hideKeyboard(final Context context) {
        // Uses the decor view's token, so this works even when no view has focus.
        final InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    ((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
        }
    }


    /**
     * Focus on view in case it is not.
     *
     * @param target      view to be focused.
     * @param context     activity context, unused.
     * @param showKeyboad unused.
     */
    public static void focusView(final View target, final Context context, final boolean showKeyboad) {
        // Needed so requestFocus also succeeds while the device is in touch mode.
        target.setFocusable(true);
        target.setFocusableInTouchMode(true);
        target.requestFocus();
    }


    /**
     * Show keyboard
     *
     * @param target the text field to receive the input.
     */
    public static void showKeyboard(final EditText target) {
        final InputMethodManager imm =
                (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(target, 0);
    }


    /**
     * Hide keyboard using the focused view's IBinder token. Requires an activity.
     *
     * @param context the activity context that owns the focused view.
     */
    public static void hideKeyboardFromFocus(final Context context) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus. HIDE_NOT_ALWAYS leaves a keyboard that the user
        // opened explicitly.
        if (imm != null && ((Activity) context).getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * @param v             - view to be expanded.
     * @param inital_height - initial height to start from.
     * @param final_height  - final height. -1 is wrapcontent.
     * @param duration      - animation duration.
     * @param listener      - optional callback on animation end.
     * @param accelerate    - whether or not to use accelerated interpolation.
     */
    public static void expand(final View v, final int inital_height, int final_height, final int duration,
                              final Animation.AnimationListener listener, final boolean accelerate) {

        // A final_height of -1 is replaced by the view's measured height.
        if (final_height == -1) {
            // Measured as wide as its parent, with unbounded height (match_parent x wrap_content).
            v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final_height = v.getMeasuredHeight();
        }

        // Set to the start height and made visible before the first frame, so the view never shows
        // at another size first.
        v.getLayoutParams().height = inital_height;
        v.requestLayout();
        v.setVisibility(View.VISIBLE);
        final int height = final_height;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // At t=1 the exact target is set, because the int cast truncates. For example, 0
                // to 101 at t=0.99 gives 99.
                v.getLayoutParams().height = interpolatedTime == 1 ? height : (int) ((height - inital_height) * interpolatedTime) + inital_height;
                v.requestLayout();
                AppLog.debug("", "expand: " + interpolatedTime + "height: " + v.getHeight());


            }

            // The layout height changes every frame.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (listener != null) {
            a.setAnimationListener(listener);
        }

        a.setDuration(duration);
        if (accelerate)
            a.setInterpolator(new AccelerateDecelerateInterpolator());
        v.startAnimation(a);
    }


    /**
     * @param v             - view to be expanded.
     * @param callback      - optional callback on animation end.
     * @param inital_height - initial height to start from.
     * @param final_height  - final height. -1 is wrapcontent.
     * @param duration      - animation duration.
     * @param accelerate    - whether or not to use accelerated interpolation.
     */
    public static void expandThen(final View v, final AnimationEndCallback callback,
                                  int inital_height, int final_height,
                                  final int duration, final boolean accelerate) {

        // The callback, if not null, runs when the expand animation ends.
        expand(v, inital_height, final_height, duration, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }
                ,
                accelerate);

    }


    /**
     * Used by expandThen.
     */
    public interface AnimationEndCallback {
        public void onComplete();
    }

    /**
     * Used by collapseThen. Note that final_height comes before initial_height in its parameters.
     */
    public interface ExpandCallback {
        public void onComplete();
    }

    public static void collapseThen(final View v, final ExpandCallback callback,
                                    final int final_height, final int initial_height,
                                    final int duration, final boolean accelerate, final boolean keepWrapContent) {

        collapse(v, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, final_height, initial_height, duration, accelerate, keepWrapContent);
    }

    public static void collapse(final View v, Animation.AnimationListener listener, final int final_height,
                                int initial_height, final int duration, final boolean accelerate, final boolean keepWrapContent) {


        final int initialHeight;
        // A value of -1 means the view's unconstrained measured height is used as the start.
        if (initial_height != -1) {
            AppLog.debug("", "nmb");
            initialHeight = initial_height;
        } else {
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            initialHeight = v.getMeasuredHeight();
        }
        AppLog.debug("", "initialHeight: " + initial_height);


        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view keeps final_height, or wraps its content when
                // keepWrapContent is set.
                if (interpolatedTime == 1) {
                    v.getLayoutParams().height = keepWrapContent ? ViewGroup.LayoutParams.WRAP_CONTENT : final_height;
                    v.requestLayout();
                } else {
                    // For example, 300 down to 100 at t=0.5 gives 300 - 100 = 200.
                    v.getLayoutParams().height = initialHeight - (int) ((initialHeight - final_height) * interpolatedTime);
                    v.requestLayout();
                    AppLog.debug("", "collapse: " + v.getLayoutParams().height + " " + interpolatedTime);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (listener != null) {
            a.setAnimationListener(listener);
        }

        a.setDuration(duration);
        if (accelerate) {
            a.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        v.startAnimation(a);
    }


    /**
     * Fade out view with callback.
     *
     * @param v        the view to be faded.
     * @param duration the milliseconds it takes the fade animation.
     * @param gone     whether or not to set the view to invisible or gone after its done.
     * @param callback callback for completion, optional.
     */
    public static void fadeOut(final View v,
                               final int duration, final boolean gone,
                               final FadeOutCallback callback) {

        // Without fillAfter the alpha returns to 1 at the end. The visibility change on end keeps
        // the view from reappearing.
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(duration);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(gone ? View.GONE : View.INVISIBLE);

                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        v.startAnimation(fadeOut);
    }


    public interface FadeOutCallback {
        public void onComplete();
    }


    public static void fadeIn(final View v, final Animation.AnimationListener listener,
                              final int duration, final int delay) {

        // Made visible first so the animation is drawn. The delay is a start offset in ms.
        v.setVisibility(View.VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setStartOffset(delay);
        fadeIn.setDuration(duration);
        fadeIn.setAnimationListener(listener);
        v.startAnimation(fadeIn);
    }


    public static void slideDown(final Context context, final View v, final int distance,
                                 final int animDuration, final boolean accelerateInterpolation,
                                 final int delay, final boolean holdAfter, final Animation.AnimationListener listener) {

        // Moves the drawing down by distance pixels. holdAfter keeps the moved drawing, but the
        // layout position, including the touch area, stays where it was.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0,
                distance);
        animate.setDuration(animDuration);
        animate.setFillAfter(holdAfter);
        animate.setStartOffset(delay);
        animate.setAnimationListener(listener);
        if (accelerateInterpolation) {
            animate.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        v.setAnimation(animate);
        animate.start();
    }


    public static Bitmap snapshot(final View v) {
        // Measured unconstrained and laid out at its own size, so the view can be captured at its
        // natural size even if it is not in a window. The result is the view's drawing cache
        // bitmap.
        v.measure(View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));//measure and layout it
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        Bitmap bm = v.getDrawingCache();

        return bm;
    }

    public static int measureListHeight(final ListView listView) {
        // Integer.MAX_VALUE >> 2 is the largest size the 30 size bits of a MeasureSpec hold. With
        // AT_MOST, the list measures to the full height of its rows.
        listView.measure(
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        View.MeasureSpec.AT_MOST));

        listView.getAdapter();

        return listView.getMeasuredHeight();
    }


    /**
     * Shows or dismisses the loading dialog on the UI thread.
     *
     * @param activity    the activity to manage the dialog.
     * @param showLoading whether or not to show, if false it dismisses the progress dialog.
     */
    public static void setLoadingVisible(final Activity activity, final Boolean showLoading) {
        // Can be called from any thread, because the dialog is shown or dismissed on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showLoading)
                    LoadingDialogManager.INSTANCE.show(activity);
                else
                    LoadingDialogManager.INSTANCE.dismiss();
            }
        });
    }


    /**
     * Returns null on any failure, after logging it.
     */
    public static Bitmap loadBitmapFromUri(final Uri imageUri, final Context context) {
        Bitmap image = null;
        try {
            image = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);

        } catch (Exception ignored) {
            AppLog.warn("UiUtils", ignored);
        }
        return image;
    }

    /**
     * Only bitmaps under 400 in both dimensions are scaled, by the integer factor 400/width. For
     * example, 150x120 gets factor 2 and becomes 300x240, while width 300 gives factor 1.
     */
    public static Bitmap enlargeSmallBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width < 400 && height < 400) {
            Matrix matrix = new Matrix();
            // resize the bit map
            int scale = 400 / width;
            matrix.postScale(scale, scale);
            // recreate the new Bitmap
            return Bitmap.createBitmap(bitmap, 0, 0, width, height,
                    matrix, true);
        }
        return bitmap;
    }

    /**
     * Draws a centred circle with radius half the width. SRC_IN then keeps the bitmap's pixels
     * only inside that circle, leaving the rest transparent.
     */
    public static Bitmap circleCrop(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap
                .getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());


        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    /**
     * Adjust Soft input mode.
     *
     * @param activity - activity that instantiated the method.
     * @param resize   - what soft input mode you want. Typical usage is
     *                 resize = true, no resize = false.
     */
    public static void adjustSoftInputMode(final Activity activity, final boolean resize) {
        // With false, the window goes back to SOFT_INPUT_ADJUST_UNSPECIFIED.
        if (resize) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        }
    }

    /**
     * Retrieve status bar height.
     *
     * @param context any context.
     * @return status bar height.
     */
    public static int getStatusBarHeight(final Context context) {
        int statusBarHeight = 0;

        // The platform's status bar dimen, looked up by name. getIdentifier returns 0 when it is
        // missing, and the height then stays 0.
        final int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

}
