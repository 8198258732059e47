/*
 * Checks that live view stops on pause and stop, then shows new frames after restart and resume,
 * in both RTP and HTTP mode.
 */
package com.camera.sviewcamera;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PauseResumeTest extends CameraTestCase {
    void leaveAndComeBack() {
        waitForNewFrames();
        controller.pause().stop();
        assertFalse(view.isStreaming());
        controller.restart().resume();
        waitForNewFrames();
    }

    @Test
    public void rtpLiveViewComesBack() throws Exception {
        startCamera();
        launch("SVCAM-51");
        leaveAndComeBack();
    }

    @Test
    public void httpLiveViewComesBack() throws Exception {
        startCamera();
        launch("SVCAM-12");
        leaveAndComeBack();
    }
}
