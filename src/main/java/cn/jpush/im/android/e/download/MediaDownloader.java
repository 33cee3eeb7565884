/*
 * Downloads the media attached to a chat message (full image, thumbnail, voice clip or file) into
 * a per-conversation local directory and reports the outcome through a DownloadCompletionCallback.
 * A public download method first calls shouldDownload, which answers at once from an existing
 * local copy. Otherwise it builds a DownloadHandler and passes it to prepareDownload, which
 * rewrites the URL by domain and hands off to startDownload. HttpDownloader then drives the
 * handler's onProgress, onSuccess and onError, which verify checksums, retry with backoff and
 * report the result. The callback, the rewritten URL, the thumbnail flag and the retry count are
 * instance fields shared by all these steps.
 */
package cn.jpush.im.android.e.download;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.jmessage.support.qiniu.android.utils.Crc32;
import cn.jmessage.support.qiniu.android.utils.Etag;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.common.http.FileResponseHandler;
import cn.jpush.im.android.common.http.HttpDownloader;
import cn.jpush.im.android.model.InternalMessage;
import cn.jpush.im.android.tasks.ExecutorProvider;
import cn.jpush.im.android.tasks.TaskRunner;
import cn.jpush.im.android.utils.BitmapUtils;
import cn.jpush.im.android.utils.CallbackUtils;
import cn.jpush.im.android.utils.FileUtils;
import cn.jpush.im.android.utils.Logger;
import cn.jpush.im.android.utils.ProgressCallbackStore;
import cn.jpush.im.android.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * One instance keeps a single callback, URL and retry count, so each call to a download method
 * replaces the state that the handler of an earlier call still reads.
 */
public class MediaDownloader {
    /**
     * String table filled by the static block below and indexed by position; its entries serve as
     * log arguments, domain matches, URL parameters, file qualifiers and callback descriptions.
     */
    private static final String[] strings;
    /**
     * Created once when the class loads and shared by every instance; asynchronous downloads are
     * submitted here by startDownload.
     */
    public static final ExecutorService executor;
    /**
     * Set by each public download method after shouldDownload passes; notifyResult and the error
     * paths of prepareDownload report through it.
     */
    private DownloadCompletionCallback callback;
    
    /**
     * Built by prepareDownload and reused unchanged by retry, so every retry requests the same
     * rewritten URL.
     */
    private String downloadUrl;
    /**
     * Set to true only by downloadThumbnail; shouldDownload reads it to choose the thumbnail or
     * image cache directory, and the other download methods pass its current value on to
     * prepareDownload.
     */
    private boolean thumbnail = false;
    /**
     * Incremented by retry and shared by the whole sequence of attempts; retry gives up once it
     * passes 3.
     */
    private int retryCount = 0;

    static {
        // Fills the table one entry per pass: each pass XORs the characters of the current encoded
        // string and interns the result. The switch then stores it at index and moves to the next
        // slot until the last slot is filled.
        String[] decoded = new String[21];
        String encoded = "";
        int state = -1;
        int index = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int xorNext;
            if (length == 1) {
                xorNext = 1;
            } else {
                xorNext = 0;
            }
            while (true) {
                if (xorNext != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int mod = keyIndex % 5;
                        // Each character is XORed with one of five key values, chosen by its
                        // position modulo 5, so the key repeats every five characters.
                        chars[pos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 11 : 56 : 78 : 109 : 102));
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    xorNext = 0;
                    continue;
                }
                // Once every character has been transformed, the string is stored. The state
                // starts at -1, so the default branch fills slot 0 first, and each case then fills
                // the next slot in order.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            decoded[index] = value;
                            encoded = "";
                            index = 2;
                            state = 1;
                            break;
                        case 1:
                            decoded[index] = value;
                            encoded = "";
                            index = 3;
                            state = 2;
                            break;
                        case 2:
                            decoded[index] = value;
                            encoded = "";
                            state = 3;
                            index = 4;
                            break;
                        case 3:
                            decoded[index] = value;
                            encoded = "";
                            state = 4;
                            index = 5;
                            break;
                        case 4:
                            decoded[index] = value;
                            encoded = "";
                            index = 6;
                            state = 5;
                            break;
                        case 5:
                            decoded[index] = value;
                            encoded = "";
                            index = 7;
                            state = 6;
                            break;
                        case 6:
                            decoded[index] = value;
                            encoded = "";
                            index = 8;
                            state = 7;
                            break;
                        case 7:
                            decoded[index] = value;
                            encoded = "";
                            index = 9;
                            state = 8;
                            break;
                        case 8:
                            decoded[index] = value;
                            encoded = "";
                            index = 10;
                            state = 9;
                            break;
                        case 9:
                            decoded[index] = value;
                            encoded = "";
                            state = 10;
                            index = 11;
                            break;
                        case 10:
                            decoded[index] = value;
                            encoded = "";
                            state = 11;
                            index = 12;
                            break;
                        case 11:
                            decoded[index] = value;
                            encoded = "";
                            state = 12;
                            index = 13;
                            break;
                        case 12:
                            decoded[index] = value;
                            encoded = "";
                            state = 13;
                            index = 14;
                            break;
                        case 13:
                            decoded[index] = value;
                            encoded = "";
                            state = 14;
                            index = 15;
                            break;
                        case 14:
                            decoded[index] = value;
                            encoded = "";
                            state = 15;
                            index = 16;
                            break;
                        case 15:
                            decoded[index] = value;
                            encoded = "";
                            state = 16;
                            index = 17;
                            break;
                        case 16:
                            decoded[index] = value;
                            encoded = "";
                            state = 17;
                            index = 18;
                            break;
                        case 17:
                            decoded[index] = value;
                            encoded = "";
                            state = 18;
                            index = 19;
                            break;
                        case 18:
                            decoded[index] = value;
                            index = 20;
                            encoded = "";
                            state = 19;
                            break;
                        // The final state stores the last slot and leaves the outer loop, ending
                        // the decoding.
                        case 19:
                            decoded[index] = value;
                            break decode;
                        default:
                            decoded[index] = value;
                            encoded = "";
                            index = 1;
                            state = 0;
                            break;
                    }
                    break;
                }
                xorNext = 1;
            }
        }
        strings = decoded;
        // Created after the table so the class is fully set up before any download is submitted.
        executor = ExecutorProvider.newExecutor();
    }
    
    /**
     * Receives HttpDownloader's events for one target file and one message. It verifies the
     * finished file and either reports success or retries through the outer startDownload, while
     * forwarding progress to the registered listeners.
     */
    final class DownloadHandler extends FileResponseHandler {
        /**
         * This handler's own position-indexed table, decoded by the static block below with a
         * different five-value key.
         */
        private static final String[] strings;
        private InternalMessage message;
        /**
         * Highest fraction reported so far; onProgress compares against it so listeners only ever
         * see progress moving forward.
         */
        private double lastProgress = 0;
        /**
         * Null for thumbnails and voice clips, and then onSuccess accepts the file without
         * verification.
         */
        private Checksum checksum;
        /**
         * Assigned by the caller after construction and before prepareDownload. It decides both
         * whether the download runs on the executor and whether results are dispatched or invoked
         * directly.
         */
        boolean async;

        static {
            // Same decoding scheme as the outer class, filling seven slots in order.
            String[] decoded = new String[7];
            String encoded = "";
            int state = -1;
            int index = 0;
            decode:
            while (true) {
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int pos = 0;
                int xorNext;
                if (length == 1) {
                    xorNext = 1;
                } else {
                    xorNext = 0;
                }
                while (true) {
                    if (xorNext != 0) {
                        int keyIndex = pos;
                        while (true) {
                            char ch = chars[pos];
                            int mod = keyIndex % 5;
                            chars[pos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 14 : 83 : 72 : 15 : 36));
                            keyIndex++;
                            if (length != 0) {
                                break;
                            }
                            pos = length;
                        }
                        pos = keyIndex;
                        xorNext = 0;
                        continue;
                    }
                    if (length <= pos) {
                        String value = new String(chars).intern();
                        switch (state) {
                            case 0:
                                decoded[index] = value;
                                encoded = "";
                                index = 2;
                                state = 1;
                                break;
                            case 1:
                                decoded[index] = value;
                                encoded = "";
                                index = 3;
                                state = 2;
                                break;
                            case 2:
                                decoded[index] = value;
                                encoded = "";
                                index = 4;
                                state = 3;
                                break;
                            case 3:
                                decoded[index] = value;
                                encoded = "";
                                state = 4;
                                index = 5;
                                break;
                            case 4:
                                decoded[index] = value;
                                index = 6;
                                encoded = "";
                                state = 5;
                                break;
                            case 5:
                                decoded[index] = value;
                                break decode;
                            default:
                                decoded[index] = value;
                                encoded = "";
                                state = 0;
                                index = 1;
                                break;
                        }
                        break;
                    }
                    xorNext = 1;
                }
            }
            strings = decoded;
        }
        
        /**
         * The file passed to super is where FileResponseHandler writes the downloaded bytes.
         */
        public DownloadHandler(File file, InternalMessage message, Checksum checksum) {
            super(file);
            this.message = message;
            this.checksum = checksum;
        }
        
        /**
         * Progress listeners for this message are removed first, so no progress update follows the
         * final result. The result is then dispatched when async is set, or invoked directly on
         * the current thread otherwise.
         */
        private void notifyResult(int code, String desc, File file) {
            ProgressCallbackStore.removeCallbacks(message.getTargetID(), message.getTargetAppKey(), message.getId());
            if (async) {
                CallbackUtils.dispatch(true, callback, code, desc, file);
            } else {
                CallbackUtils.invoke(callback, code, desc, file);
            }
        }
        
        /**
         * Logs the count before incrementing it, then backs off exponentially and restarts the
         * same download with this same handler, so lastProgress and the checksum carry over.
         */
        private void retry() {
            Logger.warn(strings[3], strings[4] + retryCount);
            retryCount++;
            if (retryCount <= 3) {
                try {
                    // The delay is 1000 * 2^retryCount ms after the increment: 2000 ms for the
                    // first retry, 4000 ms for the second, 8000 ms for the third. A fourth failure
                    // makes the count 4 and ends in failure.
                    Thread.sleep((long) (1000 * Math.pow(2.0, retryCount)));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    notifyResult(871404, strings[5], null);
                    return;
                }
                // In synchronous mode this nests the new attempt inside the current error callback
                // on the same thread; in async mode it only submits a new task.
                startDownload(downloadUrl, this);
            } else {
                // The retries are used up, so the caller gets error code 871404 and no file.
                notifyResult(871404, strings[5], null);
            }
        }
        
        /**
         * A crc32 of 0 selects the etag comparison, which ignores case and fails on a null etag.
         * Any other value must equal the file's CRC32. An IOException from either computation
         * counts as a mismatch.
         */
        private boolean verifyChecksum(File file) {
            try {
                if (0 == checksum.crc32) {
                    String etag = Etag.file(file);
                    return (etag != null && etag.equalsIgnoreCase(checksum.etag));
                } else {
                    if (checksum.crc32 == Crc32.file(file)) {
                        return true;
                    }
                }
            } catch (IOException e) {
            }
            return false;
        }
        
        @Override
        public void onSuccess(File file) {
            boolean correctness = true;
            if (checksum != null) {
                //To ensure the correctness of the file, verify the checksum with the file
                correctness = verifyChecksum(file);
            }
            
            // A file that fails verification is deleted before retrying, so shouldDownload cannot
            // later return it as a cached copy.
            if (correctness) {
                Logger.info(strings[3], strings[2] + file);
                notifyResult(0, strings[0], file);
            } else {
                Logger.debug(strings[3], strings[1]);
                file.delete();
                retry();
            }
        }

        @Override
        public void onError(int statusCode) {
            // Every HTTP error status leads to the same retry path as a checksum mismatch.
            Logger.error(strings[3], strings[6] + statusCode);
            retry();
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize){
            // For example, 50 of 200 bytes gives 0.25.
            final double progress = (double)bytesWritten / totalSize;
            // Captured before lastProgress is updated and read later by the submitted tasks. For
            // example, 0.25 after 0.2 is sent, while a repeated 0.25 is not.
            final boolean advanced = lastProgress < progress;
            if (advanced) lastProgress = progress;
            // The listeners are looked up by target ID, app key and message ID, the same key
            // notifyResult uses to remove them.
            Collection<ProgressUpdateCallback> list = ProgressCallbackStore.getCallbacks(message.getTargetID(), message.getTargetAppKey(), message.getId());
            if(list != null) {
                for(final ProgressUpdateCallback progressCallback : list) {
                    Executor executor = (progressCallback.isRunInUIThread() ? TaskRunner.uiExecutor : TaskRunner.backgroundExecutor);
                    TaskRunner.submit(new Callable() {
                        
                        private static final String[] strings;
                        
                        static {
                            // Decodes the three slots used by the progress task, in the same way
                            // as the tables above.
                            String[] decoded = new String[3];
                            String encoded = "";
                            int state = -1;
                            int index = 0;
                            decode:
                            while (true) {
                                char[] chars = encoded.toCharArray();
                                int length = chars.length;
                                int pos = 0;
                                int xorNext;
                                if (length == 1) {
                                    xorNext = 1;
                                } else {
                                    xorNext = 0;
                                }
                                while (true) {
                                    if (xorNext != 0) {
                                        int keyIndex = pos;
                                        while (true) {
                                            char ch = chars[pos];
                                            int mod = keyIndex % 5;
                                            chars[pos] = (char) (ch
                                                    ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 25 : 107 : 18 : 89 : 111));
                                            keyIndex++;
                                            if (length != 0) {
                                                break;
                                            }
                                            pos = length;
                                        }
                                        pos = keyIndex;
                                        xorNext = 0;
                                        continue;
                                    }
                                    if (length <= pos) {
                                        String value = new String(chars).intern();
                                        switch (state) {
                                            case 0:
                                                decoded[index] = value;
                                                encoded = "";
                                                index = 2;
                                                state = 1;
                                                break;
                                            case 1:
                                                decoded[index] = value;
                                                break decode;
                                            default:
                                                decoded[index] = value;
                                                encoded = "";
                                                state = 0;
                                                index = 1;
                                                break;
                                        }
                                        break;
                                    }
                                    xorNext = 1;
                                }
                            }
                            strings = decoded;
                        }

                        @Override
                        public Object call() throws Exception {
                            try {
                                // Each task still runs when progress did not advance, but it sends
                                // nothing.
                                if (advanced) {
                                    CallbackUtils.dispatch(true, progressCallback, 0, strings[2], progress);
                                }
                            } catch (Throwable e) {
                                Logger.infoError(strings[0], strings[1], e);
                            }
                            return null;
                        }
                        
                    }, executor);
                }
            }
        }
    }
    
    /**
     * Expected checksum of a download. A nonzero crc32 takes precedence; otherwise etag is
     * compared.
     */
    public static final class Checksum {
        public long crc32 = 0;
        public String etag = "";
    }
    
    /**
     * Maps a content type to its per-conversation directory and a file name derived from the URL.
     * For images, only a qualifier equal to table slot 17 selects the full image directory;
     * anything else selects the thumbnail directory. The qualifier is not read for the other
     * types.
     */
    private static File getLocalFile(InternalMessage message, ContentType type, String url, String qualifier) {
        File path;
        String dir;
        switch (type) {
        case image:
            // qualifier must not be null for images, because equals is called on it.
            if (qualifier.equals(strings[17])) {
                dir = FileUtils.getImageDir(message.getTargetType(), message.getTargetID(), message.getTargetAppKey());
            } else {
                dir = FileUtils.getThumbnailDir(message.getTargetType(), message.getTargetID(), message.getTargetAppKey());
            }
            path = FileUtils.getFile(dir, StringUtils.toFileName(url));
            break;
            
        case voice:
            dir = FileUtils.getVoiceDir(message.getTargetType(), message.getTargetID(), message.getTargetAppKey());
            path = FileUtils.getFile(dir, StringUtils.toFileName(url));
            break;
            
        case file:
            dir = FileUtils.getFileDir(message.getTargetType(), message.getTargetID(), message.getTargetAppKey());
            path = FileUtils.getFile(dir, StringUtils.toFileName(url));
            break;
            
        // Content types other than image, voice and file get no target file.
        default:
            path = null;
        }
        
        return path;
    }
    
    /**
     * Chooses the URL rewrite by the URL's domain and starts the download. When no domain or no
     * rewritten URL results, it removes the progress listeners and reports error code 871101
     * synchronously, whatever the handler's async flag.
     */
    private void prepareDownload(String url, ContentType type, boolean thumbnail, 
            int imageWidth, int imageHeight, DownloadHandler handler) {
        // Cleared first so a URL left over from an earlier call cannot be downloaded when no
        // branch below matches.
        downloadUrl = "";
        
        String domain = StringUtils.getDomain(url);
        if (!TextUtils.isEmpty(domain)) {
            // Three domains are recognised; each one builds the request URL differently.
            if (domain.equalsIgnoreCase(strings[12])) {
                // Thumbnails pass the scaled width and height as URL parameters.
                if (thumbnail) {
                    downloadUrl = StringUtils.appendUrlParams(url, strings[0], "", "", String.valueOf(imageWidth),
                            "", String.valueOf(imageHeight));
                } else {
                    downloadUrl = StringUtils.appendUrlParams(url);
                }
            } else if (domain.equalsIgnoreCase(strings[5])) {
                // For this domain the style appended depends on the content type, and only images
                // get a thumbnail style; other content types leave the URL empty.
                if (type.equals(ContentType.image)) {
                    if (thumbnail) {
                        downloadUrl = StringUtils.appendUrlStyle(url, strings[4], strings[3]);
                    } else {
                        downloadUrl = StringUtils.appendUrlStyle(url, strings[4], null);
                    }
                } else if (type.equals(ContentType.voice)) {
                    downloadUrl = StringUtils.appendUrlStyle(url, strings[9], null);
                } else if (type.equals(ContentType.file)) {
                    downloadUrl = StringUtils.appendUrlStyle(url, strings[2], null);
                }
            } else if (domain.equalsIgnoreCase(strings[6])) {
                // This domain leaves the rewrite, including the thumbnail choice, to
                // StringUtils.resolveUrl.
                downloadUrl = StringUtils.resolveUrl(url, thumbnail);
            }
            Logger.debug(strings[1], strings[10] + downloadUrl);
            // An unrecognised domain leaves downloadUrl empty and lands in the error branch.
            if (!StringUtils.isEmpty(downloadUrl)) {
                startDownload(downloadUrl, handler);
            } else {
                Logger.error(strings[1], strings[11]);
                ProgressCallbackStore.removeCallbacks(handler.message.getTargetID(), handler.message.getTargetAppKey(), handler.message.getId());
                CallbackUtils.invoke(callback, 871101, strings[8]);
            }
        } else {
            Logger.error(strings[1], strings[7]);
            ProgressCallbackStore.removeCallbacks(handler.message.getTargetID(), handler.message.getTargetAppKey(), handler.message.getId());
            CallbackUtils.invoke(callback, 871101, strings[8]);
        }
    }
    
    /**
     * Async handlers run the download on the shared executor and return at once. Otherwise it runs
     * on the calling thread, which blocks until HttpDownloader has called the handler back.
     */
    private void startDownload(final String url, final DownloadHandler handler) {
        if (handler.async) {
            TaskRunner.submit(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    // Called before every download attempt, including retries.
                    CallbackUtils.ensureReady();
                    HttpDownloader.download(url, handler);
                    return null;
                }
                
            }, executor);
        } else {
            CallbackUtils.ensureReady();
            HttpDownloader.download(url, handler);
        }
    }

    /**
     * Returns true only when a network download is needed. It returns false when the preconditions
     * fail, when the message is null (reported as error 871101) or when a local copy already
     * exists, which is reported as success with that file.
     */
    private boolean shouldDownload(InternalMessage message, String url, DownloadCompletionCallback callback) {
        // When the preconditions fail, this method does not report the failure itself before
        // returning false.
        if (!CallbackUtils.checkPreconditions(strings[15], callback)) {
            return false;
        }
        
        if (message == null) {
            Logger.error(strings[1], strings[14]);
            CallbackUtils.invoke(callback, 871101, strings[8]);
            return false;
        }
        
        String path = null;
        // The cache path is built from the same per-type directories as getLocalFile. For images,
        // the thumbnail field set before this call chooses between thumbnail and full image.
        switch (message.getContentType()) {
        case image:
            if (!thumbnail) {
                path = FileUtils.getImageDir(message.getTargetType(), message.getTargetID(), message.getTargetAppKey()) + File.separator + StringUtils.toFileName(url);
            } else {
                path = FileUtils.getThumbnailDir(message.getTargetType(), message.getTargetID(), message.getTargetAppKey()) + File.separator + StringUtils.toFileName(url);
            }
            break;
        
        case voice:
            path = FileUtils.getVoiceDir(message.getTargetType(), message.getTargetID(), message.getTargetAppKey()) + File.separator + StringUtils.toFileName(url);
            break;
            
        case file:
            path = FileUtils.getFileDir(message.getTargetType(), message.getTargetID(), message.getTargetAppKey()) + File.separator + StringUtils.toFileName(url);
            break;
            
        default:
            break;
        }
        
        // An existing file counts as a complete download with no size or checksum check. The
        // success is always dispatched, even for the synchronous image and file downloads.
        if (path != null && new File(path).exists()) {
            CallbackUtils.dispatch(true, callback, 0, strings[13], new File(path));
            return false;
        }
        
        return true;
    }
    
    /**
     * Download the thumbnail of image message, scaled down with a sample size computed for 150.
     * @param message: The image message whose thumbnail need to be downloaded.
     * @param imageWidth: Image width
     * @param imageHeight: Image height
     * @param url: Image url
     * @param callback: Download complete callback
     * @param async: Whether the download runs on the download executor
     */
    public final void downloadThumbnail(InternalMessage message, int imageWidth, int imageHeight, 
            String url, DownloadCompletionCallback callback, boolean async) {
        // Set before shouldDownload so the cache check looks in the thumbnail directory.
        this.thumbnail = true;
        if (!shouldDownload(message, url, callback)) {
            return;
        }
        
        ContentType type = ContentType.image;
        this.callback = callback;
        
        File localFile;
        // The original dimensions are placed in an Options object so BitmapUtils can compute an
        // integer sample size for the target size of 150. Both sides are then divided by it; for
        // example, a 1200x800 image with a returned scale of 4 becomes 300x200.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = imageWidth;
        options.outHeight = imageHeight;
        int scale = BitmapUtils.calculateSampleSize(options, 150);
        imageWidth = options.outWidth/scale;
        imageHeight = options.outHeight/scale;
        // Slot 20 is passed as the qualifier, and getLocalFile compares it with slot 17 to choose
        // the directory.
        localFile = getLocalFile(message, type, url, strings[20]); 
        
        // No checksum is passed, so a thumbnail is accepted as soon as it is written.
        DownloadHandler handler = new DownloadHandler(localFile, message, null);
        handler.async = async;
        prepareDownload(url, type, thumbnail, imageWidth, imageHeight, handler);
    }
    
    /**
     * Downloads a voice clip without checksum verification, running on the shared executor when
     * async is true.
     */
    public final void downloadVoice(InternalMessage message, String url, DownloadCompletionCallback callback,
            boolean async) {
        if (!shouldDownload(message, url, callback)) {
            return;
        }
        
        ContentType type = ContentType.voice;
        this.callback = callback;
        
        File localFile;
        // A fixed suffix from the table is appended to the URL after the cache check, so both the
        // local file name and the request use the extended URL.
        url += strings[19];
        localFile = getLocalFile(message, type, url, strings[18]);
        
        // Voice downloads are not verified, and the width and height passed on are 0 because only
        // thumbnails use them.
        DownloadHandler handler = new DownloadHandler(localFile, message, null);
        handler.async = async;
        prepareDownload(url, type, thumbnail, 0, 0, handler);
    }
    
    /**
     * Downloads a full-size image on the calling thread and retries while its checksum does not
     * match.
     */
    public final void downloadImage(InternalMessage message, String url, Checksum checksum, DownloadCompletionCallback callback) {
        if (!shouldDownload(message, url, callback)) {
            return;
        }
        
        ContentType type = ContentType.image;
        this.callback = callback;
        
        File localFile;
        // Slot 17 is the qualifier that getLocalFile maps to the full image directory.
        localFile = getLocalFile(message, type, url, strings[17]);
        
        DownloadHandler handler = new DownloadHandler(localFile, message, checksum);
        // Always synchronous, so the calling thread blocks through the download, including every
        // retry and its backoff delays.
        handler.async = false;
        prepareDownload(url, type, thumbnail, 0, 0, handler);
    }
    
    /**
     * Downloads a file attachment on the calling thread, verifying it against the checksum when
     * one is given.
     */
    public final void downloadFile(InternalMessage message, String url, Checksum checksum, DownloadCompletionCallback callback) {
        if (!shouldDownload(message, url, callback)) {
            return;
        }
        
        ContentType type = ContentType.file;
        this.callback = callback;
        
        File localFile;
        localFile = getLocalFile(message, type, url, strings[16]);
        
        DownloadHandler handler = new DownloadHandler(localFile, message, checksum);
        // As with images, the download runs synchronously and the result is invoked on the calling
        // thread.
        handler.async = false;
        prepareDownload(url, type, thumbnail, 0, 0, handler);
    }
}
