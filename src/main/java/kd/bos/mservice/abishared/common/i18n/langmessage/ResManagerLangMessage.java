/*
 * Resolves the user's Locale from the host.lang system property.
 */
package kd.bos.mservice.abishared.common.i18n.langmessage;

import java.util.Locale;

/**
 * Language of the current user.
 */
public class ResManagerLangMessage {

    /**
     * The setting host.lang as a language tag (e.g. "en-US"); Simplified Chinese when unset.
     */
    public static Locale getLocale() {
        String lang = System.getProperty("host.lang");
        if (lang == null || lang.trim().isEmpty()) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        // Trimmed, with underscores turned into hyphens, so "zh_CN" and "zh-CN" give the same
        // Locale.
        return Locale.forLanguageTag(lang.trim().replace('_', '-'));
    }
}
