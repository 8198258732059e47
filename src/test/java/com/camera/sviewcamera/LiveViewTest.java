package com.camera.sviewcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class LiveViewTest extends CameraTestCase {
    @Test
    public void rtpModeDrawsTheCameraFramesWhileKeepAlivesReachTheCamera() throws Exception {
        startCamera();
        launch("SVCAM-51");
        assertTrue(view.GetRtpMode());
        waitForNewFrames();
        assertTrue(camera.keepAlives() > 0);
        // "CameraStarted" fitted the view to the frame's 4:3
        ViewGroup.LayoutParams size = view.getLayoutParams();
        assertTrue(size.width > 0 && Math.abs(size.width * 3 - size.height * 4) <= 4);
    }

    @Test
    public void httpModeDrawsTheStreamFrames() throws Exception {
        startCamera();
        launch("SVCAM-12");
        assertFalse(view.GetRtpMode());
        waitForNewFrames();
    }

    @Test
    public void ssidChoosesTheMode() {
        launch("HomeNetwork");
        assertFalse(activity.checkWiffssid());
        joinWifi("SVCAM-50");
        assertTrue(activity.checkWiffssid());
        assertFalse(view.GetRtpMode());
        joinWifi("SViewCam-51");
        assertTrue(activity.checkWiffssid());
        assertTrue(view.GetRtpMode());
    }

    static byte[] part(byte[] mark, byte[] jpeg) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("--boundarydonotcross\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes());
        out.write(mark);
        out.write(jpeg);
        out.write("\r\n".getBytes());
        return out.toByteArray();
    }

    @Test
    public void mjpegStreamDecodesOnlyMarkedFrames() throws Exception {
        byte[] jpeg = frames().get(0);
        byte[] mark = new byte[62];
        mark[1] = 1;
        Bitmap frame = new MjpegInputStream(new ByteArrayInputStream(part(mark, jpeg))).readMjpegFrame();
        assertEquals(1280, frame.getWidth());
        assertEquals(960, frame.getHeight());

        assertNull(new MjpegInputStream(new ByteArrayInputStream(part(new byte[62], jpeg))).readMjpegFrame());
    }

    @Test
    public void aLostRtpPacketDropsItsFrame() throws Exception {
        List<byte[]> frames = frames();
        MjpegInputStreamRtp rtp = new MjpegInputStreamRtp();
        rtp.CreateRtpSession();
        rtp.PlayRtpStream();
        try (DatagramSocket socket = new DatagramSocket()) {
            int sequence = 0;
            for (int f = 0; f < 2; f++) {
                byte[] jpeg = frames.get(f);
                for (int offset = 0; offset < jpeg.length; offset += 1000, sequence++) {
                    if (f == 0 && offset == 1000) continue; // lost in the first frame
                    byte[] packet = new byte[12 + Math.min(1000, jpeg.length - offset)];
                    packet[1] = (byte) (offset + 1000 >= jpeg.length ? 0x80 : 0);
                    packet[2] = (byte) (sequence >> 8);
                    packet[3] = (byte) sequence;
                    System.arraycopy(jpeg, offset, packet, 12, packet.length - 12);
                    socket.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), 5004));
                }
            }
        }
        int[] length = new int[1];
        byte[] data = null;
        for (int i = 0; i < 100 && length[0] == 0; i++) {
            Thread.sleep(10);
            data = rtp.GetMjpegData(length);
        }
        assertArrayEquals(frames.get(1), Arrays.copyOf(data, length[0]));
        rtp.GetMjpegData(length);
        assertEquals(0, length[0]);
        rtp.DestroyRtpSession();
    }
}
