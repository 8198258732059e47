/*
 * Reads an MJPEG stream, from an HTTP URL or any input stream, and decodes its frames into
 * Bitmaps. readMjpegFrame marks the buffered stream, scans ahead for the JPEG start marker,
 * rewinds, reads the bytes before it as a header and checks two version bytes near the header's
 * end. For a matching header it takes the frame length from a Content-Length line, or else by
 * scanning for the end marker. It then reads that many bytes into a reused buffer and decodes
 * every skip-th frame. The last frame length, the header buffer and the frame counter carry over
 * between calls, so each call depends on what the previous one left.
 */
package com.camera.sviewcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;

public class MjpegInputStream extends DataInputStream 
{
    private static final String TAG = "SView";
    private static final boolean DEBUG = false;
    	
    private final byte[] SOI_MARKER = { (byte) 0xFF, (byte) 0xD8 };
    private final byte[] EOF_MARKER = { (byte) 0xFF, (byte) 0xD9 };
    private final byte[] SERVER_VER1 = { (byte) 0x00, (byte) 0x01 };
    private final byte[] MEDIA_TYPE1 = { (byte) 0x00, (byte) 0x01 };

    private final String CONTENT_LENGTH = "Content-Length";
    /**
     * Used as the buffer size, the mark limit, the furthest a full marker scan looks and the
     * starting size of the frame buffer.
     */
    private final static int FRAME_MAX_LENGTH = 200000;
    private final static int HEADER_MAX_LENGTH = 100;	
    /**
     * Headers shorter than this are passed over; the two version bytes sit this many bytes before
     * the header's end.
     */
    private final static int MARK_LENGTH = 62;	
    /**
     * Stays -1 until a frame length is known; after that it holds the last frame's length, which
     * sets the window for the next end-marker search.
     */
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
    
    public native void freeCameraMemory();
    
    /**
     * Returns null instead of throwing when the URL is malformed or the connection fails.
     */
    public static MjpegInputStream read( String url) {
        try {
	        HttpURLConnection urlConnection = (HttpURLConnection)new URL(url).openConnection();        	
	        InputStream in=urlConnection.getInputStream();
	        return new MjpegInputStream(in);
        } catch ( Exception e){
		}
		
        return null;
    }   

    public MjpegInputStream(InputStream in) {
        // The buffered wrapper gives mark and reset, which readMjpegFrame uses to rewind after
        // each forward scan.
        super(new BufferedInputStream(in, FRAME_MAX_LENGTH));
        framelength = new int[1];
    }

    public Bitmap readMjpegFrame() throws IOException {
        int framelength = 0;
        int startOfSequence;
        
        // Scanning moves the stream, so it is marked first and rewound; an end of stream during
        // the scan rewinds and gives null.
        mark(FRAME_MAX_LENGTH);
        try {
        	headerLen = getStartOfSequence(this, SOI_MARKER);
        } catch (IOException e) {
        	reset();
            return null;
        }        

        reset();
        
        // A header too short for the version bytes is dropped with its start marker, e.g. a
        // 40-byte header skips 42 bytes.
        if(headerLen < MARK_LENGTH) { skipBytes(headerLen + SOI_MARKER.length); return null; }
        // The header array is reused while the header length stays the same.
        if(header == null || headerLen != headerLenPrev) header = new byte[headerLen];
        readFully(header, 0, headerLen);
 
        // Only frames carrying the server version mark are decoded; others are passed over
        // up to their start marker
        if(SERVER_VER1[0] == header[headerLen-MARK_LENGTH] &&
      		SERVER_VER1[1] == header[headerLen-MARK_LENGTH+1])  {
        
        	// The header read moved the stream, so it rewinds and scans again to get
        	// startOfSequence from the mark.
        	reset();
         
        	mark(FRAME_MAX_LENGTH);
        	try {
        		startOfSequence = getStartOfSequence(this, SOI_MARKER);
        	} catch (IOException e) {
        		reset();
        		return null;
        	}
        
        	reset();

        	if(header == null || startOfSequence != headerLenPrev) header = new byte[startOfSequence];
        	headerLenPrev = startOfSequence;

        	readFully(header);

        	// NumberFormatException has to be caught before its superclass
        	// IllegalArgumentException; a missing Content-Length lands there too, since parseInt
        	// rejects null.
        	try {
        		framelength = parseContentLength(header);
        	} catch (NumberFormatException nfe) {
        		framelength = getEndOfSequenceSimplified(this, EOF_MARKER);
        		if( framelength < 0 ) {
        			reset();   
        			// The full scan counts from the mark, so taking off the header length leaves
        			// the bytes from start through end marker, e.g. an end at 5300 with a 300-byte
        			// header gives 5000.
        			framelength = getEndOfSequence(this, EOF_MARKER) - startOfSequence;
        		}
        	} catch (IllegalArgumentException e) {
        		framelength = getEndOfSequenceSimplified(this, EOF_MARKER);
        		if( framelength < 0 ) {
        			reset();   
        			framelength = getEndOfSequence(this, EOF_MARKER) - startOfSequence;
        		}
        	} catch (IOException e) {
        		reset();
        		return null;
        	}

        	mContentLength = framelength;

        	reset();

        	// A negative length returns with the stream still at the mark.
        	if(mContentLength < 0) return null;
        	skipBytes(startOfSequence);

        	readFrameData(mContentLength);

        	// With skip 3, only frames counted 0, 3, 6 and so on are decoded; the rest are read
        	// and dropped.
        	if( (count++ % skip) == 0) {
        		return BitmapFactory.decodeStream(new ByteArrayInputStream(frameData, 0,mContentLength));
        	} else {
        		return null;
        	}

        } else {
        	skipBytes(SOI_MARKER.length);
        	return null;
        }
    }
    
    // Reads the next frame as readMjpegFrame does and takes the stream's size from it
    public Bitmap getBmpInf() throws IOException {
    	Bitmap frame = readMjpegFrame();
    	if (frame == null) return null;
    	width = frame.getWidth();
    	height = frame.getHeight();
    	return frame;
    }
    
    // Searches for the sequence only between half and one and a half of the last content length
    private int getEndOfSequenceSimplified(DataInputStream in,byte[] sequence) throws IOException {
    	// On the first frame mContentLength is -1, giving startPos 0 and endPos -1, so the loop
    	// never runs and -1 sends the caller to the full scan.
    	int startPos = mContentLength / 2;
    	int endPos = mContentLength * 3 / 2;
    
    	skipBytes(headerLen + startPos);
    	int seqIndex = 0;
    	for (int i = 0; i < endPos - startPos; i++) {
    		byte current = (byte) in.readUnsignedByte();
    		if (current == sequence[seqIndex]) {
    			seqIndex++;
    			// The result counts the skipped bytes plus those read, through the last marker
    			// byte.
    			if (seqIndex == sequence.length) return headerLen + startPos + i + 1;
    		} else {
    			seqIndex = 0;
    		}
    	}
    	return -1;
    }

    private int getEndOfSequence(DataInputStream in, byte[] sequence) throws IOException {
        int seqIndex = 0;
        byte c;
        // The search stops after FRAME_MAX_LENGTH bytes with -1; an end of stream first throws
        // EOFException.
        for(int i=0; i < FRAME_MAX_LENGTH; i++) {
            c = (byte) in.readUnsignedByte();
            if(c == sequence[seqIndex]) {
                seqIndex++;
                if(seqIndex == sequence.length) return i+1;
            } else seqIndex = 0;
        }
        return -1;
    }    
    
    private int getStartOfSequence(DataInputStream in, byte[] sequence) throws IOException {
        int end = getEndOfSequence(in, sequence);
        // Marker bytes at offsets 100 and 101 give an end of 102 and a start of 100.
        return (end < 0) ? (-1) : (end - sequence.length);
    }    
    
    private int parseContentLength(byte[] headerBytes) throws IOException,NumberFormatException, IllegalArgumentException {
    	ByteArrayInputStream headerIn = new ByteArrayInputStream(headerBytes);
        Properties props = new Properties();
        // Properties accepts ':' as a separator, so a line "Content-Length: 5000" yields that key
        // with value 5000.
        props.load(headerIn);
        int length = Integer.parseInt(props.getProperty(CONTENT_LENGTH));
        if (length < 0) throw new NumberFormatException();
        return length;
    }

    private void readFrameData(int length) throws IOException {
        if (frameData == null) frameData = new byte[FRAME_MAX_LENGTH];
        int offset = 0;
        while (offset < length) {
            if (offset == frameData.length) {
                // When full, the buffer grows to the smaller of the length plus HEADER_MAX_LENGTH
                // and double its size, e.g. 250000 bytes grows 200000 to 250100.
                long grown = Math.min((long) length + HEADER_MAX_LENGTH, (long) frameData.length * 2);
                frameData = Arrays.copyOf(frameData, (int) Math.min(grown, Integer.MAX_VALUE));
            }
            // Each read is capped by both the frame length and the current buffer size; read may
            // return fewer bytes, so the loop repeats.
            int n = read(frameData, offset, Math.min(length, frameData.length) - offset);
            if (n < 0) throw new EOFException();
            offset += n;
        }
    }

    /**
     * A value of 1 decodes every frame.
     */
    public void setSkip(int s) { skip = s; }
    int[] framelength;
}
