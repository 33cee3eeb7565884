/*
 * Colour filter settings: a bitmap and an intensity that starts at 100.
 */
package com.tormeria.beautylibrary.filter.glfilter.color.bean;

import android.graphics.Bitmap;

public class MHGLFilter {
    public Bitmap colorData; //the LUT image
    public int intensity = 100;
}
