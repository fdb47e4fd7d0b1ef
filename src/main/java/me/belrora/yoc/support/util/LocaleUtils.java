/*
 * Maps the JVM default locale onto one of five supported languages, and derives a language code
 * and yes/no language checks from it. Every method calls currentLanguage, which reads
 * Locale.getDefault() again on each call, so results follow changes to the default locale and
 * nothing is cached.
 */
package me.belrora.yoc.support.util;

import java.util.Locale;

public class LocaleUtils {

    public static Language currentLanguage() {
        Locale locale = Locale.getDefault();
        // The exact TRADITIONAL_CHINESE (zh_TW) match must come before the bare "zh" language
        // check, or Taiwan would fall into simplified; any other Chinese locale, such as zh_HK, is
        // not equal to zh_TW and ends up SIMPLIFIED_CHINESE.
        if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
            return Language.TRADITIONAL_CHINESE;
        } else if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return Language.SIMPLIFIED_CHINESE;
        } else if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            return Language.JAPANESE;
        } else if (locale.getLanguage().equals(Locale.KOREAN.getLanguage())) {
            return Language.KOREAN;
        }
        // Every other language, for example fr_FR, falls back to ENGLISH.
        return Language.ENGLISH;
    }

    public static String getLanguageCode(){
        // Traditional Chinese uses the script form "zh-Hant" rather than a region code, while the
        // other languages return their bare two-letter codes.
        switch (currentLanguage()){
            case SIMPLIFIED_CHINESE:
                return "zh";

            case TRADITIONAL_CHINESE:
                return "zh-Hant";

            case ENGLISH:
                return "en";

            case JAPANESE:
                return "ja";

            case KOREAN:
                return "ko";

            default:
                return "en";
        }
    }

    public static boolean isChinese() {
        return currentLanguage() == Language.SIMPLIFIED_CHINESE ||
                currentLanguage() == Language.TRADITIONAL_CHINESE;
    }

    public static boolean isSimplifiedChinese() {
        return currentLanguage() == Language.SIMPLIFIED_CHINESE;
    }

    public static boolean isTraditionalChinese() {
        return currentLanguage() == Language.TRADITIONAL_CHINESE;
    }

    public static boolean isEnglish() {
        return currentLanguage() == Language.ENGLISH;
    }

    public static boolean isJapanese() {
        return currentLanguage() == Language.JAPANESE;
    }

    public static boolean isKorean() {
        return currentLanguage() == Language.KOREAN;
    }

    /**
     * The five languages currentLanguage can return, with ENGLISH as the fallback.
     */
    public enum Language {
        SIMPLIFIED_CHINESE,
        TRADITIONAL_CHINESE,
        ENGLISH,
        JAPANESE,
        KOREAN
    }
}
