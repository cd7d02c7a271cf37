/*
 * Pairs a java.util.Locale with its language and country codes, and renders its language name in
 * that language itself. It is built either from codes or from an existing Locale, and both paths
 * keep all three fields in sync.
 */
package com.welritor.vr.androidmanager.locale;

import java.util.Locale;

public class SimpleLocale {
    String mCountry;
    String mLanguage;
    Locale mLocale;


    public SimpleLocale(String language, String country) {
        mCountry = country;
        mLanguage = language;
        // The language and country strings are stored exactly as given; the Locale is built from
        // them.
        mLocale = new Locale(language, country);
    }

    public SimpleLocale(Locale locale) {
        mCountry = locale.getCountry();
        mLanguage = locale.getLanguage();
        mLocale = locale;
    }

    public String getDisplayLanguage()
    {
        // The language is named in its own locale, then capitalized; for example Locale("fr","FR")
        // gives "français", which becomes "Français".
        return toTitleCase(mLocale.getDisplayLanguage(mLocale));
    }

    private static String toTitleCase(String value) {
        // Guards charAt(0), which would throw on an empty display name.
        if (value.length() == 0) {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    @Override
    public String toString() {
        return "[mLanguage : " + mLanguage + " --- mCountry : " + mCountry + " --- DisplayLanguage :  " + getDisplayLanguage() + "]";
    }
}
