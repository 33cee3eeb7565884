/*
 * URL and text helpers built on Android's Uri and TextUtils.
 */
package cn.jpush.im.android.utils;

import android.net.Uri;
import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static String toFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // Uses the last path segment, so a path ending in img/a.png gives a.png, or the hex hash
        // of the whole URL when there is none.
        return isEmpty(name) ? Integer.toHexString(url.hashCode()) : name;
    }

    public static String getDomain(String url) {
        return Uri.parse(url).getHost();
    }

    public static String appendUrlParams(String url, String... params) {
        if (params.length == 0) return url;
        // Params are joined with '/': u with (a, b) gives u?a/b, and u?x=1 gives u?x=1&a/b.
        return url + (url.contains("?") ? "&" : "?") + TextUtils.join("/", params);
    }

    public static String appendUrlStyle(String url, String style, String thumbnailStyle) {
        // A non-null thumbnailStyle wins even when empty, and an empty choice leaves the URL
        // unchanged; style s on u gives u!s.
        String chosen = thumbnailStyle != null ? thumbnailStyle : style;
        return isEmpty(chosen) ? url : url + "!" + chosen;
    }

    public static String resolveUrl(String url, boolean thumbnail) {
        return thumbnail ? appendUrlParams(url, "thumbnail") : url;
    }
}
