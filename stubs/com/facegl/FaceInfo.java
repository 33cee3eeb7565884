// Stand-in for the face tracker's FaceInfo: five face points of one face, mapped onto the frame.
package com.facegl;

public class FaceInfo {

    public static final int POINT_COUNT = 5; //left eye, right eye, nose, left and right mouth corner

    public final float[] points;      //x, y pairs in pixels of the tracked image
    public final float[] framePoints; //the same points in 0..1 frame coordinates

    public FaceInfo(float[] points) {
        this.points = points;
        this.framePoints = new float[2 * POINT_COUNT];
    }

    public void adjustToFrame(boolean mirror, int rotation, int width, int height) {
        boolean turned = rotation % 180 != 0;
        for (int i = 0; i < 2 * POINT_COUNT; i += 2) {
            float x = points[i] / (turned ? height : width), y = points[i + 1] / (turned ? width : height);
            for (int turn = 0; turn < rotation / 90; turn++) {
                float oldX = x;
                x = y;
                y = 1f - oldX;
            }
            framePoints[i] = mirror ? 1f - x : x;
            framePoints[i + 1] = y;
        }
    }
}
