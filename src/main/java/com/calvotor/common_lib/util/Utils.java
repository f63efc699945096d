/*
 * Static helpers for the library: null-tolerant string checks, dp/sp to pixel conversion, MD5 hex,
 * small view and dialog helpers, and lenient converters that read loosely typed values out of raw
 * Maps. The get readers catch their own exceptions and return a default (0, "", false or null), so
 * that default can mean missing as well as malformed. downloadFile does blocking network I/O and
 * must run off the main thread, while setWallpaper hands its work to WallpaperTask.
 */
package com.calvotor.common_lib.util;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

@SuppressWarnings({ "rawtypes" })
public final class Utils {
	static {
		Calendar.getInstance();
	}

	// Has no body; calling it only makes the class load, which runs the static
	// Calendar.getInstance() block first.
	public static void init() {}

	public static void logPair(String key, String value) {
		if (value != null && !key.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append(key);
			sb.append(" ");
			sb.append(value);
		}
	}

	public static void onError() {
	}

	// A random version 4 UUID in the standard 36-character hyphenated form.
	public static String randomUuid() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	// Both null and "" count as empty, but a string of spaces does not.
	public static boolean isEmpty(String str) {
		return (str == null) || (str.length() == 0);
	}

	// Null-safe equality: null equals only null, and otherwise String.equals decides.
	public static boolean equalsNullable(String a, String b) {
		if (a == null) {
			return b == null;
		} else {
			return a.equals(b);
		}
	}

	// Lowercases both with the default locale before comparing, then applies the same null rule as
	// equalsNullable.
	public static boolean equalsIgnoreCase(String a, String b) {
		if (a != null) {
			a = a.toLowerCase();
		}

		if (b != null) {
			b = b.toLowerCase();
		}

		if (a == null) {
			return b == null;
		} else {
			return a.equals(b);
		}
	}

	// Rounds to the nearest pixel, so at density 1.5 a value of 3 dip is 4.5 px and becomes 5.
	public static int dipToPx(Context c, int dip) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, c.getResources().getDisplayMetrics()));
	}

	public static float dipToPx(Context c, float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				c.getResources().getDisplayMetrics());
	}

	// SP units use the scaled density, so the user's font size setting changes the result; it then
	// rounds like dipToPx.
	public static int spToPx(Context c, int sp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				sp, c.getResources().getDisplayMetrics()));
	}

	public static float spToPx(Context c, float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				c.getResources().getDisplayMetrics());
	}

	// Tries the locale-independent Double.parseDouble first, then the default locale's
	// NumberFormat, which in an English locale reads "1,234" as 1234. Text that neither accepts,
	// including null, gives 0.0.
	private static double parseDoubleSafe(String s) {
		double result = 0.0;
		try {
			result = Double.parseDouble(s);
		} catch (Exception e) {
			try {
				Number n = NumberFormat.getInstance().parse(s);
				result = n.doubleValue();
			} catch (Exception ex) {
			}
		}

		return result;
	}

	public static boolean isLandscape(Context c) {
		return (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	// Hex-encodes the digest as two lowercase, zero-padded digits per byte, so the result is 32
	// characters. The input is encoded with the platform default charset, and "" is returned only
	// if MD5 is unavailable.
	public static String md5Hex(String val) {
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(val.getBytes());
			byte[] bb = m.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b: bb) {
				String hex = Integer.toHexString(b & 0xFF);
				while (hex.length() < 2) hex = "0" + hex;
				sb.append(hex);
			}

			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return "";
	}
	// Returns the 16 raw digest bytes, or null if MD5 is unavailable; unlike md5Hex there is no
	// empty fallback.
	public static byte[] md5Bytes(String val) {
		byte[] bb = null;

		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(val.getBytes());
			bb = m.digest();
		} catch (NoSuchAlgorithmException e) {
		}

		return bb;
	}

	// The OK button cancels the dialog through CancelClickListener rather than dismissing it.
	public static void showAlert(Context c, String title, String message) {
		new AlertDialog.Builder(c).setTitle(title).setMessage(message)
				.setPositiveButton("OK", new CancelClickListener()).show();
	}

	// View.setBackground exists from API 16; older releases only have the deprecated
	// setBackgroundDrawable.
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	// All four edges are inclusive, unlike Rect.contains, so a point at (right, bottom) counts as
	// inside.
	public static boolean isPointInRect(Point ptMouse, Rect rectBounds) {
		return ((ptMouse.x >= rectBounds.left)
				&& (ptMouse.x <= rectBounds.right)
				&& (ptMouse.y >= rectBounds.top) && (ptMouse.y <= rectBounds.bottom));
	}

	// Line breaks are dropped, so "a\nb" becomes "ab". Any error closes the stream and returns "".
	public static String readStream(InputStream is) {
		String s = "";
		try {
			// Decodes as UTF-8. On success both the reader and the caller's stream are closed, so
			// the stream cannot be read again.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			is.close();
			s = sb.toString();
		} catch (Exception e) {
			try {
				is.close();
			} catch (Exception ignored) {
			}
		}
		return s;
	}

	// Returns an Integer as it is and decodes Strings with Integer.decode, so "0x1F" gives 31 and
	// "010" gives 8 as octal. Null, other types such as Long, and undecodable strings all give 0.
	public static Integer toInteger(Object obj) {
		try {
			if ((obj != null)) {
				if (obj instanceof Integer) {
					return (Integer)obj;
				} else if (obj instanceof String) {
					return Integer.decode((String)obj);
				}
			}
		} catch (Exception e) {
		}

		return 0;
	}

	// Same conversion as toInteger(Object), except that a string that fails to decode gives -1
	// rather than 0, which tells bad text apart from null or unsupported types.
	public static Integer toInteger(Object obj, int test) {
		try {
			if ((obj != null)) {
				if (obj instanceof Integer) {
					return (Integer)obj;
				} else if (obj instanceof String) {
					return Integer.decode((String)obj);
				}
			}
		} catch (Exception e) {
			return -1;
		}

		return 0;
	}

	// A null map or a missing key yields 0, the second through toInteger.
	public static Integer getInteger(Map m, String key) {
		Integer result = 0;
		try {
			if (m == null) {
				result = 0;
			} else {
				result = toInteger(m.get(key));
			}
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

	// Only Float and String are converted, so a Double or Integer value gives 0f, as does text
	// that Float.valueOf rejects.
	public static Float toFloat(Object obj) {
		try {
			if ((obj != null)) {
				if (obj instanceof Float) {
					return (Float)obj;
				} else if (obj instanceof String) {
					return Float.valueOf((String)obj);
				}
			}
		} catch (Exception e) {
		}
		return 0f;
	}

	// Widest of the converters: Double, Float, Integer and Long are widened, Strings go through
	// parseDoubleSafe, and any other type gives 0.
	public static Double toDouble(Object obj) {
		try {
			if ((obj != null)) {
				if (obj instanceof Double) {
					return (Double)obj;
				} else if (obj instanceof Float) {
					return ((Float)obj).doubleValue();
				} else if (obj instanceof String) {
					return parseDoubleSafe((String)obj);
				} else if (obj instanceof Integer) {
					return ((Integer)obj).doubleValue();
				} else if (obj instanceof Long) {
					return ((Long)obj).doubleValue();
				}
			}
		} catch (Exception e) {
		}

		return 0d;
	}

	// Integer is widened and Strings use Long.decode, so "0x10" is 16; other types or bad text
	// give 0.
	public static Long toLong(Object obj) {
		try {
			if ((obj != null)) {
				if (obj instanceof Integer) {
					return ((Integer)obj).longValue();
				} else if (obj instanceof Long) {
					return (Long)obj;
				} else if (obj instanceof String) {
					return Long.decode((String)obj);
				}
			}
		} catch (Exception e) {
		}

		return 0L;
	}

	// Applies the same rules as toLong to m.get(key), with 0 for a null map.
	public static Long getLong(Map m, String key) {
		Long result = 0L;
		try {
			if (m == null) {
				result = 0L;
			} else {
				Object obj = m.get(key);
				if ((obj != null)) {
					if (obj instanceof Integer) {
						return ((Integer)obj).longValue();
					} else if (obj instanceof Long) {
						return (Long)obj;
					} else if (obj instanceof String) {
						return Long.decode((String)obj);
					}
				}
			}
		} catch (Exception e) {
			result = 0L;
		}
		return result;
	}

	private static String bytesToString(byte[] bb) {
		String result = "";
		try {
			result = new String(bb, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	// Handles Integer, String, Double, Long and UTF-8 byte arrays; null and other types such as
	// Float or Boolean give an empty string.
	public static String toText(Object obj) {
		if ((obj != null)) {
			if (obj instanceof Integer) {
				return String.valueOf(obj);
			} else if (obj instanceof String) {
				return (String)obj;
			} else if (obj instanceof Double) {
				return String.valueOf(obj);
			} else if (obj instanceof Long) {
				return Long.toString((Long)obj);
			} else if (obj instanceof byte[]) {
				return bytesToString((byte[])obj);
			}
		}
		return "";
	}

	// A null map throws inside the try and yields "", and a missing key gives "" through toText.
	public static String getString(Map m, String key) {
		String result = "";
		try {
			result = toText(m.get(key));
		} catch (Exception e) {
			result = "";
		}

		return result;
	}

	// Returns null when the key is absent or its value is not a Map, because the
	// ClassCastException is swallowed.
	public static Map getMap(Map m, String key) {
		try {
			Object obj = m.get(key);
			if ((obj != null)) {
				return (Map)obj;
			}
		} catch (Exception e) {
		}

		return null;
	}

	// The value must be an ArrayList itself; any other List implementation fails the cast and
	// gives null.
	public static ArrayList getList(Map m, String key) {
		try {
			Object obj = m.get(key);
			if ((obj != null)) {
				return (ArrayList)obj;
			}
		} catch (Exception e) {
		}

		return null;
	}

	// Strings are true unless empty, "false" or "0" in any case, so "no" counts as true. Integer
	// and Long are true when non-zero, and other types are false.
	public static boolean toBoolean(Object obj) {
		if ((obj != null)) {
			if (obj instanceof Boolean) {
				return (Boolean)obj;
			} else if (obj instanceof Integer) {
				return ((Integer)obj != 0);
			} else if (obj instanceof Long) {
				return ((Long)obj != 0);
			} else if (obj instanceof String) {
				String s = Utils.toText(obj).toLowerCase();
				if (s.length() > 0 && !s.equals("false") && !s.equals("0")) {
					return true;
				}
			}
		}
		return false;
	}

	// A null map throws inside the try and gives false.
	public static boolean getBoolean(Map m, String key) {
		boolean result = false;
		try {
			Object o = m.get(key);
			return toBoolean(o);
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	// Blocking download that sends the WebView cookies stored for url and writes the body to dest
	// in 4 KB chunks. It returns true only if the whole copy finished.
	public static boolean downloadFile(String url, File dest) {
		boolean successful = true;

		OutputStream output = null;
		InputStream input = null;
		HttpURLConnection connection = null;
		try {
			URL u = new URL(url);
			connection = (HttpURLConnection)u.openConnection();

			String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
			if (!Utils.isEmpty(cookie)) {
				connection.setRequestProperty("Cookie", cookie);
			}

			connection.connect();
			// Any status other than 200 returns false before dest is opened, so no file is
			// created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return false;
			}

			input = connection.getInputStream();
			output = new FileOutputStream(dest);

			byte data[] = new byte[4096];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
		} catch (Exception e) {
			// A failure during the copy returns false and leaves the bytes already written in
			// dest.
			successful = false;
		}

		// Streams are closed on both the success and the failure path, and errors while closing do
		// not change the result.
		try {
			if (output != null) {
				output.close();
			}

			if (input != null) {
				input.close();
			}
		} catch (Exception ignored) {
		}

		if (connection != null) {
			connection.disconnect();
		}

		return successful;
	}

	public static void copyToClipboard(Context c, String label, String text) {
		// Gets a handle to the clipboard service.
		ClipboardManager clipboard = (ClipboardManager) c
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Creates a new text clip to put on the clipboard
		ClipData clip = ClipData.newPlainText(label, text);
		// Set the clipboard's primary clip.
		clipboard.setPrimaryClip(clip);
	}

	// Gives -1, 0 or 1 without subtracting, so extreme pairs such as Integer.MIN_VALUE and 1 still
	// compare correctly.
	public static int compareInts(int lhs, int rhs) {
		return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
	}

	// The masked size is an ordered bucket, so both LARGE and XLARGE screens return true.
	public static boolean isLargeScreen(Context c) {
		int size = (c.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK);
		if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return true;
		}

		return false;
	}

	// Peeks at the first two bytes with mark/reset and wraps the stream in GZIPInputStream only if
	// they match the gzip magic number, low byte first. Otherwise the buffered stream is returned;
	// a stream shorter than two bytes leaves a zero in the buffer and is treated as plain.
	public static InputStream maybeGunzip(InputStream is) {
		BufferedInputStream bufStream = new BufferedInputStream(is);
		try {
			bufStream.mark(2);
			byte[] bytes = new byte[2];
			bufStream.read(bytes);
			bufStream.reset();
			if (((bytes[0] == ((byte)(GZIPInputStream.GZIP_MAGIC))) && (bytes[1] == ((byte)(GZIPInputStream.GZIP_MAGIC >> 8))))) {
				return new GZIPInputStream(bufStream);
			}
		} catch(Exception e) {
		}

		return bufStream;
	}

	// Returns at once, while WallpaperTask downloads and applies the image on the thread pool with
	// no callback.
	public static void setWallpaper(Context c, String url) {
		new WallpaperTask(c, url, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// Returns the text after the last dot: "a.tar.gz" gives "gz", while ".profile", "name." and
	// names without a dot give "".
	public static String fileExtension(String fn) {
		if (fn != null) {
			int i = fn.lastIndexOf(".");
			if (i > 0) {
				return fn.substring(i + 1);
			}
		}

		return "";
	}

	// sizes names the units for successive powers of 1024, starting with bytes. For example, 1536
	// with {"B", "KB"} has a base-1024 log of about 1.06, so the index is 1 and the result is "1.5
	// KB". A size that needs a unit beyond the array falls back to "<size> bytes".
	public static String formatSize(long size, String[] sizes) {
		try {
			if (size < 1024) {
				return size + " " + sizes[0];
			} else {
				double exp = Math.log(size) / Math.log(1024);
				int index = (int)(exp);
				String unit = sizes[index];
				return String.format("%.1f %s", size / Math.pow(1024, index), unit);
			}
		} catch (Exception e) {
		}

		return size + " bytes";
	}

	// A null string is returned as null rather than turned into a bare separator.
	public static String withTrailingSeparator(String str) {
		if (str != null && !str.endsWith(File.separator)) {
			return str + File.separator;
		}

		return str;
	}

	public static String hostDomain(String url) {
		String host;
		try {
			host = new URI(url).getHost();
			String[] parts = host.split("\\.");
			int count = parts.length;
			if (count >= 3) {
				if (Utils.equalsNullable(parts[count - 2], "com")) {
					host = parts[count - 3] + "." + parts[count - 2] + "."
							+ parts[count - 1];
				} else {
					host = parts[count - 2] + "." + parts[count - 1];
				}
			}
		} catch (Exception e) {
			host = "";
		}

		return host;
	}
}
