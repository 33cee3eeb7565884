/*
 * launches MainActivity against the local server in a fixed 360x720 dp window and waits until the
 * recommend list has rows. It prints the titles of the rows laid out and writes a PNG of the whole
 * window to target/app-start.png.
 */
package com.pelbelia.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * the NATIVE graphics mode below makes draw() put real pixels into the bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = MainHomeTest.startServer();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = MainHomeTest.find(activity.findViewById(R.id.refreshView), RecyclerView.class);
        // fails through assertTrue if no row appears within about 5 s.
        MainHomeTest.waitFor(() -> list.getChildCount() > 0);
        // gives the main looper and other threads another 1.5 s before the rows are read.
        MainHomeTest.idle(1500);
        System.out.println("Recommend tab, titles shown:");
        // only rows currently laid out are children, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // the path is relative to the working directory, so target must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
        server.stop(0);
    }
}
