package com.obsatec.android.file;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {

    private Map extensionMap;

    public MimeTypes() {
        extensionMap = new HashMap();
    }

    public final void addMimeType(String extension, String mimetype)
    {
        // Only the type is lowercased; the extension key is stored exactly as given.
        mimetype = mimetype.toLowerCase();
        extensionMap.put(extension, mimetype);
    }

    public final String getMimeType(String fileUrl)
    {
        String extension = "";

        if (fileUrl == null) {
            extension = "";
        } else {
            int dotPos = fileUrl.lastIndexOf(".");
            if (dotPos >= 0) {
                // The extension keeps its dot and is everything after the last dot. For example,
                // "song.mp3" gives ".mp3" and "a.b/c" gives ".b/c".
                extension = fileUrl.substring(dotPos);
            }
        }

        // get type by Android native MimeType map
        String type = "";
        if (extension.length() > 0) {
            // MimeTypeMap is asked without the leading dot, for example "mp3" for "song.mp3".
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));

            if (type != null)
                return type;
        }

        // The table is searched with the dotted, lowercased form, so ".MP3" matches only a key
        // stored as ".mp3".
        extension = extension.toLowerCase();
        type =  (String) extensionMap.get(extension);
        if (type == null) {
            type = "*/*";
        }
        return type;
    }
}
