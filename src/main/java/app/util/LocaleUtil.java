/*
 * Builds a language-country tag from the current locale of the resources. When the locale has a
 * Hant or Hans script, the country becomes TW or CN: zh-Hant-HK yields "zh-TW", while en-US stays
 * "en-US".
 */
package app.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class LocaleUtil {
    private static Locale currentLocale;

    public static String getLanguageTag(Context c){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = c.getResources().getConfiguration().getLocales().get(0);
        } else {
            currentLocale = c.getResources().getConfiguration().locale;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && currentLocale.getScript() != null) {
            return  currentLocale.getLanguage() + "-" + (currentLocale.getScript().equals("Hant") ? "TW" : (currentLocale.getScript().equals("Hans") ? "CN" :  currentLocale.getCountry())) ;
        } else {
            return currentLocale.getLanguage() + "-" + currentLocale.getCountry();
        }
    }

}
