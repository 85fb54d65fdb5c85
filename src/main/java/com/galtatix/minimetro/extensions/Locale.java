/*
 * Reports the device's preferred locales as language tags. On API 24 and later it reads the full
 * locale list; below that it exposes the single configured locale as a list of one.
 */
package com.galtatix.minimetro.extensions;

import android.content.Context;
import android.os.Build;

public class Locale
{
    public int getLocaleCount()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Context context = Plugin.instance().context();
            return context.getResources().getConfiguration().getLocales().size();
        }
        // Below API 24 only one locale is available, and getLocale ignores localeIndex in that
        // case.
        return 1;
    }

    public String getLocale(int localeIndex)
    {
        Context context = Plugin.instance().context();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return context.getResources().getConfiguration().getLocales().get(localeIndex).toLanguageTag();
        }
        else
        {
            java.util.Locale locale = context.getResources().getConfiguration().locale;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                return locale.toLanguageTag();
            }
            else
            {
                // Before API 21 there is no toLanguageTag, so the tag is built by hand with an
                // underscore. Language en and country US give en_US, where the other branches
                // would give en-US.
                String tag = locale.getLanguage();
                String region = locale.getCountry();
                if (region != null && !region.isEmpty())
                    tag += "_" + region;
                return tag;
            }
        }
    }
}
