/*
 * Builds a MimeTypes table from an XML resource by walking pull-parser events until the end of the
 * document. Each "type" start tag adds its extension and mimetype attributes to the table, and all
 * other tags are skipped. Each call starts a new table and replaces the parser field.
 */
package com.obsatec.android.file;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MimeTypeParser {
    private MimeTypes mimeTypes;
    private XmlPullParser parser;

    public final MimeTypes parse(XmlResourceParser xmlinput)
            throws IOException, XmlPullParserException {
        parser = xmlinput;
        mimeTypes = new MimeTypes();

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // For events other than tags, getName may be null, but the name is used only under the
            // tag cases.
            String name = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (name.equals("MimeTypes")) {

                    } else if (name.equals("type")) {
                        String value1 = parser.getAttributeValue(null,"extension");
                        String value2 = parser.getAttributeValue(null,"mimetype");

                        // Store value1 + value2 string...
                        mimeTypes.addMimeType(value1, value2);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equals("MimeTypes")) {

                    }
            }
            // Advancing at the end of every pass is what moves the loop toward END_DOCUMENT;
            // without it the loop would never end.
            eventType = parser.next();
        }

        return mimeTypes;
    }
}
