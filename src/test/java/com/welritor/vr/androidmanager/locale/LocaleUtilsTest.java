/*
 * Sets the locale to French (France) and checks that LocaleUtils reports it with its display
 * language, and that the asset locales include German, Canadian French and Japanese entries named
 * in their own languages.
 */
package com.welritor.vr.androidmanager.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welritor.vr.androidmanager.SvrCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest extends SvrCase {

    @Test
    public void systemAndAssetLocales() {
        RuntimeEnvironment.setQualifiers("fr-rFR");
        LocaleUtils locales = ai.getLocaleUtils();
        assertEquals("[mLanguage : fr --- mCountry : FR --- DisplayLanguage :  Français]",
                locales.getSystemLocale().toString());
        List<String> all = new ArrayList<>();
        for (SimpleLocale l : locales.getAllAssetLocales()) {
            all.add(l.mLocale + " " + l.getDisplayLanguage());
        }
        // Only presence is checked, so extra asset locales don't fail it; on failure the message
        // prints the whole list.
        assertTrue(all.toString(), all.contains("de_DE Deutsch") && all.contains("fr_CA Français")
                && all.contains("ja_JP 日本語"));
    }
}
