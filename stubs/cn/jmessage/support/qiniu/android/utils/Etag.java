// Stand-in for the bundled storage SDK's Etag: hands on to qiniu-java-sdk's com.qiniu.util.Etag.
package cn.jmessage.support.qiniu.android.utils;

import java.io.File;
import java.io.IOException;

public final class Etag {

    public static String file(File file) throws IOException {
        return com.qiniu.util.Etag.file(file);
    }
}
