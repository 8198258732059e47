/*
 * Stand-in for the Wi-Fi camera, a device that is not here. Run it as
 * `java stubs/CameraStandIn.java <jpeg files>`, or in-process from the tests. It works on
 * 127.0.0.1 only:
 * - HTTP on port 8080: /?action=stream is a multipart MJPEG stream (each part has a
 *   Content-Length, then the 62-byte server mark, then the JPEG); /input.json lists the twelve
 *   controls; /?action=command_ng&dest=&plugin=&id=&group=&value= sets a control's value.
 * - UDP on port 13000: a keep-alive (first byte 0xFD) makes it send the JPEGs as RTP frames to
 *   the sender's address at port 5004 while keep-alives keep coming; a 5-byte command packet is
 *   printed as its command byte and value (bytes 1-2, low byte first).
 */
package stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraStandIn implements Closeable {
    static final String HOST = "127.0.0.1";
    static final String BOUNDARY = "boundarydonotcross";
    static final int RTP_PAYLOAD = 1400;
    static final String[] FIELDS = {"name", "id", "type", "min", "max", "step", "default", "value", "dest", "flags", "group"};
    /** The controls the app knows by name, as a UVC camera reports them. */
    final String[][] controls = {
        {"Brightness", "9963776", "1", "-64", "64", "1", "0", "0", "0", "0", "1"},
        {"Contrast", "9963777", "1", "0", "95", "1", "32", "32", "0", "0", "1"},
        {"Saturation", "9963778", "1", "0", "100", "1", "55", "55", "0", "0", "1"},
        {"White Balance Temperature, Auto", "9963788", "2", "0", "1", "1", "1", "1", "0", "0", "1"},
        {"Gamma", "9963792", "1", "100", "300", "1", "165", "165", "0", "0", "1"},
        {"Gain", "9963795", "1", "0", "255", "1", "0", "0", "0", "0", "1"},
        {"Power Line Frequency", "9963800", "3", "0", "2", "1", "1", "1", "0", "0", "1"},
        {"White Balance Temperature", "9963802", "1", "2800", "6500", "10", "4600", "4600", "0", "0", "1"},
        {"Sharpness", "9963803", "1", "1", "7", "1", "2", "2", "0", "0", "1"},
        {"Backlight Compensation", "9963804", "1", "0", "3", "1", "1", "1", "0", "0", "1"},
        {"Exposure, Auto", "10094849", "3", "0", "3", "1", "3", "3", "0", "0", "1"},
        {"Exposure (Absolute)", "10094850", "1", "3", "2047", "1", "250", "250", "0", "0", "1"},
    };
    /** The 62-byte mark the camera's server puts before each JPEG: 0x00 0x01, then zeros. */
    static final byte[] MARK = new byte[62];

    static {
        MARK[1] = 1;
    }

    private final List<byte[]> frames;
    private final ServerSocket http;
    private final DatagramSocket udp;
    private final List<int[]> commands = new CopyOnWriteArrayList<>();
    private volatile int keepAlives;
    private volatile InetAddress rtpTarget;
    private volatile long lastKeepAlive;
    private volatile boolean closed;

    public static void main(String[] args) throws Exception {
        List<byte[]> frames = new ArrayList<>();
        for (String file : args) frames.add(Files.readAllBytes(Path.of(file)));
        new CameraStandIn(frames);
        System.out.println("Camera stand-in on " + HOST + ": HTTP 8080, UDP 13000, " + frames.size() + " frames");
        Thread.currentThread().join();
    }

    public CameraStandIn(List<byte[]> frames) throws IOException {
        this.frames = frames;
        http = new ServerSocket();
        http.setReuseAddress(true);
        http.bind(new InetSocketAddress(HOST, 8080));
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(HOST, 13000));
        start(this::acceptHttp);
        start(this::receiveUdp);
        start(this::sendRtp);
    }

    /** The UDP commands received, each as {command, value}. */
    public List<int[]> commands() {
        return commands;
    }

    public int keepAlives() {
        return keepAlives;
    }

    /** A control's value as input.json shows it. */
    public synchronized int value(String name) {
        for (String[] control : controls) {
            if (control[0].equals(name)) return Integer.parseInt(control[7]);
        }
        throw new IllegalArgumentException(name);
    }

    public void close() throws IOException {
        closed = true;
        http.close();
        udp.close();
    }

    private void start(Runnable loop) {
        Thread thread = new Thread(loop, "camera stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptHttp() {
        while (!closed) {
            try {
                Socket socket = http.accept();
                start(() -> serve(socket));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (socket; OutputStream out = socket.getOutputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                // request headers are not needed
            }
            String target = request[1];
            Map<String, String> query = new HashMap<>();
            int q = target.indexOf('?');
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                target = target.substring(0, q);
            }
            if (target.equals("/input.json")) {
                reply(out, "200 OK", "application/json", inputJson());
            } else if ("stream".equals(query.get("action"))) {
                stream(out);
            } else if ("command_ng".equals(query.get("action")) && setValue(query.get("id"), query.get("value"))) {
                reply(out, "200 OK", "text/plain", "OK");
            } else {
                reply(out, "404 Not Found", "text/plain", "not found");
            }
        } catch (IOException | RuntimeException e) {
            // the app closed the connection
        }
    }

    private static void reply(OutputStream out, String status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private void stream(OutputStream out) throws IOException {
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=" + BOUNDARY
                + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; !closed; i++) {
            byte[] jpeg = frames.get(i % frames.size());
            out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
                    + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(MARK);
            out.write(jpeg);
            out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            pause();
        }
    }

    private synchronized String inputJson() {
        StringBuilder json = new StringBuilder("{\"controls\":[");
        for (int c = 0; c < controls.length; c++) {
            json.append(c == 0 ? "{" : ",{");
            for (int f = 0; f < FIELDS.length; f++) {
                json.append(f == 0 ? "" : ",").append('"').append(FIELDS[f]).append("\":\"").append(controls[c][f]).append('"');
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    private synchronized boolean setValue(String id, String value) {
        for (String[] control : controls) {
            if (control[1].equals(id)) {
                control[7] = String.valueOf(Integer.parseInt(value));
                return true;
            }
        }
        return false;
    }

    private void receiveUdp() {
        byte[] buffer = new byte[1500];
        while (!closed) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                continue;
            }
            if (packet.getLength() > 0 && (buffer[0] & 0xFF) == 0xFD) {
                rtpTarget = packet.getAddress();
                lastKeepAlive = System.currentTimeMillis();
                keepAlives++;
            } else if (packet.getLength() == 5) {
                int[] command = {buffer[0] & 0xFF, (buffer[1] & 0xFF) | (buffer[2] & 0xFF) << 8};
                commands.add(command);
                System.out.printf("command 0x%02x value %d%n", command[0], command[1]);
            }
        }
    }

    /** Sends the JPEGs in turn as RTP frames to the keep-alive's sender while keep-alives come. */
    private void sendRtp() {
        int sequence = 0;
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(HOST, 0))) {
            for (int i = 0; !closed; i++) {
                if (rtpTarget != null && System.currentTimeMillis() - lastKeepAlive < 3000) {
                    byte[] jpeg = frames.get(i % frames.size());
                    for (int offset = 0; offset < jpeg.length; offset += RTP_PAYLOAD) {
                        int length = Math.min(RTP_PAYLOAD, jpeg.length - offset);
                        byte[] packet = new byte[12 + length];
                        packet[0] = (byte) 0x80;
                        packet[1] = (byte) ((offset + length == jpeg.length ? 0x80 : 0) | 26);
                        packet[2] = (byte) (sequence >> 8);
                        packet[3] = (byte) sequence;
                        packet[4] = (byte) (i >> 24);
                        packet[5] = (byte) (i >> 16);
                        packet[6] = (byte) (i >> 8);
                        packet[7] = (byte) i;
                        packet[11] = 1;
                        System.arraycopy(jpeg, offset, packet, 12, length);
                        socket.send(new DatagramPacket(packet, packet.length, rtpTarget, 5004));
                        sequence = (sequence + 1) & 0xFFFF;
                    }
                }
                pause();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
