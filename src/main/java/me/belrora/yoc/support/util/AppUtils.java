/*
 * Static helpers for an Android app: Jackson-based JSON conversion, density and screen-size math,
 * text measurement, soft-keyboard height, date labels relative to the current day, URL path
 * encoding for DownloadManager requests, device identity strings and a translation animation.
 * Screen width and height come from one display query whose result is kept in static fields. The
 * keyboard height lives in a static field and is mirrored into the app preferences under one key.
 * saveKeyboardHeight and setKeyboardHeight write that key, and getKeyboardHeight reads it back and
 * adopts any positive stored value. enqueueDownload runs its address through encodePath before
 * building the request.
 */
package me.belrora.yoc.support.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.MimeTypeMap;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.UUID;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.app.ui.Activity;

public class AppUtils {
    private DownloadManager downloadManager;
    /**
     * Preference key read by getKeyboardHeight and written by saveKeyboardHeight and
     * setKeyboardHeight.
     */
    private static final String DEF_KEYBOARD_HEIGHT_KEY = "DEF_KEYBOARD_HEIGHT";

    /**
     * Display size cache; -1 means not yet measured. The first getScreenWidth or getScreenHeight
     * call fills both fields, and nothing here resets them, so they keep their first values for
     * the life of the process.
     */
    private static int cachedWidth = -1;
    private static int cachedHeight = -1;
    /**
     * Height used until a positive value is found in the preferences; getKeyboardHeight and
     * setKeyboardHeight replace it.
     */
    private static int keyboardHeight = 300;

    public static String generateUuid() {
        // Removing the hyphens leaves 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static <T> T requireNonNull(T value) {
        if (value != null) {
            return value;
        } else {
            // Signals a null argument with IllegalArgumentException rather than
            // NullPointerException.
            throw new IllegalArgumentException("Argument can't be null");
        }
    }

    /**
     * Builds a new ObjectMapper on each call. Any parse, mapping or I/O failure is logged and
     * yields null, so callers must check the result.
     */
    public static <T> T fromJson(String json, Class<T> typeClass) {
        ObjectMapper mapper = new ObjectMapper();
        T out = null;

        try {
            out = mapper.readValue(json, typeClass);
        } catch (JsonParseException e) {
            AppLog.error("Utils", e.getLocalizedMessage(), e);
        } catch (JsonMappingException e) {
            AppLog.error("Utils", e.getLocalizedMessage(), e);
        } catch (IOException e) {
            AppLog.error("Utils", e.getLocalizedMessage(), e);
        }

        return out;
    }

    /**
     * A value that cannot be serialized is logged and turns into an empty string rather than an
     * exception.
     */
    public static String toJson(Object obj) {
        ObjectMapper mapper = new ObjectMapper();
        String out = "";

        try {
            out = mapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            AppLog.info("Utils", e.getLocalizedMessage(), e);
        }
        return out;
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10 dp gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        // A negative value means the size has not been measured yet.
        if (cachedWidth < 0) {
            Point point = getDisplaySize(context);
            cachedHeight = point.y;
            cachedWidth = point.x;
        }
        return cachedWidth;
    }

    public static int getScreenHeight(Context context) {
        if (cachedHeight < 0) {
            Point point = getDisplaySize(context);
            cachedHeight = point.y;
            cachedWidth = point.x;
        }
        return cachedHeight;
    }

    /**
     * Size of the default display in pixels, taken from the WindowManager.
     */
    private static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);
        return point;
    }

    public static int getDefaultKeyboardHeight(Context context) {
        // Fallback estimate of 40% of the cached screen height, so a 2000 px tall screen gives
        // 800.
        return (int) (getScreenHeight(context) * 0.40);
    }

    /**
     * Stores the value under the shared key without touching the in-memory field; the next
     * getKeyboardHeight call picks it up. The context argument is not used.
     */
    public static void saveKeyboardHeight(Context context, int keyboardHeight) {
        Services.getInstance().getPreferences().putString2(DEF_KEYBOARD_HEIGHT_KEY, String.valueOf(keyboardHeight));
    }

    public static int measureTextWidth(Paint paint, String str) {
        int width = 0;

        // A null or empty string measures 0.
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                // Each glyph width is rounded up before summing, so widths 3.2 and 4.0 add to 4 +
                // 4 = 8, which can exceed the unrounded total.
                width += (int) Math.ceil(widths[j]);
            }
        }

        return width;
    }

    /**
     * The height of the tight bounding box around the drawn glyphs. A null string throws.
     */
    public static int measureTextHeight(Paint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        int h = rect.height();
        return h;
    }

    public static void setAdjustResize(final Activity activity) {
        activity.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // Converts full-width characters to their half-width forms.
    public static String toHalfWidth(String input) {
        char[] charInput = input.toCharArray();
        for (int i = 0; i < charInput.length; i++) {
            // U+3000 (ideographic space) becomes an ASCII space.
            if (charInput[i] == '\u3000') {
                charInput[i] = (char) 32;
            } else if (charInput[i] > '\uFF00' && charInput[i] < '\uFF5F') {
                // Characters U+FF01 to U+FF5E sit 65248 above their ASCII forms, so full-width 'A'
                // (U+FF21) becomes 'A' (U+0041).
                charInput[i] -= 65248;
            }
        }
        return new String(charInput);
    }

    /**
     * Height of the window's visible display frame, the area not covered by system windows such as
     * the status bar or the soft keyboard.
     */
    public static int getVisibleHeight(Activity activity) {
        Rect r = new Rect();
        activity.getWindow().getDecorView()
            .getWindowVisibleDisplayFrame(r);
        return r.height();
    }

    public static int getVisibleWidth(Activity activity) {
        Rect r = new Rect();
        activity.getWindow().getDecorView()
            .getWindowVisibleDisplayFrame(r);
        return r.width();
    }

    public static int getVisibleTop(Activity activity) {
        Rect r = new Rect();
        activity.getWindow().getDecorView()
            .getWindowVisibleDisplayFrame(r);
        return r.top;
    }

    /**
     * Looks up the platform's own status_bar_height dimension; returns 0 when that resource cannot
     * be found.
     */
    public static int getStatusBarHeight(Activity activity) {
        final String statusBarHeightResName = "status_bar_height";
        final String type = "dimen";
        final String packageName = "android";
        int resId = activity.getResources().getIdentifier(statusBarHeightResName, type, packageName);
        if (resId > 0) {
            int statusBarHeight = activity.getResources().getDimensionPixelSize(resId);
            return statusBarHeight;
        } else {
            return 0;
        }
    }

    /**
     * Blends each 8-bit ARGB channel separately and truncates toward zero. With fraction 0.5,
     * start 0xFF000000 and end 0xFFFFFFFF, each colour channel becomes 0 + (int)(0.5 × 255) = 127,
     * giving 0xFF7F7F7F. Both values must be Integer, or the casts throw.
     */
    public static Object interpolateColor(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        return ((int) (startA + (int) (fraction * (endA - startA))) << 24) | ((int) (startR + (int) (fraction * (endR - startR))) << 16) | ((int) (startG + (int) (fraction * (endG - startG))) << 8) | ((int) (startB + (int) (fraction * (endB - startB))));
    }

    public static String encodePath(final String path) {
        // only the path is encoded: a query string is kept as it is
        int query = path.indexOf('?');
        String nPath = query < 0 ? path : path.substring(0, query);
        String[] mm = nPath.split("/");
        for (int i = 1; i < mm.length; i++) {
            try {
                // the host[:port] of a full URL stays as it is (an encoded ":" breaks the port)
                if (i != 2 || !nPath.contains("://")) mm[i] = URLEncoder.encode(mm[i], "GB2312");
            } catch (UnsupportedEncodingException e) {
                AppLog.warn("Utils", e);
            }
            mm[0] += "/" + mm[i];
        }
        // URLEncoder turns spaces into "+". A literal "+" was already encoded as %2B, so only
        // spaces become %20. An escape the link already had is not encoded twice.
        mm[0] = mm[0].replaceAll("\\+", "%20").replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
        return query < 0 ? mm[0] : mm[0] + path.substring(query);
    }

    public static int getDensityDpi(Context context) {
        int width = 0;
        int height = 0;
        float density = 0.0F;
        int densityDpi = 0;
        DisplayMetrics dm = new DisplayMetrics();
        // The context must be an Activity of this app, or the cast throws ClassCastException. Only
        // densityDpi is returned.
        Activity mActivity = (Activity) context;
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
        return densityDpi;
    }

    /**
     * Shared formatters used by formatDate, built with the default locale when the class loads.
     */
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    static SimpleDateFormat yesterdayTimeFormat = new SimpleDateFormat("HH:mm");
    static SimpleDateFormat weekTimeFormat = new SimpleDateFormat("EE HH:mm");
    static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatDate(final Context context, Date date) {
        return formatDate(context, date, false);
    }

    /**
     * Compares the date with midnight today, midnight yesterday, the Monday of this week and the
     * start of this year, in that order, and uses the first boundary it is not earlier than. Dates
     * from today or in the future show only "HH:mm". isRelative picks the longer yesterday label
     * and adds the time to dates earlier in the year.
     */
    public static String formatDate(final Context context, Date date, boolean isRelative) {
        String strDate = "";
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Milliseconds are left as they are, so "midnight" can be up to a second late.
        Date today = (Date) calendar.getTime().clone();
        long distance = date.getTime() - today.getTime();
        if (distance >= 0) {
            strDate = timeFormat.format(date);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            Date yesterday = (Date) calendar.getTime().clone();
            distance = date.getTime() - yesterday.getTime();
            if (distance >= 0) {
                if (isRelative) {
                    strDate = context.getString(R.string.yesterday) + " " + yesterdayTimeFormat.format(date);
                } else {
                    strDate = context.getString(R.string.yesterday_short) + " " + yesterdayTimeFormat.format(date);
                }
            } else {
                // Undoes the day subtracted above so the Monday is taken from the current week.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                Date thisMonday = (Date) calendar.getTime().clone();
                distance = date.getTime() - thisMonday.getTime();
                if (distance >= 0) {
                    strDate = weekTimeFormat.format(date);
                } else {
                    calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
                    // Setting DAY_OF_YEAR last makes the calendar resolve to January 1 of the
                    // current year.
                    calendar.set(Calendar.DAY_OF_YEAR, 1);
                    Date begin = (Date) calendar.getTime().clone();
                    distance = date.getTime() - begin.getTime();
                    if (distance >= 0) {
                        if (isRelative) {
                            strDate = monthDayTimeFormat.format(date);
                        } else {
                            strDate = monthDayFormat.format(date);
                        }
                    } else {
                        // Anything before this year shows the full yyyy-MM-dd date.
                        strDate = dateFormat.format(date);
                    }
                }
            }
        }
        return strDate;
    }

    /**
     * XOR of all UTF-16 code units, so the result stays between 0 and 65535; an empty string gives
     * 0, and two equal characters cancel each other out.
     */
    public static int xorChecksum(String string) {

        int sum = 0;
        char[] chars = string.toCharArray();
        for (char aByte : chars) {
            sum ^= aByte;
        }
        return sum;
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Builds "model; Android/release; language/locale; network", for example "ModelX;
     * Android/<release>; en/en_US; wifi". Semicolons inside the model and release become commas so
     * the fields stay separable, and blank values read "Unknown".
     */
    public static String getUserAgent(final Context context) {
        String netType = "unknown";

        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network gives "none"; a type not in the switch keeps "unknown".
        if (conn.getActiveNetworkInfo() == null) {
            netType = "none";
        } else {
            switch (conn.getActiveNetworkInfo().getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    netType = "mobile";
                    break;
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    netType = "mobile dun";
                    break;
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    netType = "mobile hipri";
                    break;
                case ConnectivityManager.TYPE_MOBILE_MMS:
                    netType = "mobile mms";
                    break;
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    netType = "mobile supl";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netType = "wifi";
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    netType = "bluetooth";
                    break;
                case ConnectivityManager.TYPE_DUMMY:
                    netType = "dummy";
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    netType = "ethernet";
                    break;
                case ConnectivityManager.TYPE_VPN:
                    netType = "vpn";
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    netType = "wimax";
                    break;
                default:
                    break;
            }
        }

        return String.format("%s; Android/%s; %s/%s; %s",
            StringUtils.isBlank(getDeviceModel()) ? "Unknown" : getDeviceModel().replaceAll(";", ","),
            StringUtils.isBlank(getOsVersion()) ? "Unknown" : getOsVersion().replaceAll(";", ","),
            LocaleUtils.getLanguageCode(), Locale.getDefault().toString(), netType);
    }

    /**
     * Lowercases in place with ListIterator.set, so the list must support set. The default
     * locale's case rules apply.
     */
    public static void lowerCaseAll(List<String> tempList) {
        ListIterator<String> it = tempList.listIterator();
        while (it.hasNext()) {
            it.set(it.next().toLowerCase());
        }
    }

    // Hashes the device, SIM and Android ids together; falls back to a random UUID.
    public static String buildDeviceToken(final Context context) {
        // Joins the device id, SIM serial and Android id in that order and leaves out any blank
        // part.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";

        StringBuilder sb = new StringBuilder();
        if (tm != null) {
            if (!StringUtils.isBlank(tm.getDeviceId())) {
                sb.append(tm.getDeviceId());
            }

            if (!StringUtils.isBlank(tm.getSimSerialNumber())) {
                sb.append(tm.getSimSerialNumber());
            }

        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // One specific Android id value is ignored, as if it were blank.
        if (!StringUtils.isBlank(androidId) && !androidId.equals("9774d56d682e549c")) {
            sb.append(androidId);
        }

        imei = sb.toString();

        if (StringUtils.isBlank(imei)) {
            // When every id is blank, a random UUID is hashed instead, so the token changes on
            // each call.
            imei = String.valueOf(UUID.randomUUID().toString());
        }

        // The joined string goes to HashUtils.sha1Hex, so the raw ids themselves are not returned.
        String deviceToken = HashUtils.sha1Hex(imei);

        return deviceToken;
    }

    public static int getKeyboardHeight(Context context) {
        // A stored "0" (the default when nothing was saved) keeps the in-memory value. A
        // non-numeric stored string makes Integer.valueOf throw NumberFormatException.
        String keyboardHeightString = Services.getInstance().getPreferences().getString4(DEF_KEYBOARD_HEIGHT_KEY, "0");
        int sensedHeight = Integer.valueOf(keyboardHeightString);
        if (sensedHeight > 0 && keyboardHeight != sensedHeight) {
            setKeyboardHeight(sensedHeight);
        }
        return keyboardHeight;
    }

    public static void setKeyboardHeight(int height) {
        // The preference is written only when the value changes, but the field is always updated.
        if (keyboardHeight != height) {
            Services.getInstance().getPreferences().putString2(DEF_KEYBOARD_HEIGHT_KEY, String.valueOf(height));
        }
        keyboardHeight = height;
    }

    public static long enqueueDownload(DownloadManager downloadManager, String uri, String destinationDirectory, String title, String fileName) {
        // The URL is percent-encoded for the request, while the MIME type below is guessed from
        // the extension of the raw uri.
        Uri url = Uri.parse(encodePath(uri));
        DownloadManager.Request request = new DownloadManager.Request(url);

        // Downloads may run over Wi-Fi or mobile data but not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        request.setAllowedOverRoaming(false);

        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri)));

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        // The file is saved as fileName inside the named public external directory, and the
        // notification stays visible after completion.
        request.setDestinationInExternalPublicDir(destinationDirectory, fileName);

        request.setTitle(title);

        // Returns the DownloadManager id that identifies this download in later queries.
        return downloadManager.enqueue(request);
    }

    public static String getContextName(Context context) {
        String contextString = context.toString();
        // Takes the text between the last "." and the "@" of toString, so
        // "com.x.MainActivity@1a2b" gives "MainActivity". A string without "@", or with its last
        // dot after the "@", throws.
        return contextString.substring(contextString.lastIndexOf(".") + 1, contextString.indexOf("@"));
    }

    public static void animateTranslationY(int startValue, int endValue, View view, Animator.AnimatorListener listener, boolean animate) {
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);

        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        // With animate false the duration is 0, so the view jumps to endValue but the listener
        // callbacks still run.
        animator.setDuration(animate ? 300 : 0);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AppLog.debug("moving layout location:", view.getClass().getName() + " " + animation.getAnimatedValue());
                // The animator was built with ofFloat, so the animated value is a Float.
                view.setTranslationY((Float) animation.getAnimatedValue());
            }
        });

        if (listener != null) {
            animator.addListener(listener);
        }

        animator.start();
    }

    public static String getCurrentDateTime() {
        Date date = new Date(System.currentTimeMillis());
        // Short date and time styles of the default locale.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        return dateFormat.format(date);
    }

}
