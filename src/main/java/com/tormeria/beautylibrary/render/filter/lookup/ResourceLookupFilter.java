/*
 * Sets up a lookup filter in one step from a lookup image and the filter's intensity, which
 * setIntensity reads as 0–100, so 80 gives 0.8.
 */
package com.tormeria.beautylibrary.render.filter.lookup;

import android.graphics.Bitmap;

import com.tormeria.beautylibrary.filter.glfilter.color.bean.MHGLFilter;
import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.filter.LookupFilter;

public class ResourceLookupFilter extends LookupFilter {

    public ResourceLookupFilter(GLCore glCore, MHGLFilter filter, Bitmap colorData) {
        super(glCore);
        setLookupBitmap(colorData);
        setIntensity(filter.intensity);
    }
}
