/*
 * Keeps progress listeners per message in one static map shared across threads, keyed by target
 * ID, app key and message ID.
 */
package cn.jpush.im.android.utils;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressCallbackStore {
    /**
     * The concurrent map and copy-on-write lists let listeners be added while others iterate a
     * snapshot.
     */
    private static final Map<String, Collection<ProgressUpdateCallback>> callbacks = new ConcurrentHashMap<>();

    private static String key(String targetId, String appKey, int messageId) {
        // Target 42, app key k and message 7 give the key 42/k/7.
        return targetId + "/" + appKey + "/" + messageId;
    }

    public static void addCallback(String targetId, String appKey, int messageId, ProgressUpdateCallback callback) {
        // computeIfAbsent creates the list atomically for the first listener; the same listener
        // added twice is stored twice.
        callbacks.computeIfAbsent(key(targetId, appKey, messageId), k -> new CopyOnWriteArrayList<>()).add(callback);
    }

    public static Collection<ProgressUpdateCallback> getCallbacks(String targetId, String appKey, int messageId) {
        // Returns null when none are registered, otherwise the live list.
        return callbacks.get(key(targetId, appKey, messageId));
    }

    public static void removeCallbacks(String targetId, String appKey, int messageId) {
        callbacks.remove(key(targetId, appKey, messageId));
    }
}
