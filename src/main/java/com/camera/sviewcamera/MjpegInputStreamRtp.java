/*
 * Decodes JPEG frames supplied by native methods of the rtp-jni library into Bitmaps. Each read
 * passes a one-element array that GetMjpegData fills with the frame length and takes back the byte
 * array holding the frame. A positive length is decoded; anything else gives null.
 * getRtpModeBmpInf also records the decoded frame's size for getWidth and getHeight.
 */
package com.camera.sviewcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class MjpegInputStreamRtp 
{
    private static final String TAG = "SView";
    private static final boolean DEBUG = false;
    	
    private final byte[] SOI_MARKER = { (byte) 0xFF, (byte) 0xD8 };
    private final byte[] EOF_MARKER = { (byte) 0xFF, (byte) 0xD9 };
    private final byte[] SERVER_VER1 = { (byte) 0x00, (byte) 0x01 };
    private final byte[] MEDIA_TYPE1 = { (byte) 0x00, (byte) 0x01 };

    private final String CONTENT_LENGTH = "Content-Length";
    private final static int FRAME_MAX_LENGTH = 200000;
    private final static int HEADER_MAX_LENGTH = 100;	
    private final static int MARK_LENGTH = 62;	
    private int mContentLength = -1;
    
    byte[] header = null;
    byte[] frameData = null;
    
    int headerLen = -1;
    int headerLenPrev = -1;
    int width = 1280;
    int height = 960;
    int skip = 1;
    int count = 0;

    public int getWidth() { return width; }
    public int getHeight() { return height; }   

    static {
    	// Runs when the class is first used, so the native methods below are bound before any of
    	// them is called.
    	System.loadLibrary("rtp-jni");
    }        
    
    public MjpegInputStreamRtp() {
        framelength = new int[1];
    }

    public Bitmap readRtpModeMjpegFrame() {
        
    	if(frameData == null) frameData = new byte[FRAME_MAX_LENGTH];
		// Cleared so that a length left from the previous frame is not decoded if the native call
		// does not set it.
		framelength[0] = 0;
    	
    	// The returned array replaces the buffer allocated above, and the length is read from
    	// framelength[0].
    	frameData = GetMjpegData(framelength);

    	if(framelength[0] > 0) {
    		return BitmapFactory.decodeStream(new ByteArrayInputStream(frameData, 0, framelength[0]));
    	} else return null;
    }
    
    public Bitmap getRtpModeBmpInf() throws IOException {
    	Bitmap frame = readRtpModeMjpegFrame();
    	if (frame == null) return null;
    	width = frame.getWidth();
    	height = frame.getHeight();
    	return frame;
    }
    
    public Bitmap readRtpModeMjpegFrame(Bitmap bitmap) {
        
    	if(frameData == null) frameData = new byte[FRAME_MAX_LENGTH];
		framelength[0] = 0;
    	
    	frameData = GetMjpegData(framelength);

    	if(framelength[0] > 0) {
    		return BitmapFactory.decodeStream(new ByteArrayInputStream(frameData, 0, framelength[0]));
    	} else return null;
    }

    public void setSkip(int s) { skip = s; }
    /**
     * One-element array the native call writes the frame length into, as Java has no
     * out-parameters.
     */
    int[] framelength;
    
    public native void CreateMemerys();
    public native void UnInitRtp();
    public native void DestroyMemerys();
    public native void InitRtp();
    public native void CreateRtpSession();
    public native void DestroyRtpSession();
    public native void StopRtpStream();
    public native void PlayRtpStream();
    public native byte[] GetMjpegData(int[] framelength);
    public native void RtpPause();
    public native void RtpPlay();
}
