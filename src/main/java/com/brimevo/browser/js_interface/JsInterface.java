/*
 * Reads a bundled asset file into one string, as a helper for the JavaScript bridge classes that
 * extend this class.
 */
package com.brimevo.browser.js_interface;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

public class JsInterface {
	public static String readAsset(Context context, String assetName) {
		String result = "";
		try {
			InputStream is = context.getAssets().open(assetName);
			
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token; an empty asset makes next() throw, which leaves result empty.
			result = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
			
			is.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
