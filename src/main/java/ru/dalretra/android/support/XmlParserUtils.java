package ru.dalretra.android.support;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reading helpers for pull-parsed XML such as plugin manifests.
 */
public final class XmlParserUtils {
    private XmlParserUtils() {
    }

    /**
     * Reads the text of the element {@code name} the parser stands on and leaves the parser on its
     * end tag; an element without text gives an empty string.
     */
    public static String readText(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, name);
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, name);
        return result;
    }

    /**
     * Skips the element the parser stands on with its whole subtree, leaving the parser on its end
     * tag.
     */
    public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    break;
            }
        }
    }
}
