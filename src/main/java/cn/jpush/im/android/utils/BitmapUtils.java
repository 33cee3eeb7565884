/*
 * Picks a power-of-two sample size for decoding a bitmap from its bounds.
 */
package cn.jpush.im.android.utils;

import android.graphics.BitmapFactory;

public class BitmapUtils {

    public static int calculateSampleSize(BitmapFactory.Options options, int requiredSize) {
        int sampleSize = 1;
        // Doubles while both sides divided by the next size stay at least requiredSize: for
        // 4000x3000 and 500 it goes 1, 2, 4, then stops because 3000/8 is 375.
        while (options.outWidth / (sampleSize * 2) >= requiredSize && options.outHeight / (sampleSize * 2) >= requiredSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
