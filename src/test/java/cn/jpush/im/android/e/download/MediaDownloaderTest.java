/*
 * tests MediaDownloader against a local HttpServer. The callback records {code, file} in results.
 * The server answers the first failuresBeforeBody requests with 500 and later ones with BODY, and
 * requests counts every attempt, which is how retries are measured. handler() skips the public
 * download methods to drive a DownloadHandler directly against that server.
 */
package cn.jpush.im.android.e.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.common.http.HttpDownloader;
import cn.jpush.im.android.model.InternalMessage;
import cn.jpush.im.android.utils.FileUtils;
import cn.jpush.im.android.utils.ProgressCallbackStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MediaDownloaderTest {
    /**
     * BODY is served by the server, written as the already-present files and hashed for the
     * checksums, so all three agree.
     */
    private static final byte[] BODY = "voice bytes".getBytes(StandardCharsets.UTF_8);
    private final List<Object[]> results = new ArrayList<>();
    private final DownloadCompletionCallback callback = new DownloadCompletionCallback() {
        @Override
        public void onComplete(int code, String desc, File file) {
            results.add(new Object[]{code, file});
        }
    };
    /**
     * counts every request, failed ones included.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    /**
     * stays 0 unless a test sets it, so by default the server succeeds at once.
     */
    private int failuresBeforeBody;

    @Before
    public void setUp() throws Exception {
        FileUtils.init(RuntimeEnvironment.getApplication());
        // port 0 lets the system pick a free port, which handler reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // the count is raised before the comparison: with failuresBeforeBody 1, request 1 gets
            // 500 and request 2 gets the body.
            boolean fail = requests.incrementAndGet() <= failuresBeforeBody;
            // a length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : BODY.length);
            if (!fail) exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private InternalMessage message(ContentType type) {
        return new InternalMessage(7, type, "single", "bob", "appkey");
    }

    private int lastCode() {
        // idles the main looper first so callbacks posted to it have run; if no result arrived,
        // get throws and the test fails.
        shadowOf(Looper.getMainLooper()).idle();
        return (Integer) results.get(results.size() - 1)[0];
    }

    @Test
    public void eachDownloadRefusesBeforeInitAndWithoutMessage() {
        // uninitialised storage is expected to refuse with 871308.
        FileUtils.init(null);
        new MediaDownloader().downloadVoice(message(ContentType.voice), "http://localhost/a.amr", callback, true);
        assertEquals(871308, lastCode());
        // storage is initialised again so the next refusal comes from the null message alone.
        FileUtils.init(RuntimeEnvironment.getApplication());
        new MediaDownloader().downloadImage(null, "http://localhost/a.png", null, callback);
        assertEquals(871101, lastCode());
    }

    @Test
    public void eachDownloadGivesTheFileAlreadyThere() throws Exception {
        // same chat type, user and app key as message(), so these are the directories the
        // downloader looks in.
        String image = FileUtils.getImageDir("single", "bob", "appkey");
        String thumbnail = FileUtils.getThumbnailDir("single", "bob", "appkey");
        String voice = FileUtils.getVoiceDir("single", "bob", "appkey");
        String file = FileUtils.getFileDir("single", "bob", "appkey");
        // each file is named after the last segment of its URL; the test expects all four
        // downloads to report code 0 with a file from their own directory.
        Files.write(FileUtils.getFile(image, "a.png").toPath(), BODY);
        Files.write(FileUtils.getFile(thumbnail, "a.png").toPath(), BODY);
        Files.write(FileUtils.getFile(voice, "a.amr").toPath(), BODY);
        Files.write(FileUtils.getFile(file, "a.pdf").toPath(), BODY);

        // the thumbnail and the image share the name a.png but live in different directories; this
        // call order fixes the order of dirs below.
        new MediaDownloader().downloadThumbnail(message(ContentType.image), 600, 400, "http://h/a.png", callback, true);
        new MediaDownloader().downloadVoice(message(ContentType.voice), "http://h/a.amr", callback, true);
        new MediaDownloader().downloadImage(message(ContentType.image), "http://h/a.png", null, callback);
        new MediaDownloader().downloadFile(message(ContentType.file), "http://h/a.pdf", null, callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, results.size());
        String[] dirs = {thumbnail, voice, image, file};
        for (int i = 0; i < 4; i++) {
            assertEquals(0, results.get(i)[0]);
            assertEquals(new File(dirs[i]), ((File) results.get(i)[1]).getParentFile());
        }
    }

    @Test
    public void aNewUrlOfAnUnknownHostEndsIn871101() {
        // no local new.pdf exists and the URL carries no port, so the local server is not reached;
        // 871101 is expected.
        new MediaDownloader().downloadFile(message(ContentType.file), "http://localhost/new.pdf", null, callback);
        assertEquals(871101, lastCode());
    }

    private MediaDownloader.DownloadHandler handler(MediaDownloader.Checksum checksum, File file) {
        // the server context "/" answers any path, so /a.amr only sets the file name.
        String url = "http://localhost:" + server.getAddress().getPort() + "/a.amr";
        MediaDownloader downloader = new MediaDownloader();
        // callback and downloadUrl are private and set by reflection, because the public methods
        // that would set them are skipped here.
        ReflectionHelpers.setField(downloader, "callback", callback);
        ReflectionHelpers.setField(downloader, "downloadUrl", url);
        // DownloadHandler is an inner class, so it needs an outer MediaDownloader instance.
        MediaDownloader.DownloadHandler handler = downloader.new DownloadHandler(file, message(ContentType.voice), checksum);
        HttpDownloader.download(url, handler);
        return handler;
    }

    @Test
    public void downloadWithMatchingCrc32ReportsProgressAndTheFile() throws Exception {
        List<Double> progress = new ArrayList<>();
        // registered under the same user, app key and id 7 as message().
        ProgressCallbackStore.addCallback("bob", "appkey", 7, new ProgressUpdateCallback() {
            @Override
            public void onProgressUpdate(double value) {
                progress.add(value);
            }
        });
        MediaDownloader.Checksum checksum = new MediaDownloader.Checksum();
        checksum.crc32 = com.qiniu.util.Crc32.bytes(BODY);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.amr");
        handler(checksum, file);

        assertEquals(0, lastCode());
        assertEquals(file, results.get(0)[1]);
        assertEquals(new String(BODY), new String(Files.readAllBytes(file.toPath())));
        // exactly one progress report of 1.0 is expected, and the callback must be gone from the
        // store afterwards.
        assertEquals(List.of(1.0), progress);
        assertNull(ProgressCallbackStore.getCallbacks("bob", "appkey", 7));
    }

    @Test
    public void httpErrorIsRetriedAndEtagChecked() {
        // the first request gets 500 and the second gets the body, so two requests are made in
        // all.
        failuresBeforeBody = 1;
        MediaDownloader.Checksum checksum = new MediaDownloader.Checksum();
        checksum.etag = com.qiniu.util.Etag.data(BODY);
        handler(checksum, new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.amr"));
        assertEquals(2, requests.get());
        assertEquals(0, lastCode());
    }

    @Test
    public void wrongChecksumEndsIn871404AfterThreeRetries() {
        MediaDownloader.Checksum checksum = new MediaDownloader.Checksum();
        // 1 does not match BODY's CRC32; four requests mean the first attempt plus three retries,
        // ending in 871404 with no file.
        checksum.crc32 = 1;
        handler(checksum, new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.amr"));
        assertEquals(4, requests.get());
        assertEquals(871404, lastCode());
        assertNull(results.get(0)[1]);
    }
}
