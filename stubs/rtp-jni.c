/*
 * Stand-in for the app's native library rtp-jni (its own native part, not in this repository).
 * Built with gcc into librtp-jni.so and loaded by MjpegInputStreamRtp through java.library.path.
 * It implements only the natives the app calls: it receives the camera's RTP packets on UDP port
 * 5004 and hands whole JPEG frames to the render thread. A frame is the payloads after each
 * 12-byte RTP header, in sequence order, ending with the packet that has the marker bit; a gap in
 * the sequence numbers drops that frame.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/socket.h>
#include <netinet/in.h>

#define RTP_PORT 5004
#define RTP_HEADER 12

static int sock = -1;
static int playing = 0;
static unsigned char *frame = NULL;   /* frame being assembled */
static size_t frameLen = 0, frameCap = 0;
static int expectedSeq = -1;          /* -1: waiting for the start of a frame */

static void drop_frame(void) {
    frameLen = 0;
    expectedSeq = -1;
}

JNIEXPORT void JNICALL Java_com_camera_sviewcamera_MjpegInputStreamRtp_CreateRtpSession(JNIEnv *env, jobject obj) {
    struct sockaddr_in addr;
    int one = 1, buf = 4 * 1024 * 1024;
    if (sock >= 0) close(sock);
    sock = socket(AF_INET, SOCK_DGRAM, 0);
    setsockopt(sock, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
    setsockopt(sock, SOL_SOCKET, SO_RCVBUF, &buf, sizeof(buf));
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_ANY);
    addr.sin_port = htons(RTP_PORT);
    if (bind(sock, (struct sockaddr *) &addr, sizeof(addr)) < 0) {
        close(sock);
        sock = -1;
    }
    playing = 0;
    drop_frame();
}

JNIEXPORT void JNICALL Java_com_camera_sviewcamera_MjpegInputStreamRtp_DestroyRtpSession(JNIEnv *env, jobject obj) {
    if (sock >= 0) close(sock);
    sock = -1;
    playing = 0;
}

JNIEXPORT void JNICALL Java_com_camera_sviewcamera_MjpegInputStreamRtp_PlayRtpStream(JNIEnv *env, jobject obj) {
    unsigned char skip[65536];
    /* frames that came while stopped are stale */
    while (sock >= 0 && recv(sock, skip, sizeof(skip), MSG_DONTWAIT) > 0) {
    }
    drop_frame();
    playing = 1;
}

JNIEXPORT void JNICALL Java_com_camera_sviewcamera_MjpegInputStreamRtp_StopRtpStream(JNIEnv *env, jobject obj) {
    playing = 0;
}

/* Takes the packets that have arrived; returns the first frame they complete, or NULL. */
JNIEXPORT jbyteArray JNICALL Java_com_camera_sviewcamera_MjpegInputStreamRtp_GetMjpegData(JNIEnv *env, jobject obj, jintArray framelength) {
    unsigned char packet[65536];
    jint length = 0;
    jbyteArray result = NULL;
    ssize_t n;

    while (playing && sock >= 0 && (n = recv(sock, packet, sizeof(packet), MSG_DONTWAIT)) >= 0) {
        int seq, marker;
        size_t payload;
        if (n < RTP_HEADER) continue;
        seq = (packet[2] << 8) | packet[3];
        marker = packet[1] & 0x80;
        if (expectedSeq >= 0 && seq != expectedSeq) {
            /* a packet was lost: this frame is dropped, and so is the packet unless it ends it */
            drop_frame();
            if (!marker) expectedSeq = -2;
            continue;
        }
        if (expectedSeq == -2) {           /* skipping to the start of the next frame */
            if (marker) expectedSeq = -1;
            continue;
        }
        payload = n - RTP_HEADER;
        if (frameLen + payload > frameCap) {
            frameCap = (frameLen + payload) * 2;
            frame = realloc(frame, frameCap);
        }
        memcpy(frame + frameLen, packet + RTP_HEADER, payload);
        frameLen += payload;
        expectedSeq = (seq + 1) & 0xFFFF;
        if (marker) {
            length = (jint) frameLen;
            result = (*env)->NewByteArray(env, length);
            (*env)->SetByteArrayRegion(env, result, 0, length, (jbyte *) frame);
            drop_frame();
            break;
        }
    }
    (*env)->SetIntArrayRegion(env, framelength, 0, 1, &length);
    return result;
}
