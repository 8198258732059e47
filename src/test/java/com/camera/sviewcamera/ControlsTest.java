/*
 * Clicks the panel buttons and moves seek bars, then checks what reached CameraStandIn: 5-byte UDP
 * commands on SVCAM-51 and HTTP control values on SVCAM-12. Delivery goes over sockets, so those
 * checks poll with waitFor, while panel visibility and bar enabling are checked at once.
 */
package com.camera.sviewcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class ControlsTest extends CameraTestCase {
    void click(int id) {
        activity.findViewById(id).performClick();
    }

    SeekBar bar(int id) {
        return activity.findViewById(id);
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Any matching {command, value} pair counts, so order and repeated sends don't matter.
     */
    boolean received(int command, int value) {
        return camera.commands().stream().anyMatch(c -> c[0] == command && c[1] == value);
    }

    @Test
    public void rtpControlsReachTheCameraAsUdpCommands() throws Exception {
        startCamera();
        launch("SVCAM-51");
        click(R.id.btn_color_adjust);
        assertEquals(View.VISIBLE, visibility(R.id.toolpanelrtp_adjust));
        // The test expects progress 100 to arrive as value 101.
        bar(R.id.rtp_seekbar_saturation).setProgress(100);
        click(R.id.rtp_HFlipcheckBox);
        waitFor(() -> received(SViewCameraView.sv_cmd_saturation, 101) && received(SViewCameraView.sv_cmd_hor_flip, 1));

        click(R.id.btn_awb_adjust);
        click(R.id.rtp_awb_default);
        // 5600 goes out low byte first
        waitFor(() -> received(SViewCameraView.sv_cmd_awb, 1) && received(SViewCameraView.sv_cmd_mwb, 5600));
    }

    @Test
    public void httpControlsReachTheCameraAsRequests() throws Exception {
        startCamera();
        launch("SVCAM-12");
        // A max of 128 shows the input.json list has been applied: Brightness spans -64..64, a
        // range of 128, and its value 0 is expected at bar position 64.
        waitFor(() -> bar(R.id.seekbar_brightness).getMax() == 128);
        assertEquals(64, bar(R.id.seekbar_brightness).getProgress());
        // These match the listed values: White Balance Temperature, Auto starts at 1 and Exposure,
        // Auto at 3.
        assertFalse(bar(R.id.seekbar_temperature).isEnabled());
        assertFalse(bar(R.id.seekbar_time).isEnabled());

        click(R.id.btn_color_adjust);
        assertEquals(View.VISIBLE, visibility(R.id.toolpanel_adjust));
        bar(R.id.seekbar_brightness).setProgress(70);
        // Progress 70 on a bar whose 64 stands for 0 gives 70 - 64 = 6.
        waitFor(() -> camera.value("Brightness") == 6);

        click(R.id.btn_ae_adjust);
        click(R.id.AEcheckBox);
        assertTrue(bar(R.id.seekbar_time).isEnabled());
        // Clicking the AE box is expected to change Exposure, Auto from 3 to 1 and enable the time
        // bar; the AWB box below changes its flag from 1 to 0.
        waitFor(() -> camera.value("Exposure, Auto") == 1);
        click(R.id.btn_awb_adjust);
        click(R.id.AWBcheckBox);
        assertTrue(bar(R.id.seekbar_temperature).isEnabled());
        waitFor(() -> camera.value("White Balance Temperature, Auto") == 0);
    }

    @Test
    public void onePanelIsOpenAtATime() {
        // Runs with no camera server, since only visibility is checked.
        launch("SVCAM-51");
        click(R.id.btn_color_adjust);
        click(R.id.btn_ae_adjust);
        assertEquals(View.GONE, visibility(R.id.toolpanelrtp_adjust));
        assertEquals(View.VISIBLE, visibility(R.id.toolpanelrtp_ae));
        click(R.id.btn_ae_adjust);
        assertEquals(View.GONE, visibility(R.id.toolpanelrtp_ae));
        click(R.id.btn_awb_adjust);
        assertEquals(View.VISIBLE, visibility(R.id.toolpanellrtp_wb));
        click(R.id.rtp_awb_ok);
        assertEquals(View.GONE, visibility(R.id.toolpanellrtp_wb));
    }

    @Test
    public void rtpAeAndAwbBoxesEnableTheirBars() {
        launch("SVCAM-51");
        assertTrue(bar(R.id.rtp_seekbar_target).isEnabled());
        assertFalse(bar(R.id.rtp_seekbar_temperature).isEnabled());
        click(R.id.rtp_AEcheckBox);
        click(R.id.rtp_AWBcheckBox);
        assertFalse(bar(R.id.rtp_seekbar_target).isEnabled());
        assertTrue(bar(R.id.rtp_seekbar_temperature).isEnabled());
    }

    @Test
    public void aControlListWithoutBrightnessLeavesTheHttpBarsUnset() {
        launch("SVCAM-12");
        // Sets bInit and calls onPostExecute with a hand-written reply, so the JSON is handled
        // without any network request.
        ReflectionHelpers.setField(view, "bInit", true);
        view.new HttpSendCmd().onPostExecute("{\"controls\":[{\"name\":\"Contrast\",\"id\":\"1\",\"type\":\"1\",\"min\":\"0\","
                + "\"max\":\"95\",\"step\":\"1\",\"default\":\"32\",\"value\":\"32\",\"dest\":\"0\",\"flags\":\"0\",\"group\":\"1\"}]}");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // With Contrast alone bSuccessInit stays false; Contrast's max of 95 is still stored, yet
        // the contrast bar keeps a max of 100.
        assertFalse(view.bSuccessInit);
        assertEquals(95, view.ControlContrast.max);
        assertEquals(100, bar(R.id.seekbar_contrast).getMax());
    }
}
