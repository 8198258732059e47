/*
 * Base class for the Robolectric tests. It runs SViewActivity through its lifecycle, sets the
 * Wi-Fi SSID and storage permissions the app sees, and pumps the main looper until a condition
 * holds. A test usually calls startCamera first, so CameraStandIn is listening before launch
 * creates the activity, then waits with waitFor or waitForNewFrames. The fields are filled by
 * those helpers and read by the subclasses; tearDown releases whatever was set.
 */
package com.camera.sviewcamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;
import stubs.CameraStandIn;
import stubs.ShadowCameraSurface;

/** Runs SViewActivity the way a phone does, against the camera and display stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestCase {
    CameraStandIn camera;
    ActivityController<SViewActivity> controller;
    SViewActivity activity;
    SViewCameraView view;

    /**
     * Reads the two resources in a fixed order, so index 0 is always the red frame and index 1 the
     * blue one; a missing resource gives a null stream and a NullPointerException here.
     */
    static List<byte[]> frames() throws IOException {
        List<byte[]> frames = new ArrayList<>();
        for (String name : new String[] {"/frames/red.jpg", "/frames/blue.jpg"}) {
            try (InputStream in = CameraTestCase.class.getResourceAsStream(name)) {
                frames.add(in.readAllBytes());
            }
        }
        return frames;
    }

    /**
     * The CameraStandIn constructor binds its ports, so this must come before launch if the app is
     * to find a camera from the start.
     */
    void startCamera() throws IOException {
        camera = new CameraStandIn(frames());
    }

    /**
     * Changes only what the shadowed WifiManager reports, so it can also be called after launch to
     * switch the SSID the activity sees.
     */
    static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the activity on a phone joined to ssid, and creates its surface. */
    void launch(String ssid) {
        // The SSID is set before setup so it is already reported while the activity is created,
        // started and resumed.
        joinWifi(ssid);
        controller = Robolectric.buildActivity(SViewActivity.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.cameraView);
        // Gives the view a 640x480 surface; the zoom tests' expected rectangles depend on that
        // size.
        ShadowCameraSurface.create(view, 640, 480);
    }

    void close() {
        controller.pause().stop().destroy();
        // Clearing controller keeps tearDown from running the lifecycle a second time.
        controller = null;
    }

    @After
    public void tearDown() throws IOException {
        // Either field is null when the test skipped startCamera or already called close.
        if (controller != null) close();
        if (camera != null) camera.close();
    }

    /** Runs the main looper, as the phone does, until condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Fails with "timed out" after 15 s of real time. Each pass advances the main looper by 20
        // ms and also sleeps 20 ms, so socket and decoding threads get real time to deliver.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the surface shows a camera frame (red or blue) rather than the cyan clear colour. */
    boolean showsFrame() {
        Bitmap picture = ShadowCameraSurface.picture(view);
        // Only the centre pixel is sampled, (320, 240) on the 640x480 surface.
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // Cyan has high green, so requiring green under 128 plus red or blue above 128 accepts red
        // (255,0,0) and blue (0,0,255) but rejects cyan (0,255,255).
        return Color.green(pixel) < 128 && (Color.red(pixel) > 128 || Color.blue(pixel) > 128);
    }

    /** Waits until the surface shows frames again after now. */
    void waitForNewFrames() {
        // More than two posts beyond this count means at least three new frames, so a picture left
        // from before a pause does not count.
        int posted = ShadowCameraSurface.framesPosted(view);
        waitFor(() -> ShadowCameraSurface.framesPosted(view) > posted + 2 && showsFrame());
    }
}
