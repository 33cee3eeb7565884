/*
 * reads a colour filter folder into an MHGLFilter: filter.json names the LUT image, which is
 * decoded into colorData, and may give an intensity.
 */
package com.tormeria.beautylibrary.resource;

import android.graphics.BitmapFactory;

import com.tormeria.beautylibrary.filter.glfilter.color.bean.MHGLFilter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

//a colour filter folder holds filter.json, {"lut": "lut.png", "intensity": 100}, and the LUT image it names
public class ResourceJsonParser {

    public static MHGLFilter decodeColorFilter(String directory) throws IOException, JSONException {
        File jsonFile = new File(directory, "filter.json");
        // the whole file is read into one array sized by its length, and readFully throws if fewer
        // bytes arrive.
        byte[] data = new byte[(int) jsonFile.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(jsonFile))) {
            in.readFully(data);
        }
        JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        MHGLFilter filter = new MHGLFilter();
        // "lut" is required, since getString throws JSONException without it, and it names a file
        // inside directory.
        try (InputStream in = new FileInputStream(new File(directory, json.getString("lut")))) {
            filter.colorData = BitmapFactory.decodeStream(in);
        }
        // decodeStream returns null for data it cannot decode, which is turned into an IOException
        // here.
        if (filter.colorData == null) {
            throw new IOException("unreadable LUT image in " + directory);
        }
        // a missing or non-numeric intensity keeps MHGLFilter's own value.
        filter.intensity = json.optInt("intensity", filter.intensity);
        return filter;
    }
}
