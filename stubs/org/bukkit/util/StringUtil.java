// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {
    private StringUtil() {
    }

    /** Adds each original that starts with the token, ignoring case. */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals, T collection) {
        for (String s : originals) {
            if (s.regionMatches(true, 0, token, 0, token.length())) collection.add(s);
        }
        return collection;
    }
}
