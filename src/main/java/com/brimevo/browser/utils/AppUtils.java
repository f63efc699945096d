package com.brimevo.browser.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calvotor.common_lib.util.Utils;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Opening links outside the browser, and the letter that stands for a site.
 */
public class AppUtils {
    private static final int MAX_REDIRECTS = 20;

    /**
     * Opens the URL with an ACTION_VIEW intent. With showRedirects the URL's HTTP redirects are
     * followed off the UI thread first; a dialog lists each hop, and its OK opens the final URL.
     */
    public static void launch(final Context context, final String url, boolean showRedirects) {
        if (!showRedirects) {
            view(context, url);
            return;
        }
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                return followRedirects(url);
            }

            @Override
            protected void onPostExecute(final List<String> hops) {
                new AlertDialog.Builder(context).setTitle("redirects")
                        .setMessage(TextUtils.join("\n", hops))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                view(context, hops.get(hops.size() - 1));
                            }
                        }).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void view(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The URL and each address it redirects to, in order. Following stops at the first answer
     * that is not a redirect, at a target that is not http(s), or on an error.
     */
    static List<String> followRedirects(String url) {
        List<String> hops = new ArrayList<>();
        hops.add(url);
        try {
            for (int i = 0; i < MAX_REDIRECTS && url.startsWith("http"); i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (code < 300 || code >= 400 || location == null) break;
                url = new URI(url).resolve(location).toString();
                hops.add(url);
            }
        } catch (Exception e) {
            Utils.onError();
        }
        return hops;
    }

    /**
     * The upper-case first letter of the host without "www." for a URL, or of the text itself:
     * "https://www.example.com/a" and "example" both give "E". Empty for null or empty text.
     */
    public static String getHostInitial(String urlOrText) {
        if (Utils.isEmpty(urlOrText)) return "";
        String host = Uri.parse(urlOrText).getHost();
        String text = host == null ? urlOrText : host;
        if (text.startsWith("www.") && text.length() > 4) text = text.substring(4);
        return text.substring(0, 1).toUpperCase();
    }

    /**
     * True for vk.com and its subdomains.
     */
    public static boolean isVkUrl(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals("vk.com") || host.endsWith(".vk.com"));
    }
}
