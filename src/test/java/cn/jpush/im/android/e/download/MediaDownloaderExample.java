/*
 * calls each MediaDownloader download method inside Robolectric and prints what every completion
 * callback reports. The first call runs before FileUtils.init, the next ones with storage
 * initialised and a progress callback registered, and the last with no message. The final idle of
 * the main looper comes after every call.
 */
package cn.jpush.im.android.e.download;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.model.InternalMessage;
import cn.jpush.im.android.utils.FileUtils;
import cn.jpush.im.android.utils.ProgressCallbackStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaDownloaderExample {

    /**
     * each callback prefixes its line with the call it belongs to, so output lines can be matched
     * to calls whatever order they arrive in.
     */
    private static DownloadCompletionCallback print(String call) {
        return new DownloadCompletionCallback() {
            @Override
            public void onComplete(int code, String desc, File file) {
                System.out.println(call + ": code=" + code + " desc=\"" + desc + "\" file=" + file);
            }
        };
    }

    @Test
    public void run() {
        InternalMessage image = new InternalMessage(1, ContentType.image, "single", "alice", "demo-app");
        InternalMessage voice = new InternalMessage(2, ContentType.voice, "single", "alice", "demo-app");
        InternalMessage file = new InternalMessage(3, ContentType.file, "group", "10086", "demo-app");

        // runs before FileUtils.init to show what a download reports while storage is not set up;
        // MediaDownloaderTest expects 871308 in that case for downloadVoice.
        new MediaDownloader().downloadImage(image, "http://media.example.net/a/photo.jpg", null, print("downloadImage before init"));

        FileUtils.init(RuntimeEnvironment.getApplication());
        // keyed by the same user, app key and message id 1 as the image message, so progress for
        // that message reaches this callback.
        ProgressCallbackStore.addCallback("alice", "demo-app", 1, new ProgressUpdateCallback() {
            @Override
            public void onProgressUpdate(double progress) {
                System.out.println("progress of message 1: " + progress);
            }
        });
        MediaDownloader.Checksum checksum = new MediaDownloader.Checksum();
        checksum.crc32 = 0x1234abcdL;
        new MediaDownloader().downloadThumbnail(image, 1200, 900, "http://media.example.net/a/photo.jpg", print("downloadThumbnail"), true);
        new MediaDownloader().downloadVoice(voice, "http://media.example.net/a/hello.amr", print("downloadVoice"), true);
        new MediaDownloader().downloadImage(image, "http://media.example.net/a/photo.jpg", checksum, print("downloadImage"));
        new MediaDownloader().downloadFile(file, "http://media.example.net/a/report.pdf", checksum, print("downloadFile"));
        // a null message; MediaDownloaderTest expects 871101 for it.
        new MediaDownloader().downloadFile(null, "http://media.example.net/a/report.pdf", null, print("downloadFile of no message"));
        // MediaDownloaderTest reads results only after idling the main looper, so callbacks still
        // queued there run at this point.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
