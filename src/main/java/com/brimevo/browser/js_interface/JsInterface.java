package com.brimevo.browser.js_interface;

import android.content.Context;

import com.calvotor.common_lib.util.CommonUtils;

import java.io.InputStream;

public class JsInterface {
	public static String readAsset(Context context, String assetName) {
		String result = "";
		try {
			InputStream is = context.getAssets().open(assetName);
			
			result = CommonUtils.readStream(is);
			
			is.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
