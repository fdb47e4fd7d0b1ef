/*
 * Stateless static helpers for display text. They cover relative times and file sizes,
 * reply-prefix stripping, blank and null checks, email checks and name extraction, width estimates
 * and Paint-based ellipsizing, and access to app string resources.
 */
package me.belrora.yoc.support.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.DateUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.belrora.yoc.app.model.Application;

public class StringUtils {

    public static String relativeTime(long time) {
        // Measured from the current time at minute resolution, with the year left out of absolute
        // dates.
        return DateUtils.getRelativeTimeSpanString(time,
                System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_NO_YEAR)
                .toString();
    }

    public static String formatFileSize(long size) {
        // The sign is dropped, so -2048 formats as "2.00K". Each unit is 1024 times the last; for
        // example, 1536 gives 1536 / 1024 = 1.5, shown as "1.50K". The "#.00" pattern prints no
        // leading zero, so 0 gives ".00B".
        long absSize = Math.abs(size);
        DecimalFormat format = new DecimalFormat("#.00");
        return absSize < 1024L?format.format((double)absSize) + "B":(absSize < 1048576L?format.format((double)absSize / 1024.0) + "K":(absSize < 1073741824L?format.format((double)absSize / 1048576.0) + "M":format.format((double)absSize / 1.073741824E9) + "G"));
    }

    /**
     * Chains of prefixes are removed, each needing an ASCII or full-width colon and allowing [n]
     * counters, e.g. "Re[2]:Fwd: hi" gives "hi". The pattern is anchored at the start, so only
     * leading prefixes are removed.
     */
    public static String stripReplyPrefix(String title) {
        // 去掉标题前面的回复、转发前缀
        return title.replaceAll("^\\s*((?i)(回复|回覆|答复|答復|回|reply|re|r|转发|轉發|转|轉|forward|fwd|fw)(\\[\\d+\\])*(:|：)\\s*)+", "").trim();
    }

    /***** support method *****/

    /**
     * @param value 被验证的对象
     * @return 如果为空(包含null,""," "三种情况)返回true,否则返回false
     */
    public static boolean isBlank(String value) {
        // Trimming first means whitespace-only strings count as blank.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isBlank(CharSequence value) {
        return value == null || value.toString().trim().length() == 0;
    }

    /**
     * @param value String对象
     * @return 如果不为空，即有值的情况下，返回true，否则返回false
     */
    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    /**
     * 是否是合法的email地址
     */
    public static boolean isValidEmail(String emailAddress) {
        // Matches the whole string. The local part is either unquoted dot-separated text or a
        // quoted string; the domain is either a bracketed dotted IPv4 or labels ending in a TLD of
        // two or more letters.
        Pattern pattern = Pattern.compile("^(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
        Matcher matcher = pattern.matcher(emailAddress);
        return matcher.matches();
    }

    /**
     * 得到显示的名字：邮箱用户名，首字母大写
     */
    public static String getDisplayName(String email) {
        int firstAtIndex = email.indexOf("@");
        return StringUtils.capitalize(firstAtIndex > 0 ? email.substring(0, firstAtIndex).toLowerCase() : nullToEmpty(email).toLowerCase());
    }

    /**
     * 得到邮箱用户名
     */
    public static String getEmailUsername(String email) {
        int firstAtIndex = email.indexOf("@");
        return firstAtIndex > 0 ? email.substring(0, firstAtIndex) : nullToEmpty(email);
    }

    public static String capitalize(String value) {
        // Blank input, including null, is returned unchanged rather than converted.
        if (isBlank(value)) {
            return value;
        }

        if (value.length() == 1) {
            return value.toUpperCase();
        } else {
            return value.substring(0, 1).toUpperCase() + value.substring(1);
        }
    }

    /**
     * @param value String对象
     * @return 如果value为null值，返回""，否则返回原值
     */
    public static String nullToEmpty(String value) {
        return defaultIfNull(value, "");
    }

    /**
     * @param value        String对象
     * @param defaultValue 默认值
     * @return 如果value为null值，返回default的值，否则返回value的值
     */
    public static String defaultIfNull(String value, String defaultValue) {
        return (value == null) ? defaultValue : value;
    }

    /**
     * Counts characters 32 to 128 as half a unit and all others as one. "ab中" gives 0.5 + 0.5 + 1
     * = 2, and "abc" gives 1.5, which Math.round turns into 2, because multiplying and dividing by
     * 10 leaves the value unchanged.
     */
    public static int getDisplayWidth(String value) {
        if (isBlank(value)) {
            return 0;
        } else {
            double width = 0.0D;
            char[] chars = value.toCharArray();

            for(int i = 0; i < chars.length; ++i) {
                char c = chars[i];
                if (c >= 32 && c <= 128) {
                    width += 0.5D;
                } else {
                    width += 1.0D;
                }
            }

            return (int) Math.round(width * (double) 10.0F / (double) 10.0F);
        }
    }
    /**
     * Returns the text with the suffix appended when it fits in maxWidth. When it does not, it
     * keeps a prefix followed by "..." and the suffix; when even "..." plus the suffix is too
     * wide, that alone is returned.
     */
    public static String ellipsizeWithSuffix(String text, int maxWidth, Paint paint, String suffix) {
        Rect textBounds = new Rect();
        Rect suffixBounds = new Rect();
        Rect ellipsisBounds = new Rect();
        StringBuilder builder = new StringBuilder();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        paint.getTextBounds(suffix, 0, suffix.length(), suffixBounds);
        paint.getTextBounds("..." + suffix, 0, ("..." + suffix).length(), ellipsisBounds);
        int end = 1;
        int fullWidth = textBounds.width() + suffixBounds.width();

        if (ellipsisBounds.width() > maxWidth) {
            text = builder.append("...").append(suffix).toString();
        } else if (fullWidth > maxWidth) {
            Rect bounds = new Rect();
            // Grows the kept prefix one character at a time from two characters and keeps the
            // first candidate whose width reaches maxWidth. The result can therefore be slightly
            // wider than maxWidth.
            while (bounds.width() < maxWidth && end <= text.length()) {
                ++end;
                bounds = new Rect();
                builder.setLength(0);
                builder.append(text.substring(0, Math.min(end, text.length())));
                builder.append("...");
                builder.append(suffix);
                paint.getTextBounds(builder.toString(), 0, builder.toString().length(), bounds);
            }

            text = builder.toString();
        } else {
            text = text + suffix;
        }

        return text;
    }

    public static String formatEscaped(String format, String... args) {
        String[] escapedArgs = new String[args.length];

        for(int i = 0; i < args.length; ++i) {
            escapedArgs[i] = args[i].replaceAll("%", "%%");
        }

        return String.format(format, (Object[])escapedArgs);
    }

    public static String getAppString(int resId) {
        // Depends on the Application singleton having been created.
        return Application.getInstance().getString(resId);
    }

    public static String normalizeWhitespace(String value) {
        // Collapses every run of whitespace, including newlines and tabs, into one space before
        // trimming.
        return value.replaceAll("\\s+", " ").trim();
    }

    public static int measureTextWidth(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Bounds width is the ink extent of the glyphs, which can differ from the advance width
        // Paint.measureText reports.
        return bounds.width();
    }

    public static boolean isQqEmail(String email) {
        // Case-sensitive, so an address in upper case is not matched.
        return email.endsWith("@qq.com");
    }

    public static boolean isNetEaseEmail(String email) {
        // matches requires the whole string to fit, with at least one character before '@' and the
        // domain exactly one of the listed ones.
        return email.matches(".+@(163\\.com|126\\.com|yeah\\.net|vip\\.163\\.com|vip\\.126\\.com|188\\.com)");
    }
}
