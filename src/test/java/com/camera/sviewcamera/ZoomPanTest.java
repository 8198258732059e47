/*
 * Sends built touch events to the camera view and reads its private mRectSrc and mCurrentScale to
 * check zoom and pan in picture pixels. startLiveView waits for HTTP frames first, so the source
 * rectangle is the whole 1280x960 frame before any gesture.
 */
package com.camera.sviewcamera;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.MotionEvent;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ZoomPanTest extends CameraTestCase {
    void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // One event with count pointers whose ids equal their indexes; every event has time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers from 200 px apart to distance px apart. */
    void pinch(float distance) {
        touch(MotionEvent.ACTION_DOWN, 220, 240);
        // The second finger goes down as pointer index 1, 200 px from the first, centred on x 320.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 220, 240, 420, 240);
        // The fingers spread evenly about 320, so pinch(400) doubles the distance, which the first
        // test expects as scale 2.
        touch(MotionEvent.ACTION_MOVE, 320 - distance / 2, 240, 320 + distance / 2, 240);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 320 - distance / 2, 240, 320 + distance / 2, 240);
        touch(MotionEvent.ACTION_UP, 320 - distance / 2, 240);
    }

    void drag(float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, 320, 240);
        touch(MotionEvent.ACTION_MOVE, 320 + dx, 240 + dy);
        touch(MotionEvent.ACTION_UP, 320 + dx, 240 + dy);
    }

    Rect source() {
        return ReflectionHelpers.getField(view, "mRectSrc");
    }

    float scale() {
        return ReflectionHelpers.getField(view, "mCurrentScale");
    }

    void startLiveView() throws Exception {
        startCamera();
        launch("SVCAM-12");
        waitForNewFrames();
    }

    @Test
    public void twoFingersZoomAndOneFingerDrags() throws Exception {
        startLiveView();
        assertEquals(new Rect(0, 0, 1280, 960), source());
        pinch(400);
        assertEquals(2f, scale(), 0.001f);
        // At scale 2 the source is 640x480 centred in the frame: left = (1280 - 640) / 2 = 320,
        // top = (960 - 480) / 2 = 240.
        assertEquals(new Rect(320, 240, 960, 720), source());
        drag(-100, -50);
        // At scale 2 the 640x480 surface shows 640x480 source pixels, so a drag of (-100, -50)
        // moves the source by (+100, +50).
        assertEquals(new Rect(420, 290, 1060, 770), source());
    }

    @Test
    public void zoomStaysBetweenOneAndTheMaximum() throws Exception {
        startLiveView();
        pinch(20000); // the 1280x960 picture on a 640x480 surface zooms up to 4 x 2
        // 20000 / 200 would be a factor of 100; the scale is expected to stop at 8.
        assertEquals(8f, scale(), 0.001f);
        pinch(10);
        // Shrinking to 10/200 of the finger distance is expected to stop at 1, which brings back
        // the full rectangle.
        assertEquals(1f, scale(), 0.001f);
        assertEquals(new Rect(0, 0, 1280, 960), source());
    }

    @Test
    public void panStopsAtThePictureEdges() throws Exception {
        startLiveView();
        pinch(400);
        drag(5000, 5000);
        // A far drag pins the 640x480 window to the top-left corner; the opposite drag pins it to
        // the bottom-right, 640..1280 by 480..960.
        assertEquals(new Rect(0, 0, 640, 480), source());
        drag(-5000, -5000);
        assertEquals(new Rect(640, 480, 1280, 960), source());
    }
}
