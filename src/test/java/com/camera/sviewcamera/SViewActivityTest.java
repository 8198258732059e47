/*
 * Launches the activity in RTP mode with a camera server running and checks the starting layout,
 * the keep-screen-on flag and that streaming runs, then that closing ends streaming and every
 * thread of the three view thread classes.
 */
package com.camera.sviewcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import org.junit.Test;

public class SViewActivityTest extends CameraTestCase {
    static boolean viewThreadsAlive() {
        // Scans every live thread in the JVM, so a view thread still alive from an earlier test
        // would also count.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive()
                && (t instanceof SViewCameraView.MjpegViewThread || t instanceof SViewCameraView.UDPSendThread
                        || t instanceof SViewCameraView.UDPCmdSendThread));
    }

    @Test
    public void startsWithItsLayoutAndClosingEndsItsThreads() throws Exception {
        startCamera();
        launch("SVCAM-51");

        assertTrue(view.isShown());
        assertTrue(activity.findViewById(R.id.btn_takepicture).isShown());
        assertTrue(activity.findViewById(R.id.btn_openPic).isShown());
        for (int panel : new int[] {R.id.toolpanel_adjust, R.id.toolpanel_ae, R.id.toolpanell_wb,
                R.id.toolpanelrtp_adjust, R.id.toolpanelrtp_ae, R.id.toolpanellrtp_wb}) {
            assertEquals(View.GONE, activity.findViewById(panel).getVisibility());
        }
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(view.isStreaming());
        assertTrue(viewThreadsAlive());

        close();
        assertFalse(view.isStreaming());
        assertFalse(viewThreadsAlive());
    }
}
