package com.tormeria.beautylibrary.resource;

import android.content.Context;

import com.tormeria.beautylibrary.resource.data.ResourceData;

import java.io.File;

//colour filter n lives in the folder named n under the colour filter directory
public class ResourceHelper {

    public static ResourceData getResourceData(int index) {
        return new ResourceData(String.valueOf(index));
    }

    public static String getColorFilterResourceDirectory(Context context) {
        return new File(context.getExternalFilesDir(null), "color_filter").getPath();
    }
}
