/*
 * Gives page JavaScript a string key/value store backed by a private SharedPreferences file,
 * through getItem and setItem. Storing the background-url key also sets the device wallpaper from
 * that value.
 */
package com.brimevo.browser.js_interface;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvotor.common_lib.util.Utils;

import org.chromium.content.browser.JavascriptInterface;

public class VkThemeInterface extends JsInterface {
	private Context context;
	public static String prefsName = "VkThemeStorage2";
	
	public VkThemeInterface(Context context) {
		this.context = context;
	}
	
	@JavascriptInterface
	public String getItem(String name) {
		Log.d("VkThemeInterface", "getItem ["+name+"]");
		// A missing key yields null; a key stored under a non-string type throws
		// ClassCastException, which is printed and also yields null.
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String val = null;
		try {
			val = settings.getString(name, null);
		}
		catch (ClassCastException cce) { cce.printStackTrace(); }
		return val;
	}
	
	@JavascriptInterface
	public void setItem(String name, String value) {
		Log.d("VkThemeInterface", "setItem ["+name+" / "+value+"]");
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// A null value removes the key instead of storing it.
		if (value == null) {
			settings.edit().remove(name).apply();
		} else {
			settings.edit().putString(name, value).apply();
			if(name.equals("background-url")){
				String url = "http:"+value.substring(1, value.length() - 1);
				Log.d("BRIMEVO", "setWallpaper"+url);
				Utils.setWallpaper(context, url);
			}
		}
	}
}
