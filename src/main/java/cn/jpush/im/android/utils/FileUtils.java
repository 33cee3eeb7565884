/*
 * Builds per-conversation storage paths under the app's internal files directory. init must run
 * before any path method, since they all read appContext, which CallbackUtils also checks.
 */
package cn.jpush.im.android.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {
    static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    /**
     * Layout is filesDir/appKey/targetType/targetId/kind, e.g. appKey k, type t, ID 42 and kind
     * image give filesDir/k/t/42/image.
     */
    private static String getDir(String kind, String targetType, String targetId, String appKey) {
        return appContext.getFilesDir() + File.separator + appKey + File.separator + targetType
                + File.separator + targetId + File.separator + kind;
    }

    public static String getImageDir(String targetType, String targetId, String appKey) {
        return getDir("image", targetType, targetId, appKey);
    }

    public static String getThumbnailDir(String targetType, String targetId, String appKey) {
        return getDir("thumbnail", targetType, targetId, appKey);
    }

    public static String getVoiceDir(String targetType, String targetId, String appKey) {
        return getDir("voice", targetType, targetId, appKey);
    }

    public static String getFileDir(String targetType, String targetId, String appKey) {
        return getDir("file", targetType, targetId, appKey);
    }

    public static File getFile(String dir, String name) {
        // Creates any missing directories; the returned File itself is not created on disk.
        new File(dir).mkdirs();
        return new File(dir, name);
    }
}
