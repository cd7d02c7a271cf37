/*
 * Two static helpers: one picks a UI language code from the system locale out of a fixed supported
 * set, falling back to English, and the other decodes a bitmap from an app asset.
 */
package com.welritor.sdk.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.Locale;

public class Utils {

	public static String GetCurrentLanguage() {
		String sysLang = Locale.getDefault().getLanguage();
		boolean isSupported = false;
		for (int i = 0; i < mSupport.length; ++i) {
			if (sysLang.equals(mSupport[i])) {
				isSupported = true;
				break;
			}
		}

		// The comparison is exact against mSupport, so a system language of "ja" returns "ja"
		// while "fr" returns "en".
		return isSupported ? sysLang : "en";
	}

	public static Bitmap loadBitmapFromAssets(Context context, String fileName) {
		InputStream inputStream = null;
		Bitmap bitmap = null;
		try {
			inputStream = context.getAssets().open(fileName);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			// A missing asset or a read error yields null, and BitmapFactory also returns null for
			// undecodable data. In both cases the finally block still closes the stream.
			bitmap = null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					// do nothing here.
				}
			}
		}

		return bitmap;
	}

	private static String[] mSupport = {
		"en", "ja", "ko", "zh",};
}
