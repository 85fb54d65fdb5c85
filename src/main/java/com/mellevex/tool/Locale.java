/*
 * Reports the user's preferred locales by index. From Android N it reads the configuration's full
 * LocaleList. Earlier versions expose only one locale, so the count is 1 and getLocale ignores the
 * index.
 */
package com.mellevex.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.mellevex.unitygame.MainActivity;

public class Locale {
    /**
     * Callers use this count as the upper bound when looping over getLocale.
     */
    public int getLocaleCount() {
        int count = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = MainActivity.getContext();
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            LocaleList locale_list = config.getLocales();
            count = locale_list.size();
        }
        return count;
    }
    /**
     * Returns a BCP 47 tag such as en-US where the platform offers one; below Lollipop it builds
     * language_country instead, e.g. en_US, or just en when no country is set.
     */
    public String getLocale(int index) {
        String result;
        Context context = MainActivity.getContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            LocaleList locale_list = config.getLocales();
            // index should be below getLocaleCount().
            java.util.Locale locale = locale_list.get(index);
            result = locale.toLanguageTag();
        }
        else {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            java.util.Locale locale = config.locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                result = locale.toLanguageTag();
            }
            else {
                result = locale.getLanguage();
                String country = locale.getCountry();
                if (country != null && !country.isEmpty()) {
                    result += "_" + country;
                }
            }
        }
        return result;
    }
}
