/*
 * Immutable record of a message's id, content type and target type, target ID and app key, all set
 * once in the constructor and read through getters.
 */
package cn.jpush.im.android.model;

import cn.jpush.im.android.api.enums.ContentType;

public class InternalMessage {
    private final int id;
    private final ContentType contentType;
    private final String targetType;
    private final String targetID;
    private final String targetAppKey;

    public InternalMessage(int id, ContentType contentType, String targetType, String targetID, String targetAppKey) {
        this.id = id;
        this.contentType = contentType;
        this.targetType = targetType;
        this.targetID = targetID;
        this.targetAppKey = targetAppKey;
    }

    public int getId() {
        return id;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTargetID() {
        return targetID;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }
}
