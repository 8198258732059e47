/*
 * Covers both ways frames reach the view: RTP over UDP on port 5004 and an HTTP multipart MJPEG
 * stream, chosen by the SSID. Some tests run the whole activity against CameraStandIn; others feed
 * MjpegInputStream bytes built in memory or send packets over loopback to MjpegInputStreamRtp, so
 * framing, the 62-byte mark, undecodable frames and packet loss are each checked alone.
 */
package com.camera.sviewcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.CameraStandIn;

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
        // Allows 4 px of rounding: a 640-wide layout needs a height of 480, and 640*3 - 480*4 = 0.
        assertTrue(size.width > 0 && Math.abs(size.width * 3 - size.height * 4) <= 4);
    }

    /** SOI, two bytes and EOI: a frame that does not decode. */
    static final byte[] BAD_FRAME = {(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9};

    @Test
    public void httpModeDrawsTheStreamFrames() throws Exception {
        List<byte[]> frames = frames();
        frames.add(0, BAD_FRAME); // first sizes the stream, then comes between good frames
        camera = new CameraStandIn(frames);
        launch("SVCAM-12");
        assertFalse(view.GetRtpMode());
        waitForNewFrames();
    }

    @Test
    public void ssidChoosesTheMode() {
        // HomeNetwork is not a camera SSID, so checkWifiSsid is false; the later joinWifi calls
        // switch the SSID without relaunching.
        launch("HomeNetwork");
        // the stream attempt ends before the mode changes under it
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertFalse(activity.checkWifiSsid());
        joinWifi("SVCAM-50");
        assertTrue(activity.checkWifiSsid());
        assertFalse(view.GetRtpMode());
        joinWifi("SViewCam-51");
        assertTrue(activity.checkWifiSsid());
        assertTrue(view.GetRtpMode());
    }

    /**
     * Builds one part: boundary, type, the length line, a blank line, then mark, JPEG and CRLF. An
     * empty length leaves Content-Length out; otherwise it must end in \r\n and count only the
     * JPEG, not the 62-byte mark.
     */
    static byte[] part(byte[] mark, byte[] jpeg, String length) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("--boundarydonotcross\r\nContent-Type: image/jpeg\r\n" + length + "\r\n").getBytes());
        out.write(mark);
        out.write(jpeg);
        out.write("\r\n".getBytes());
        return out.toByteArray();
    }

    /**
     * Joins the parts into one in-memory stream, so successive reads walk through them in order.
     */
    static MjpegInputStream stream(byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part);
        return new MjpegInputStream(new ByteArrayInputStream(out.toByteArray()));
    }

    static boolean isRed(Bitmap frame) {
        // (640, 480) is the centre of a 1280x960 frame.
        return Color.red(frame.getPixel(640, 480)) > 128;
    }

    @Test
    public void mjpegStreamDecodesOnlyMarkedFrames() throws Exception {
        List<byte[]> jpegs = frames();
        // 62 bytes, 0x00 0x01 then zeros, the same as CameraStandIn.MARK.
        byte[] mark = new byte[62];
        mark[1] = 1;
        String length = "Content-Length: " + jpegs.get(0).length + "\r\n";
        Bitmap frame = stream(part(mark, jpegs.get(0), length)).readMjpegFrame();
        assertEquals(1280, frame.getWidth());
        assertEquals(960, frame.getHeight());

        // an unmarked frame, or one with a header shorter than the mark, is passed over, and the
        // next one is read
        MjpegInputStream in = stream(part(new byte[62], jpegs.get(0), length), part(mark, jpegs.get(1), length));
        // The read that meets the unmarked part gives null and consumes it; only the next call
        // returns the following, blue, frame.
        assertNull(in.readMjpegFrame());
        assertFalse(isRed(in.readMjpegFrame()));
        in = stream(jpegs.get(0), part(mark, jpegs.get(1), length));
        assertNull(in.readMjpegFrame());
        assertFalse(isRed(in.readMjpegFrame()));

        // without Content-Length each frame ends at its end marker
        in = stream(part(mark, jpegs.get(0), ""), part(mark, jpegs.get(1), ""), part(mark, jpegs.get(0), ""));
        // Red, blue, red in turn shows that each frame stops at its own end marker and none
        // swallows the next.
        assertTrue(isRed(in.readMjpegFrame()));
        assertFalse(isRed(in.readMjpegFrame()));
        assertTrue(isRed(in.readMjpegFrame()));

        // a frame that does not decode gives no size
        in = stream(part(mark, BAD_FRAME, ""), part(mark, jpegs.get(0), ""));
        // The first call meets BAD_FRAME and gives null; the second reaches the red frame.
        assertNull(in.getBmpInf());
        assertNotNull(in.getBmpInf());
    }

    /** Sends each frame as RTP packets of 1000 bytes to the app, leaving out the packet at lost in the first. */
    static void sendRtp(List<byte[]> frames, int lost) throws Exception {
        // Only the sequence number (bytes 2-3) and the marker bit 0x80 in byte 1 are set; other
        // header bytes stay zero. Sequence also counts skipped packets, so a skipped packet leaves
        // a gap.
        try (DatagramSocket socket = new DatagramSocket()) {
            int sequence = 0;
            for (int f = 0; f < frames.size(); f++) {
                byte[] jpeg = frames.get(f);
                for (int offset = 0; offset < jpeg.length; offset += 1000, sequence++) {
                    if (f == 0 && offset == lost) continue;
                    byte[] packet = new byte[12 + Math.min(1000, jpeg.length - offset)];
                    // For a 2500-byte JPEG the offsets are 0, 1000 and 2000; only 2000 + 1000 >=
                    // 2500, so only the last packet carries the marker.
                    packet[1] = (byte) (offset + 1000 >= jpeg.length ? 0x80 : 0);
                    packet[2] = (byte) (sequence >> 8);
                    packet[3] = (byte) sequence;
                    System.arraycopy(jpeg, offset, packet, 12, packet.length - 12);
                    socket.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), 5004));
                }
            }
        }
    }

    @Test
    public void aLostRtpPacketDropsItsFrame() throws Exception {
        List<byte[]> frames = frames();
        MjpegInputStreamRtp rtp = new MjpegInputStreamRtp();
        rtp.CreateRtpSession();
        rtp.PlayRtpStream();
        // lost = 1000 leaves out the red frame's second packet, sequence 1.
        sendRtp(frames, 1000);
        int[] length = new int[1];
        byte[] data = null;
        // Polls for about a second; length[0] staying 0 means no frame is ready yet.
        for (int i = 0; i < 100 && length[0] == 0; i++) {
            Thread.sleep(10);
            data = rtp.GetMjpegData(length);
        }
        // The first frame delivered is blue, so the red frame with the gap was dropped whole, and
        // no further frame follows.
        assertArrayEquals(frames.get(1), Arrays.copyOf(data, length[0]));
        rtp.GetMjpegData(length);
        assertEquals(0, length[0]);
        rtp.DestroyRtpSession();
    }

    @Test
    public void anRtpFrameThatDoesNotDecodeGivesNoSize() throws Exception {
        MjpegInputStreamRtp rtp = new MjpegInputStreamRtp();
        rtp.CreateRtpSession();
        rtp.PlayRtpStream();
        // -1 never equals an offset, so every packet is sent.
        sendRtp(Arrays.asList(BAD_FRAME, frames().get(0)), -1);
        Thread.sleep(100);
        // As with getBmpInf, the undecodable frame gives null and the next call the 1280-wide red
        // frame.
        assertNull(rtp.getRtpModeBmpInf());
        assertEquals(1280, rtp.getRtpModeBmpInf().getWidth());
        rtp.DestroyRtpSession();
    }
}
