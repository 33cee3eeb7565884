/*
 * Holds a download's target file and its callbacks: progress per chunk, then success, or an error
 * status that HttpDownloader sets to 0 on I/O failure.
 */
package cn.jpush.im.android.common.http;

import java.io.File;

public abstract class FileResponseHandler {
    protected final File file;

    public FileResponseHandler(File file) {
        this.file = file;
    }

    public abstract void onSuccess(File file);

    public abstract void onError(int statusCode);

    public abstract void onProgress(long bytesWritten, long totalSize);
}
