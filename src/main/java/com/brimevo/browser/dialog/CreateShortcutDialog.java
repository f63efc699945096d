/*
 * Builds an add-to-home-screen dialog for a page and, on OK, broadcasts a launcher shortcut that
 * reopens the URL in ChromeActivity. show opens the dialog at once and starts LoadPageTask on the
 * thread pool. In the background the task fetches the page HTML, looks for a touch-icon link and
 * then an itemprop image meta tag, and downloads that image. If that fails, it draws a coloured
 * letter tile from the host's initial. Back on the main thread the task shows the icon, fills the
 * name field and stores the icon in the static cachedIcon, which the OK listener reads when the
 * user confirms.
 */
package com.brimevo.browser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brimevo.browser.utils.AppUtils;
import com.calvotor.common_lib.util.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;

public class CreateShortcutDialog {
	/**
	 * Holds the last icon stored by LoadPageTask. OkClickListener passes it to
	 * createShortcut, where null selects the app launcher icon.
	 */
	static Bitmap cachedIcon = null;
	/**
	 * Tile background colours for createLetterIcon, picked by the first UTF-8 byte of the text
	 * modulo 7; the literal 7 there matches these seven entries, so changing the count means
	 * changing it too.
	 */
	private static final int[] iconColors = {
		0xFF4DD1E1, 0xFFB388FF, 0xFF9E9E9E,
		0xFFFF6E40, 0xFF9575CD, 0xFFF9A625, 0xFF00C853
	};

	/**
	 * Shows the "add to home screen" dialog for the page. The name field takes the given title,
	 * or the page's own once it is fetched, and the icon replaces the progress bar when it has
	 * loaded; OK creates the shortcut with the typed name.
	 */
	public static void show(final Context context, final String url, final String title) {
		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_create_shortcut, null);
		final EditText nameInput = (EditText) view.findViewById(R.id.edit_text);
		// Cleared before the task starts so an icon from an earlier dialog is not reused; until
		// LoadPageTask stores a new one, OK falls back to the launcher icon.
		cachedIcon = null;
		new AlertDialog.Builder(context).setTitle(R.string.shortcut_dialog_title).setView(view)
				.setPositiveButton(R.string.shortcut_dialog_ok, new OkClickListener(nameInput, url, context))
				.setNegativeButton(R.string.CANCEL, null)
				.show();
		// Started after the dialog is shown so the views it updates exist; the thread pool
		// executor lets it run alongside other AsyncTasks instead of waiting in the default serial
		// queue.
		new LoadPageTask(context, url, title, (ProgressBar) view.findViewById(R.id.progress_bar),
				(ImageView) view.findViewById(R.id.image), nameInput).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	static void createShortcut(final Context context, final String customName,
							   final String shortcutUrl, final Bitmap icon) {
		final Context appContext = context.getApplicationContext();

		final Intent shortcutIntent = new Intent(appContext, ChromeActivity.class);
		// NEW_TASK is needed because the launcher starts this intent from outside any task of the
		// app; CLEAR_TOP reuses an existing ChromeActivity in that task instead of stacking
		// another on it.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The page URL rides as the intent data; Uri.parse does no validation, so a malformed URL
		// still yields a shortcut.
		shortcutIntent.setData(Uri.parse(shortcutUrl));

		//create intent
		final Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		//set shortcut name
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, customName);

		//set icon
		if (icon == null) {
			// A null icon (both the download and the letter tile failed, or OK came before loading
			// finished) switches to a resource reference, which the launcher resolves itself
			// instead of receiving bitmap pixels.
			final Intent.ShortcutIconResource iconResource =
					Intent.ShortcutIconResource.fromContext(appContext, R.drawable.ic_launcher);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		} else {
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		}

		//set add action
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		//send broadcast
		appContext.sendBroadcast(intent);
	}

	/**
	 * Does network I/O, so it must run off the main thread, as LoadPageTask does. It can
	 * still return null if the letter tile cannot be drawn.
	 */
	public static Bitmap loadIcon(final Context context, final String url) {
		// downloadBitmap already returns null for empty bitmaps, so the size test below is a
		// second guard; any null result gets a 48 dp square letter tile.
		Bitmap result = CreateShortcutDialog.downloadBitmap(url);

		if (result == null || (result.getWidth() <= 0 || result.getHeight() <= 0)) {
			final int iconWidth = Utils.dipToPx(context, 48);
			final int iconHeight = Utils.dipToPx(context, 48);
			// The same initial string is both drawn on the tile and used to choose its colour.
			final String hostChar = AppUtils.getHostInitial(url);
			result = CreateShortcutDialog.createLetterIcon(context, iconWidth, iconHeight, hostChar);
		}

		return result;
	}

	/**
	 * Does network I/O. Finds an icon URL in two steps, a touch-icon link first and an itemprop
	 * image meta tag second, then decodes the image at that URL. Returns null when no URL is
	 * found, decoding fails or the bitmap has no pixels; exceptions are swallowed after
	 * Utils.onError.
	 */
	public static Bitmap downloadBitmap(final String pageUrl) {
		Bitmap result = null;

		try {
			// A failed fetch gives an empty page, so both finders return empty and no image
			// request is made.
			String page = fetchPageContent(pageUrl);
			String iconUrl = findTouchIconUrl(page, pageUrl);

			if (Utils.isEmpty(iconUrl)) {
				iconUrl = findImageMetaUrl(page, pageUrl);

				// Fixed fallback URL, used only when neither tag gave a URL and AppUtils.isVkUrl
				// accepts the page URL.
				if (Utils.isEmpty(iconUrl) && AppUtils.isVkUrl(pageUrl)) {
					iconUrl = "https://vk.com/images/safari_120.png";
				}
			}

			if (!Utils.isEmpty(iconUrl)) {
				URL request = new URL(iconUrl);
				URLConnection connection = request.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream inputStream = connection.getInputStream();
				// decodeStream returns null for data it cannot decode, such as an HTML body, which
				// the check below treats like a missing icon.
				result = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}
		} catch (final Exception e) {
            Utils.onError();
		}

		// Zero-sized bitmaps count as no icon, so callers only need a null check.
		if (result == null || (result.getWidth() <= 0 || result.getHeight() <= 0)) {
			result = null;
		}

		return result;
	}

	/**
	 * Redirects 301 and 302 are followed by hand because HttpURLConnection does not follow them
	 * across protocols, such as http to https. Any error, or a 21st redirect as in a cycle,
	 * returns "".
	 */
	private static String fetchPageContent(final String pageUrl) {
		String result = "";

		try {

			String downloadPage = pageUrl;

			for (int redirects = 0; redirects <= 20; redirects++) {
				final URL request = new URL(downloadPage);
				HttpURLConnection urlConnection = (HttpURLConnection) request.openConnection();
				urlConnection.setInstanceFollowRedirects(true);
				urlConnection.setDoInput(true);
				urlConnection.connect();

				final int code = urlConnection.getResponseCode();

				if (code == HttpURLConnection.HTTP_MOVED_PERM ||
						code == HttpURLConnection.HTTP_MOVED_TEMP) {
					final String location = urlConnection.getHeaderField("Location");
					// A relative Location such as /home is resolved against the current URL's
					// scheme and host before the next request.
					final URL url = new URL(new URL(downloadPage), location);
					downloadPage = url.toExternalForm();
				} else {
					// Any status other than 301 or 302 lands here; for 4xx and 5xx codes
					// getInputStream throws, and the catch leaves the result empty.
					final InputStream pageStream = urlConnection.getInputStream();
					result = Utils.readStream(pageStream);
					pageStream.close();
					break;
				}

			}
		} catch (final Exception e) {
            Utils.onError();
		}

		return result;
	}

	/**
	 * Cuts out the HTML tag around the first "apple-touch-icon" and returns its href value in
	 * double or single quotes. Root-relative and protocol-relative values are completed from the
	 * page URL; other values come back as written. Returns "" when nothing matches or on any
	 * exception.
	 */
	private static String findTouchIconUrl(final String page, final String pageUrl) {
		String result = "";

		try {
			String tagWord = "apple-touch-icon";

			int pos = page.indexOf(tagWord);

			// Index 0 is rejected along with not found, since a marker at the very start has no
			// '<' before it.
			if (pos > 0) {
				// The marker can sit before or after href inside the tag, so the whole tag from
				// the preceding '<' to the following '>' is taken rather than parsing forward from
				// the marker.
				int lastBracketPos = page.lastIndexOf("<", pos);
				int nextBracketPos = page.indexOf(">", pos);

				if (lastBracketPos > 0 && nextBracketPos > 0) {
					String tag = page.substring(lastBracketPos, nextBracketPos + 1);

					// Group 3 is the value: 1 to 200 non-space characters up to a closing quote.
					// Group 1 needs at least one character before href=, which the leading '<'
					// always supplies, and being greedy it makes the last href= within reach win.
					String regex = "^(.{1,200})(href=\")(\\S{1,200})(\")(.*)";
					String regex2 = "^(.{1,200})(href=')(\\S{1,200})(')(.*)";

					String[] regexArray = {regex, regex2};

					for (String currentRegex : regexArray) {
						Pattern pattern = Pattern.compile(currentRegex);
						Matcher matcher = pattern.matcher(tag);

						// groupCount is always 5 for these patterns, so only find() decides; the
						// first pattern that matches ends the loop, so a double-quoted href wins
						// over a single-quoted one.
						if (matcher.find() && matcher.groupCount() >= 5) {
							result = matcher.group(3);

							final Uri uri = Uri.parse(pageUrl);

							// A protocol-relative value gets only the page scheme and a colon; a
							// root-relative one gets scheme, "://" and the page host. The length
							// test leaves a lone "/" as written.
							if (result.length() > 1 && result.startsWith("//")) {
								result = uri.getScheme() + ":" + result;
							} else if (result.length() > 1 && result.startsWith("/")) {
								result = uri.getScheme() + "://" + uri.getHost() + result;
							}

							break;
						}
					}
				}
			}
		} catch (final Exception e) {
            Utils.onError();
			result = "";
		}

		return result;
	}

	/**
	 * Same extraction as findTouchIconUrl, but around the first itemprop="image" (double-quoted
	 * form only) and reading the content attribute instead of href.
	 */
	private static String findImageMetaUrl(final String page, final String pageUrl) {
		String result = "";

		try {
			String tagWord = "itemprop=\"image\"";

			int pos = page.indexOf(tagWord);

			// Stays null when the marker or either bracket is missing, which skips the regex step
			// and returns "".
			String tag = null;

			if (pos > 0) {
				int lastBracketPos = page.lastIndexOf("<", pos);
				int nextBracketPos = page.indexOf(">", pos);

				if (lastBracketPos > 0 && nextBracketPos > 0) {
					tag = page.substring(lastBracketPos, nextBracketPos + 1);
				}
			}

			if (tag != null) {
				String regex = "^(.{1,200})(content=\")(\\S{1,200})(\")(.*)";
				String regex2 = "^(.{1,200})(content=')(\\S{1,200})(')(.*)";

				String[] regexArray = {regex, regex2};

				for (String currentRegex : regexArray) {
					Pattern pattern = Pattern.compile(currentRegex);
					Matcher matcher = pattern.matcher(tag);

					if (matcher.find() && matcher.groupCount() >= 5) {
						result = matcher.group(3);

						final Uri uri = Uri.parse(pageUrl);

						if (result.length() > 1 && result.startsWith("//")) {
							result = uri.getScheme() + ":" + result;
						} else if (result.length() > 1 && result.startsWith("/")) {
							result = uri.getScheme() + "://" + uri.getHost() + result;
						}

						break;
					}
				}
			}

		} catch (final Exception e) {
            Utils.onError();
			result = "";
		}

		return result;
	}

	/**
	 * Draws a width-by-height tile: a solid colour chosen from rawText, the text centred in bold
	 * white, then the square_mask drawable used as an alpha mask so the tile takes the mask's
	 * shape. Returns null on any exception or OutOfMemoryError from the pixel allocations.
	 */
	private static Bitmap createLetterIcon(final Context context, final int width,
										   final int height, final String rawText) {
		Bitmap bitmap = null;

		try {
			final Bitmap letterMask = BitmapFactory.decodeResource(context.getResources(), R.drawable.square_mask);
			// The full mask rectangle is the source, so drawBitmap scales the mask to whatever
			// size the tile is.
			final Rect maskRect = new Rect(0, 0, letterMask.getWidth(), letterMask.getHeight());

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);

			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			final Paint colorPaint = new Paint();

			int colorId = iconColors[0];

			// Only the first byte chooses the colour, so all texts starting with the same byte
			// share a colour.
			final byte[] hashArray = rawText.getBytes(StandardCharsets.UTF_8);

			// An empty text keeps iconColors[0].
			if (hashArray != null && hashArray.length > 0) {
				int hashValue = hashArray[0];

				// Java bytes are signed; adding 256 maps -128..-1 to 128..255 so the modulo is
				// never negative. Example: 'g' is 103 and 103 % 7 = 5, giving iconColors[5]; a
				// byte of -61 becomes 195 and 195 % 7 = 6.
				if (hashValue < 0) {
					hashValue = hashValue + 256;
				}

				colorId = iconColors[hashValue % 7];
			}

			colorPaint.setColor(colorId);

			canvas.drawRect(0f, 0f, width, height, colorPaint);

			colorPaint.setColor(0xFFFFFFFF);
			colorPaint.setAntiAlias(true);
			colorPaint.setTypeface(Typeface.DEFAULT_BOLD);
			final float textSize = Utils.spToPx(context, 26);
			colorPaint.setTextSize(textSize);
			colorPaint.setTextAlign(Paint.Align.CENTER);

			// ascent is negative and descent positive, so the sum is usually negative; subtracting
			// half of it moves the baseline down so the glyphs centre vertically. Example: ascent
			// -24, descent 6 gives -18, so y = height / 2 + 9.
			float textHeightSum = colorPaint.descent() + colorPaint.ascent();

			int x = canvas.getWidth() / 2;
			int y = (int) (canvas.getHeight() / 2 - textHeightSum / 2);

			canvas.drawText(rawText, x, y, colorPaint);

			paint.setFilterBitmap(true);
			// DST_IN keeps the drawn colour and text only where the mask has alpha, scaled by it,
			// and clears the rest.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			canvas.drawBitmap(letterMask, maskRect, new Rect(0, 0, width, height), paint);
		} catch (final Exception | OutOfMemoryError e) {
            Utils.onError();
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Does network I/O. Returns the raw text between the first lowercase "<title>" and the "</title>" after it,
	 * or "" when they are absent or the tag starts at index 0.
	 */
	public static String fetchPageTitle(
			final String pageUrl) {
		String result;
		String page = CreateShortcutDialog.fetchPageContent(pageUrl);

		result = "";

		String tagWord = "<title>";

		int pos = page.indexOf(tagWord);

		if (pos > 0) {
			// 7 is the length of "<title>", so pos now points at the first title character.
			pos += 7;
			int lastBracketPos = page.indexOf("</title>", pos);

			if (pos > 0 && lastBracketPos > 0) {
				// The text is returned undecoded, so HTML entities and surrounding whitespace
				// reach the name field as they are.
				result = page.substring(pos, lastBracketPos);
			}
		}

		return result;
	}

	/**
	 * Creates the shortcut with the name field's current text, which is empty if the user cleared
	 * it, then shows a toast with {$DOMAIN} replaced by the URL's host domain.
	 */
	static final class OkClickListener implements DialogInterface.OnClickListener {
		private EditText nameInput;
		private String shortcutUrl;
		private Context context;

		OkClickListener(EditText nameInput, String shortcutUrl, Context context) {
			this.nameInput = nameInput;
			this.shortcutUrl = shortcutUrl;
			this.context = context;
		}

		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			String customName = this.nameInput.getText().toString();
			// cachedIcon is read at click time, so OK pressed before loading finishes gets the
			// launcher icon.
			CreateShortcutDialog.createShortcut(this.context, customName, shortcutUrl,
					CreateShortcutDialog.cachedIcon);

			String hint = this.context.getText(R.string.shortcut_dialog_hint).toString();
			hint = hint.replace("{$DOMAIN}", Utils.hostDomain(shortcutUrl));

			Toast.makeText(this.context, hint, Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Loads icon and title on a pool thread and applies them to the dialog's views in
	 * onPostExecute on the main thread; AsyncTask makes the fields written in doInBackground
	 * visible there.
	 */
	static final class LoadPageTask extends AsyncTask<Void, Void, Void> {
		private String customName;
		private Context context;
		private Bitmap icon;
		private String title;
		private ProgressBar progressBar;
		private ImageView imageView;
		private EditText editText;
		private String url;

		LoadPageTask(Context context, String url, String customName, ProgressBar progressBar,
				ImageView imageView, EditText editText) {
			this.context = context;
			this.url = url;
			this.customName = customName;
			this.progressBar = progressBar;
			this.imageView = imageView;
			this.editText = editText;
		}

		@Override
		protected final Void doInBackground(final Void... params) {
			this.icon = CreateShortcutDialog.loadIcon(this.context, this.url);
			// A given title saves a request; otherwise the page is fetched a second time, because
			// loadIcon does not hand back the HTML.
			if (Utils.isEmpty(this.customName)) {
				this.title = CreateShortcutDialog.fetchPageTitle(this.url);
			} else {
				this.title = this.customName;
			}
			return null;
		}

		@Override
		protected final void onPostExecute(final Void result) {
			// With no icon the progress bar stays visible and cachedIcon stays null, so OK uses
			// the launcher icon.
			if (this.icon != null) {
				this.progressBar.setVisibility(View.INVISIBLE);
				this.imageView.setImageBitmap(this.icon);
				CreateShortcutDialog.cachedIcon = this.icon;
			}
			// Runs even when the icon failed, and overwrites anything the user typed while
			// loading; an empty title empties the field.
			this.editText.setText(this.title);
		}


	}
}
