package com.obdaro.android.tools.data;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.Iterator;

public class UpdateUtils {
    /**
     * Compares dotted versions number by number, ignoring a leading "v": "4.21" is newer than
     * "4.20.0.4", and a missing part counts as 0.
     */
    public static boolean isNewer(String version, String currentVersion) {
        Iterator<String> a = parts(version);
        Iterator<String> b = parts(currentVersion);
        while (a.hasNext() || b.hasNext()) {
            int x = a.hasNext() ? Integer.parseInt(a.next()) : 0;
            int y = b.hasNext() ? Integer.parseInt(b.next()) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static Iterator<String> parts(String version) {
        return Splitter.on('.').trimResults().split(CharMatcher.anyOf("vV").trimLeadingFrom(version)).iterator();
    }

    /**
     * The update info that APP_UPDATE_URL gives: the newest version and where to get it.
     */
    public static class UpdateVersionInfo {
        public String version;
        public String url;
    }
}
