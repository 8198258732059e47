package com.camera.sviewcamera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import stubs.ShadowCameraSurface;

/**
 * Starts the app the way a phone does, against a camera stand-in started beforehand:
 * mvn -B test -Dtest=LaunchSView -Dsview.ssid=SVCAM-51 [-Dsview.run.seconds=5]
 * It writes the camera view's picture to target/screen.png. The plain test run leaves it out.
 */
public class LaunchSView extends CameraTestCase {
    @Test
    public void run() throws Exception {
        grantStorage();
        launch(System.getProperty("sview.ssid", "SVCAM-51"));
        long end = System.currentTimeMillis() + 1000 * Long.parseLong(System.getProperty("sview.run.seconds", "5"));
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            ShadowCameraSurface.picture(view).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        close();
    }
}
