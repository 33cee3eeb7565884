// Stand-in for the bundled storage SDK's Crc32: hands on to qiniu-java-sdk's com.qiniu.util.Crc32.
package cn.jmessage.support.qiniu.android.utils;

import java.io.File;
import java.io.IOException;

public final class Crc32 {

    public static long file(File file) throws IOException {
        return com.qiniu.util.Crc32.file(file);
    }
}
