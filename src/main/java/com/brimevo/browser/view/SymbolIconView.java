/*
 * Draws a letter icon: a colored square with a centered bold symbol, clipped by a shared mask and
 * cached in an offscreen bitmap. setSymbol picks colors per lowercased key from a process-wide
 * map, and on a miss takes the next index from a counter persisted in shared preferences, so new
 * keys cycle through the palette while a seen key keeps its colors. Every setter drops the cache
 * and invalidates, and onDraw rebuilds the bitmap only when it is missing or its size no longer
 * matches the view.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.brimevo.browser.utils.AppUtils;
import com.calvotor.common_lib.util.Utils;

import java.util.HashMap;

import org.chromium.chrome.R;

public class SymbolIconView extends View {

	/**
	 * Background choices, picked by the persisted counter modulo seven.
	 */
	private static final int[] colorPalette = new int[] {
			0xFF4DD1E1,
			0xFFB388FF,
			0xFF9E9E9E,
			0xFFFF6E40,
			0xFF9575CD,
			0xFFF9A625,
			0xFF00C853
	};

	/**
	 * Text choices, picked by the same counter modulo three, e.g. index 8 gives background
	 * colorPalette[1] and text textColors[2].
	 */
	private static final int[] textColors = new int[] {
			0xFFFFFFFF,
			0xFFFFFFFF,
			0xFFFFFFFF
	};

	/**
	 * Decoded once from resources on first draw and then shared by every instance.
	 */
	private static Bitmap maskBitmap;

	private static class ColorStorage {
		int textColor;
		int backgroundColor;
	}

	/**
	 * Maps a lowercased symbol to its ColorStorage for the life of the class; only the counter
	 * survives a restart, not this map.
	 */
	private static HashMap colorStorages = new HashMap();

	private String symbol = "A";
	private int textColor = 0xFFFF0000;
	private int backgroundColor = 0xFFFFFFFF;
	private boolean selected = false;
	private float textSize = 30;
	private Bitmap cache;


	public SymbolIconView(Context context) {
		super(context);
	}

	public SymbolIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SymbolIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// When Utils.isEmpty reports the symbol empty, only the default View drawing runs and no
		// cache is built.
		if (Utils.isEmpty(symbol)) {
			super.onDraw(canvas);
		} else {
			if (cache == null || cache.getWidth() != getWidth() || cache.getHeight() != getHeight()) {
				cache = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				Canvas cacheCanvas = new Canvas(cache);

				Paint paint = new Paint();

				paint.setColor(backgroundColor);
				// Centers the largest square: a 120 by 80 view gives side 80, horizontal offset
				// 20, vertical offset 0, so the rectangle spans 20,0 to 100,80.
				int squareSize = Math.min(getWidth(), getHeight());
				int leftTop = (getWidth() - squareSize) / 2;
				int rightBottom = (getHeight() - squareSize) / 2;
				cacheCanvas.drawRect(leftTop, rightBottom, leftTop + squareSize, rightBottom + squareSize, paint);

				paint.setColor(textColor);
				paint.setAntiAlias(true);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setTextSize(Utils.spToPx(getContext(), textSize));
				paint.setTextAlign(Paint.Align.CENTER);

				int xPos = cacheCanvas.getWidth() / 2;
				// Ascent is negative and descent positive, so subtracting their average centers
				// the glyph box, e.g. height 80, ascent -28, descent 8 gives baseline 40 + 10 =
				// 50.
				int yPos = (int) ((cacheCanvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
				cacheCanvas.drawText(symbol, xPos, yPos, paint);


				// clip the drawn square to the shape of the mask
				Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				maskPaint.setFilterBitmap(true);
				// DST_IN keeps the pixels already drawn only where the mask has alpha, scaled by
				// that alpha.
				maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

				if (maskBitmap == null) {
					maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.square_mask);
				}

				Bitmap mask = maskBitmap;
				int pos = Math.min(getWidth(), getHeight());
				int squareOffset = (getWidth() - pos) / 2;
				int offset = (getHeight() - pos) / 2;
				// The whole mask is scaled into the same centered square used for the background.
				cacheCanvas.drawBitmap(mask, new Rect(0, 0, mask.getWidth(), mask.getHeight()), new Rect(squareOffset, offset, squareOffset + pos, offset + pos), maskPaint);
			}

			canvas.drawBitmap(cache, 0, 0, null);
		}
	}

	public final void setTextSize(float textSize) {
		// Exact float comparison; an equal size keeps the cached bitmap.
		if (textSize == this.textSize) {
			return;
		}

		this.textSize = textSize;
		cache = null;
		invalidate();
	}

	public final void setSymbol(String symbol) {

		// Null and case variants share one entry, so "A" and "a" get the same colors.
		String key = symbol == null ? "" : symbol.toLowerCase();
		ColorStorage storage = (ColorStorage) colorStorages.get(key);
		if (storage == null) {
			storage = new ColorStorage();
			SharedPreferences preferences = getContext().getSharedPreferences("SymbolIconView", Context.MODE_PRIVATE);
			// An unset counter starts at 1, so the first new key uses index 1; the incremented
			// value is written back with apply, which returns before the write reaches storage.
			int index = preferences.getInt("currentIndex", 1);
			preferences.edit().putInt("currentIndex", index + 1).apply();
			storage.backgroundColor = colorPalette[index % colorPalette.length];
			storage.textColor = textColors[index % textColors.length];
			colorStorages.put(key, storage);
		}

		backgroundColor = storage.backgroundColor;
		textColor = storage.textColor;

		// The text drawn is what AppUtils.getHostInitial returns for the lowercased key, not the
		// raw argument.
		this.symbol = AppUtils.getHostInitial(key);
		cache = null;
		invalidate();
	}
}
