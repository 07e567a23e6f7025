package com.belvalin.utils;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an XML resource of &lt;extra android:name android:value&gt; entries into a Bundle.
 */
public final class XmlExtrasReader {

    private XmlExtrasReader() {
    }

    /** The extras of the file; entries that cannot be read are left out. */
    public static Bundle readExtras(Resources resources, int xmlId) {
        // Stays empty when the file has no extra tags or reading fails at the first step.
        Bundle extras = new Bundle();
        XmlResourceParser parser = resources.getXml(xmlId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "extra".equals(parser.getName())) {
                    // Reads name and value of the current tag into extras. One failing entry ends
                    // the loop: entries read before it are kept, later ones are not.
                    resources.parseBundleExtra("extra", parser, extras);
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Logger.logError("", "### read extras failed: " + e.getMessage());
        } finally {
            // Closed in every case, after a failure as well.
            parser.close();
        }
        return extras;
    }
}
