/*
 * Shows a live camera picture on an Android SurfaceView and lets the user adjust the camera, take
 * stills, and pan or pinch-zoom the picture. Frames come from one of two sources, chosen by
 * bRtpMode: an MjpegInputStream handed in through setSource, or an MjpegInputStreamRtp driven by
 * the Rtp wrapper methods. MjpegViewThread reads each frame and draws the part given by mRectSrc
 * into mRectDes. In stream mode, settings go out as HTTP GET requests through HttpSendCmd, once
 * InitCameraControl has loaded each control's ids from input.json. In RTP mode the SetRtpMode
 * methods only mark a control; UDPCmdSendThread then sends marked controls as 5-byte UDP packets,
 * while UDPSendThread sends a keep-alive about once a second. The three Thread subclasses loop
 * while mRun is true, so stopPlayback clears it and joins them, and the surface callbacks gate
 * drawing through surfaceDone.
 */
package com.camera.sviewcamera;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * init registers the view as its own surface callback and touch listener. surfaceCreated and
 * surfaceDestroyed gate the draw thread through surfaceDone, and onTouch rewrites the two
 * rectangles that thread draws with.
 */
public class SViewCameraView extends SurfaceView implements SurfaceHolder.Callback,View.OnTouchListener{

    /**
     * One control as the camera lists it in input.json. onPostExecute fills every field except
     * plugin, which stays 0. The HTTP setters send dest, plugin, id and group back to the camera
     * along with the new value.
     */
    public class CameraControl
    {
        int id = 0x0;
        int type = 0x0;
        int min = 0x0;
        int max = 0x0;
        int step = 0x0;
        int ndefault = 0x0;
        int value = 0x0;
        int dest = 0x0;
        int flags = 0x0;
        int group = 0x0;
        int plugin = 0x0;
    }

    /**
     * One control in RTP mode: value is what will be sent, and bSet marks it as pending.
     * UDPCmdSendThread clears bSet and sends the value with its own sv_cmd constant. The setters
     * store values as given; min and max are not applied anywhere in this class.
     */
    public class CameraRtpModeControl
    {
        int min = 0x0;
        int max = 0x0;
        int def = 0x0;
        int value = 0x0;
        int cmd = 0x0;
        boolean bSet = false;
    }

    public class CameraFormat
    {
        int dest = 0x0;
        int plugin = 0x0;
        int id = 0x0;
        int group = 0x0;
        int value = 0x0;
    }


    /**
     * Display modes for destRect. STANDARD centres the bitmap at its own size. BEST_FIT scales it
     * to fit inside the display while keeping its aspect ratio. FULLSCREEN stretches it over the
     * whole display area.
     */
    public static final int SIZE_STANDARD = 1;
    public static final int SIZE_BEST_FIT = 4;
    public static final int SIZE_FULLSCREEN = 8;

    /**
     * Bit flags tested by the draw loop: bit value 1 puts the fps overlay at the top, and bit
     * value 8 puts it at the left. So 9 (8|1) is top-left, 3 (has 1, not 8) top-right, 12 (has 8,
     * not 1) bottom-left, and 6 (neither) bottom-right.
     */
    public static final int POSITION_UPPER_LEFT = 9;
    public static final int POSITION_UPPER_RIGHT = 3;
    public static final int POSITION_LOWER_LEFT = 12;
    public static final int POSITION_LOWER_RIGHT = 6;

    /**
     * Command codes that form the first byte of the UDP packets built in UDPSendThread.send and
     * UDPCmdSendThread.sendCmd.
     */
    public static final int sv_cmd_encryption = 0xFF;
    public static final int sv_cmd_Heart_beat = 0xFD;
    public static final int sv_cmd_setwifidefault = 0xFD;
    public static final int sv_cmd_setwifiandid = 0xFC;

    /**
     * Image-setting codes for RTP mode. UDPCmdSendThread sends only the flips, mono, saturation,
     * awb, ae_flicker, mwb, ae and ae_target codes.
     */
    public static final int sv_cmd_default = 0x01;
    public static final int sv_cmd_ae = 0x02;
    public static final int sv_cmd_me = 0x03;
    public static final int sv_cmd_awb = 0x04;
    public static final int sv_cmd_mwb = 0x05;
    public static final int sv_cmd_normal = 0x06;
    public static final int sv_cmd_wdr1 = 0x07;
    public static final int sv_cmd_wdr2 = 0x08;
    public static final int sv_cmd_wdr3 = 0x09;
    public static final int sv_cmd_ae_target = 0x0a;
    public static final int sv_cmd_ae_flicker = 0x0b;
    public static final int sv_cmd_mono = 0x0c;
    public static final int sv_cmd_hor_flip = 0x0d;
    public static final int sv_cmd_ver_flip = 0x0e;
    public static final int sv_cmd_detect_pixel = 0x0f;
    public static final int sv_cmd_correct_bad_pixel = 0x10;
    public static final int sv_cmd_saturation = 0x12;
    public static final int sv_cmd_temp = 0x13;


    public static final String TAG = "Sordalab";
    /**
     * Values of mStatus. onTouch sets DRAG on the first finger, ZOOM when a second finger lands
     * more than 10 px away, and NONE when any finger lifts.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;       //手势参数


    /**
     * Zoom bounds. A scale of 1 is the fit-to-surface view. initXY multiplies the 4 by the
     * image-to-surface size ratio to get mCurrentMaxScale.
     */
    private static final float MAX_ZOOM_SCALE = 4.0f;
    private static final float MIN_ZOOM_SCALE = 1.0f;

    /**
     * One record per camera control, filled by name from input.json in HttpSendCmd.onPostExecute.
     * Until that reply arrives every field is 0, so a setter called earlier sends id 0.
     */
    CameraControl ControlBrightness = new CameraControl();
    CameraControl ControlContrast = new CameraControl();
    CameraControl ControlSaturation = new CameraControl();
    CameraControl ControlWhiteBalanceTemperatureAuto = new CameraControl();
    CameraControl ControlGamma = new CameraControl();
    CameraControl ControlGain = new CameraControl();
    CameraControl ControlPowerLineFrequency = new CameraControl();
    CameraControl ControlWhiteBalanceTemperature = new CameraControl();
    CameraControl ControlSharpness = new CameraControl();
    CameraControl ControlBacklightCompensation = new CameraControl();
    CameraControl ControlExposureAuto = new CameraControl();
    CameraControl ControlExposureAbsolute = new CameraControl();

    /**
     * RTP-mode counterparts. InitCameraControlRtpMode gives them ranges, defaults and codes, and
     * UDPCmdSendThread sends those it polls whenever their bSet is true.
     */
    CameraRtpModeControl ControlRtpModeBrightness = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModeContrast = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModeSaturation = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModeWhiteBalanceTemperatureAuto = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModeGamma = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModeGain = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModePowerLineFrequency = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModeWhiteBalanceTemperature = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModeSharpness = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModeBacklightCompensation = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModeExposureAuto = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModeExposureAbsolute = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModeHFlip = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModeVFlip = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModeMono = new CameraRtpModeControl();
    CameraRtpModeControl ControlRtpModeAeTarget = new CameraRtpModeControl();


    /**
     * Last frame size seen in RTP mode. Because both start at -1, the first frame always counts as
     * a size change, which sets up the bitmap, the broadcast and the zoom state.
     */
    public int tempwidth = -1;
    public int tempheight = -1;

    /**
     * These must match the name values in input.json exactly: onPostExecute compares them with
     * equals, so a control whose name differs keeps all-zero fields.
     */
    String strBrightness = "Brightness";
    String strContrast = "Contrast";
    String strSaturation = "Saturation";
    String strWhiteBalanceTemperatureAuto = "White Balance Temperature, Auto";
    String strGamma = "Gamma";
    String strGain = "Gain";
    String strPowerLineFrequency = "Power Line Frequency";
    String strWhiteBalanceTemperature = "White Balance Temperature";
    String strSharpness = "Sharpness";
    String strBacklightCompensation = "Backlight Compensation";
    String strExposureAuto = "Exposure, Auto";
    String strExposureAbsolute = "Exposure (Absolute)";

    // The camera's address; the system property sview.camera.host points it elsewhere.
    static final String CAMERA_HOST = System.getProperty("sview.camera.host", "192.168.1.1");
    /**
     * HTTP port used both for the input.json request and for every command URL.
     */
    private int ip_port = 8080;

    private String s_http = "http://";
    private String s_colon = ":";
    private String s_slash = "/";
    private String s_command = "?action=command_ng";
    private String s_dest = "&dest=";
    private String s_plugin = "&plugin=";
    private String s_id = "&id=";
    private String s_group = "&group=";
    private String s_value = "&value=";

    /**
     * While true, doInBackground returns the response body and onPostExecute parses it as the
     * control list, then clears the flag. While false, every response body is ignored.
     */
    private boolean bInit = false;

    /**
     * Context from the constructor. It is used for broadcasts, toasts and the content resolver,
     * including from the draw thread.
     */
    Context saved_context = null;

    /**
     * Runs one HTTP GET off the UI thread; params[0] is the full URL. The result is a body string
     * only for the init request, and null in every other case.
     */
    public class HttpSendCmd extends AsyncTask<String,Void,String> {

        protected String doInBackground(String ...params)
        {
            DefaultHttpClient httpclient = new DefaultHttpClient();

            HttpParams httpParams = httpclient.getParams();

            // Both the connection wait and the socket read wait are capped at 5000 ms, so an
            // unreachable camera ends the task instead of leaving it blocked.
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);

            try {
                HttpGet get = new HttpGet(URI.create(params[0]));
                HttpResponse response = httpclient.execute(get);


                // A 401 reply yields null, the same result as a network error; onPostExecute then
                // parses nothing.
                if (response.getStatusLine().getStatusCode() == 401) {
                    return null;
                }

                // Only the init request reads the body; for plain commands the response is dropped
                // unread and null is returned.
                if (bInit) {

                    return convertStreamToString(response.getEntity().getContent());
                }
            }
            catch(ClientProtocolException e) {

            } catch (IOException e) {

            }
            // Reached after a caught protocol or I/O error, or when bInit is false.
            return null;
        }

        /**
         * Runs on the UI thread, so the control records and mHandler are written there, not on the
         * worker thread.
         */
        protected void onPostExecute(String result)
        {
            // The flag is cleared before parsing, so this parse runs once per InitCameraControl
            // call even if the reply was null.
            if (bInit)
            {
                bInit = false;
                if (result!=null) {
                    try {
                        // Expects an object holding a "controls" array. A missing key in any entry
                        // throws JSONException, which ends the whole loop and keeps the controls
                        // read before it. getString also accepts JSON numbers, returning them as
                        // text for parseInt.
                        JSONObject obj = new JSONObject(result);

                        JSONArray arr = obj.getJSONArray("controls");

                        // Entries whose name is not one of the twelve strings are skipped. If a
                        // name appears twice, the later entry overwrites the earlier one.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject object = arr.getJSONObject(i);

                            String str = object.getString("name");

                            if (strBrightness.equals(str)) {
                                // bSuccessInit is set only when the camera reports a Brightness
                                // control.
                                bSuccessInit = true;
                                ControlBrightness.id = Integer.parseInt(object.getString("id"));
                                ControlBrightness.type = Integer.parseInt(object.getString("type"));
                                ControlBrightness.min = Integer.parseInt(object.getString("min"));
                                ControlBrightness.max = Integer.parseInt(object.getString("max"));
                                ControlBrightness.step = Integer.parseInt(object.getString("step"));
                                ControlBrightness.ndefault = Integer.parseInt(object.getString("default"));
                                ControlBrightness.value = Integer.parseInt(object.getString("value"));
                                ControlBrightness.dest = Integer.parseInt(object.getString("dest"));
                                ControlBrightness.flags = Integer.parseInt(object.getString("flags"));
                                ControlBrightness.group = Integer.parseInt(object.getString("group"));

                            } else if (strContrast.equals(str)) {
                                ControlContrast.id = Integer.parseInt(object.getString("id"));
                                ControlContrast.type = Integer.parseInt(object.getString("type"));
                                ControlContrast.min = Integer.parseInt(object.getString("min"));
                                ControlContrast.max = Integer.parseInt(object.getString("max"));
                                ControlContrast.step = Integer.parseInt(object.getString("step"));
                                ControlContrast.ndefault = Integer.parseInt(object.getString("default"));
                                ControlContrast.value = Integer.parseInt(object.getString("value"));
                                ControlContrast.dest = Integer.parseInt(object.getString("dest"));
                                ControlContrast.flags = Integer.parseInt(object.getString("flags"));
                                ControlContrast.group = Integer.parseInt(object.getString("group"));

                            } else if (strSaturation.equals(str)) {
                                ControlSaturation.id = Integer.parseInt(object.getString("id"));
                                ControlSaturation.type = Integer.parseInt(object.getString("type"));
                                ControlSaturation.min = Integer.parseInt(object.getString("min"));
                                ControlSaturation.max = Integer.parseInt(object.getString("max"));
                                ControlSaturation.step = Integer.parseInt(object.getString("step"));
                                ControlSaturation.ndefault = Integer.parseInt(object.getString("default"));
                                ControlSaturation.value = Integer.parseInt(object.getString("value"));
                                ControlSaturation.dest = Integer.parseInt(object.getString("dest"));
                                ControlSaturation.flags = Integer.parseInt(object.getString("flags"));
                                ControlSaturation.group = Integer.parseInt(object.getString("group"));

                            } else if (strWhiteBalanceTemperatureAuto.equals(str)) {
                                ControlWhiteBalanceTemperatureAuto.id = Integer.parseInt(object.getString("id"));
                                ControlWhiteBalanceTemperatureAuto.type = Integer.parseInt(object.getString("type"));
                                ControlWhiteBalanceTemperatureAuto.min = Integer.parseInt(object.getString("min"));
                                ControlWhiteBalanceTemperatureAuto.max = Integer.parseInt(object.getString("max"));
                                ControlWhiteBalanceTemperatureAuto.step = Integer.parseInt(object.getString("step"));
                                ControlWhiteBalanceTemperatureAuto.ndefault = Integer.parseInt(object.getString("default"));
                                ControlWhiteBalanceTemperatureAuto.value = Integer.parseInt(object.getString("value"));
                                ControlWhiteBalanceTemperatureAuto.dest = Integer.parseInt(object.getString("dest"));
                                ControlWhiteBalanceTemperatureAuto.flags = Integer.parseInt(object.getString("flags"));
                                ControlWhiteBalanceTemperatureAuto.group = Integer.parseInt(object.getString("group"));

                            } else if (strGamma.equals(str)) {
                                ControlGamma.id = Integer.parseInt(object.getString("id"));
                                ControlGamma.type = Integer.parseInt(object.getString("type"));
                                ControlGamma.min = Integer.parseInt(object.getString("min"));
                                ControlGamma.max = Integer.parseInt(object.getString("max"));
                                ControlGamma.step = Integer.parseInt(object.getString("step"));
                                ControlGamma.ndefault = Integer.parseInt(object.getString("default"));
                                ControlGamma.value = Integer.parseInt(object.getString("value"));
                                ControlGamma.dest = Integer.parseInt(object.getString("dest"));
                                ControlGamma.flags = Integer.parseInt(object.getString("flags"));
                                ControlGamma.group = Integer.parseInt(object.getString("group"));

                            } else if (strGain.equals(str)) {
                                ControlGain.id = Integer.parseInt(object.getString("id"));
                                ControlGain.type = Integer.parseInt(object.getString("type"));
                                ControlGain.min = Integer.parseInt(object.getString("min"));
                                ControlGain.max = Integer.parseInt(object.getString("max"));
                                ControlGain.step = Integer.parseInt(object.getString("step"));
                                ControlGain.ndefault = Integer.parseInt(object.getString("default"));
                                ControlGain.value = Integer.parseInt(object.getString("value"));
                                ControlGain.dest = Integer.parseInt(object.getString("dest"));
                                ControlGain.flags = Integer.parseInt(object.getString("flags"));
                                ControlGain.group = Integer.parseInt(object.getString("group"));

                            } else if (strPowerLineFrequency.equals(str)) {
                                ControlPowerLineFrequency.id = Integer.parseInt(object.getString("id"));
                                ControlPowerLineFrequency.type = Integer.parseInt(object.getString("type"));
                                ControlPowerLineFrequency.min = Integer.parseInt(object.getString("min"));
                                ControlPowerLineFrequency.max = Integer.parseInt(object.getString("max"));
                                ControlPowerLineFrequency.step = Integer.parseInt(object.getString("step"));
                                ControlPowerLineFrequency.ndefault = Integer.parseInt(object.getString("default"));
                                ControlPowerLineFrequency.value = Integer.parseInt(object.getString("value"));
                                ControlPowerLineFrequency.dest = Integer.parseInt(object.getString("dest"));
                                ControlPowerLineFrequency.flags = Integer.parseInt(object.getString("flags"));
                                ControlPowerLineFrequency.group = Integer.parseInt(object.getString("group"));

                            } else if (strWhiteBalanceTemperature.equals(str)) {
                                ControlWhiteBalanceTemperature.id = Integer.parseInt(object.getString("id"));
                                ControlWhiteBalanceTemperature.type = Integer.parseInt(object.getString("type"));
                                ControlWhiteBalanceTemperature.min = Integer.parseInt(object.getString("min"));
                                ControlWhiteBalanceTemperature.max = Integer.parseInt(object.getString("max"));
                                ControlWhiteBalanceTemperature.step = Integer.parseInt(object.getString("step"));
                                ControlWhiteBalanceTemperature.ndefault = Integer.parseInt(object.getString("default"));
                                ControlWhiteBalanceTemperature.value = Integer.parseInt(object.getString("value"));
                                ControlWhiteBalanceTemperature.dest = Integer.parseInt(object.getString("dest"));
                                ControlWhiteBalanceTemperature.flags = Integer.parseInt(object.getString("flags"));
                                ControlWhiteBalanceTemperature.group = Integer.parseInt(object.getString("group"));

                            } else if (strSharpness.equals(str)) {
                                ControlSharpness.id = Integer.parseInt(object.getString("id"));
                                ControlSharpness.type = Integer.parseInt(object.getString("type"));
                                ControlSharpness.min = Integer.parseInt(object.getString("min"));
                                ControlSharpness.max = Integer.parseInt(object.getString("max"));
                                ControlSharpness.step = Integer.parseInt(object.getString("step"));
                                ControlSharpness.ndefault = Integer.parseInt(object.getString("default"));
                                ControlSharpness.value = Integer.parseInt(object.getString("value"));
                                ControlSharpness.dest = Integer.parseInt(object.getString("dest"));
                                ControlSharpness.flags = Integer.parseInt(object.getString("flags"));
                                ControlSharpness.group = Integer.parseInt(object.getString("group"));

                            } else if (strBacklightCompensation.equals(str)) {
                                ControlBacklightCompensation.id = Integer.parseInt(object.getString("id"));
                                ControlBacklightCompensation.type = Integer.parseInt(object.getString("type"));
                                ControlBacklightCompensation.min = Integer.parseInt(object.getString("min"));
                                ControlBacklightCompensation.max = Integer.parseInt(object.getString("max"));
                                ControlBacklightCompensation.step = Integer.parseInt(object.getString("step"));
                                ControlBacklightCompensation.ndefault = Integer.parseInt(object.getString("default"));
                                ControlBacklightCompensation.value = Integer.parseInt(object.getString("value"));
                                ControlBacklightCompensation.dest = Integer.parseInt(object.getString("dest"));
                                ControlBacklightCompensation.flags = Integer.parseInt(object.getString("flags"));
                                ControlBacklightCompensation.group = Integer.parseInt(object.getString("group"));

                            } else if (strExposureAuto.equals(str)) {
                                ControlExposureAuto.id = Integer.parseInt(object.getString("id"));
                                ControlExposureAuto.type = Integer.parseInt(object.getString("type"));
                                ControlExposureAuto.min = Integer.parseInt(object.getString("min"));
                                ControlExposureAuto.max = Integer.parseInt(object.getString("max"));
                                ControlExposureAuto.step = Integer.parseInt(object.getString("step"));
                                ControlExposureAuto.ndefault = Integer.parseInt(object.getString("default"));
                                ControlExposureAuto.value = Integer.parseInt(object.getString("value"));
                                ControlExposureAuto.dest = Integer.parseInt(object.getString("dest"));
                                ControlExposureAuto.flags = Integer.parseInt(object.getString("flags"));
                                ControlExposureAuto.group = Integer.parseInt(object.getString("group"));

                            } else if (strExposureAbsolute.equals(str)) {
                                ControlExposureAbsolute.id = Integer.parseInt(object.getString("id"));
                                ControlExposureAbsolute.type = Integer.parseInt(object.getString("type"));
                                ControlExposureAbsolute.min = Integer.parseInt(object.getString("min"));
                                ControlExposureAbsolute.max = Integer.parseInt(object.getString("max"));
                                ControlExposureAbsolute.step = Integer.parseInt(object.getString("step"));
                                ControlExposureAbsolute.ndefault = Integer.parseInt(object.getString("default"));
                                ControlExposureAbsolute.value = Integer.parseInt(object.getString("value"));
                                ControlExposureAbsolute.dest = Integer.parseInt(object.getString("dest"));
                                ControlExposureAbsolute.flags = Integer.parseInt(object.getString("flags"));
                                ControlExposureAbsolute.group = Integer.parseInt(object.getString("group"));

                            }

                        }

                        // Created here on the UI thread, so the handler binds to its looper. The
                        // InitControls broadcast goes out one second after the controls are
                        // stored.
                        mHandler = new Handler();
                        mHandler.postDelayed(InfoThread, 1000);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Reads the stream line by line, adding "\n" after each line, so any non-empty result ends
     * with a newline. An IOException mid-read returns what was read so far. The stream is closed
     * in every case, using the platform default charset.
     */
    public static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Sets ranges, defaults and command codes for RTP mode. It clears bSet on the controls it
     * fully sets up, so nothing is sent until a setter marks one. Contrast, Gamma and Gain get
     * only a range, Sharpness a range plus value 100, and Brightness a range, value and default
     * but no code.
     */
    public void InitCameraControlRtpMode()
    {
        ControlRtpModeBrightness.min = 1;
        ControlRtpModeBrightness.max = 255;
        ControlRtpModeBrightness.value = 128;
        ControlRtpModeBrightness.def = 128;

        ControlRtpModeHFlip.min = 0;
        ControlRtpModeHFlip.max = 1;
        ControlRtpModeHFlip.value = 0;
        ControlRtpModeHFlip.def = 0;
        ControlRtpModeHFlip.bSet = false;
        ControlRtpModeHFlip.cmd = sv_cmd_hor_flip;

        ControlRtpModeVFlip.min = 0;
        ControlRtpModeVFlip.max = 1;
        ControlRtpModeVFlip.value = 0;
        ControlRtpModeVFlip.def = 0;
        ControlRtpModeVFlip.bSet = false;
        ControlRtpModeVFlip.cmd = sv_cmd_ver_flip;

        ControlRtpModeMono.min = 0;
        ControlRtpModeMono.max = 1;
        ControlRtpModeMono.value = 0;
        ControlRtpModeMono.def = 0;
        ControlRtpModeMono.bSet = false;
        ControlRtpModeMono.cmd = sv_cmd_mono;

        ControlRtpModeContrast.min = 1;
        ControlRtpModeContrast.max = 255;

        ControlRtpModeSaturation.min = 1;
        ControlRtpModeSaturation.max = 255;
        ControlRtpModeSaturation.value = 128;
        ControlRtpModeSaturation.def = 128;
        ControlRtpModeSaturation.bSet = false;
        ControlRtpModeSaturation.cmd = sv_cmd_saturation;

        ControlRtpModeWhiteBalanceTemperatureAuto.min = 0;
        ControlRtpModeWhiteBalanceTemperatureAuto.max = 1;
        ControlRtpModeWhiteBalanceTemperatureAuto.def = 1;
        ControlRtpModeWhiteBalanceTemperatureAuto.value = 1;
        ControlRtpModeWhiteBalanceTemperatureAuto.bSet = false;
        ControlRtpModeWhiteBalanceTemperatureAuto.cmd = sv_cmd_awb;

        ControlRtpModeGamma.min = 1;
        ControlRtpModeGamma.max = 200;

        ControlRtpModeGain.min = 1;
        ControlRtpModeGain.max = 200;

        ControlRtpModePowerLineFrequency.min = 0;
        ControlRtpModePowerLineFrequency.max = 2;
        ControlRtpModePowerLineFrequency.def = 0;
        ControlRtpModePowerLineFrequency.value = 0;
        ControlRtpModePowerLineFrequency.bSet = false;
        ControlRtpModePowerLineFrequency.cmd = sv_cmd_ae_flicker;

        ControlRtpModeWhiteBalanceTemperature.min = 1500;
        ControlRtpModeWhiteBalanceTemperature.max = 15000;
        ControlRtpModeWhiteBalanceTemperature.value = 5500;
        ControlRtpModeWhiteBalanceTemperature.def = 5500;
        ControlRtpModeWhiteBalanceTemperature.bSet = false;
        ControlRtpModeWhiteBalanceTemperature.cmd = sv_cmd_mwb;

        ControlRtpModeSharpness.min = 1;
        ControlRtpModeSharpness.max = 255;
        ControlRtpModeSharpness.value=100;

        ControlRtpModeExposureAuto.min = 0;
        ControlRtpModeExposureAuto.max = 1;
        ControlRtpModeExposureAuto.value = 1;
        ControlRtpModeExposureAuto.def = 1;
        ControlRtpModeExposureAuto.bSet = false;
        ControlRtpModeExposureAuto.cmd = sv_cmd_ae;

        // The auto-exposure target starts at 0x40, which is 64, inside the 1..255 range.
        ControlRtpModeAeTarget.cmd = sv_cmd_ae_target;
        ControlRtpModeAeTarget.def = 0x40;
        ControlRtpModeAeTarget.value = 0x40;
        ControlRtpModeAeTarget.min = 1;
        ControlRtpModeAeTarget.max = 255;
        ControlRtpModeAeTarget.bSet=false;
    }

    private MjpegViewThread thread;
    private UDPSendThread udpthread;
    private UDPCmdSendThread udpcmdthread;
    /**
     * Stream source: set by setSource, closed and nulled by stopPlayback, and read only by the
     * draw thread when bRtpMode is false.
     */
    private MjpegInputStream mIn = null;

    /**
     * The RTP source always exists; bRtpMode decides whether the draw thread reads from it or from
     * mIn.
     */
    private MjpegInputStreamRtp mInRtp = new MjpegInputStreamRtp();

    private boolean showFps = false;
    private boolean mRun = false;
    private boolean surfaceDone = false;
    private Paint overlayPaint;
    private int overlayTextColor;
    private int overlayBackgroundColor;
    private Paint scalePaint;
    private int scaleTextColor;
    private int scaleBackgroundColor;
    /**
     * Overlay corner, using the bits described at the POSITION constants.
     */
    private int ovlPos;
    private int dispWidth;
    private int dispHeight;
    private int displayMode;
    /**
     * Set once by surfaceCreated from the view size; 0 means not yet measured. setAspectRatioSize
     * divides by these.
     */
    private int canvasWidth = 0;
    private int canvasHeight = 0;

    /**
     * SaveImage stores the path here and then raises bSnap. The draw thread saves the next frame
     * it reads and clears the flag after the save succeeds.
     */
    private String s_ImageFileName = "";
    private boolean bSnap = false;
    /**
     * Set by stopPlayback only when playback was running. setSource then takes the resumePlayback
     * path instead of startPlayback.
     */
    private boolean suspending = false;

    private boolean bRtpMode = false;

    /**
     * Most recent frame. In stream mode, null also means the draw thread has not yet learned the
     * frame size.
     */
    private Bitmap bmp = null;

    /**
     * CameraStarted broadcast, sent each time the draw thread sees a new frame size.
     */
    Intent intentRes = null;

    boolean bSuccessInit = false;

    boolean bRecording = false;
    boolean bFinishRecording = false;

    /**
     * Target file named by StartRecord; nothing in this class writes to it.
     */
    File recordFile;

    // 3 种状态：1、不触摸；2、单点触摸；3、多点触摸(注意一点两点很容易混淆)
    private int mStatus = 0;

    // 最大缩放比率
    private float mCurrentMaxScale = MAX_ZOOM_SCALE;
    // 当前的缩放比率
    private float mCurrentScale = MIN_ZOOM_SCALE;

    // 截图截取的原始范围
    private Rect mRectSrc = new Rect();
    // 画面绘制目标范围
    private Rect mRectDes = new Rect();
    // 触摸点
    private PointF mStartPoint = new PointF();
    // 双指触摸距离
    private float mStartDistance = 0;
    // 中心点位置
    private int mCenterX;
    private int mCenterY;
    // 图片大小（原始数据）
    public int mImageWidth;
    public int mImageHeight;
    // 画面大小
    public int mSurfaceWidth;
    public int mSurfaceHeight;

    /**
     * Frame size. It starts at 1280x960 and is replaced by the size the source reports. init also
     * uses it as the first display size.
     */
    public int IMG_WIDTH = 1280;
    public int IMG_HEIGHT = 960;

    private Handler mHandler = null;

    /**
     * A Runnable run on mHandler's looper, not a separate thread. It broadcasts InitControls once
     * the control records have been filled from input.json.
     */
    private Runnable InfoThread = new Runnable() {
        public void run() {
            Intent intentInfo = new Intent();
            intentInfo.setAction("InitControls");
            saved_context.sendBroadcast(intentInfo);
        }
    };

    /**
     * Both constructors end in init, so either inflation path gives the same setup.
     */
    public SViewCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SViewCameraView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only switches RTP mode on; nothing in this class sets it back to false. Call it before
     * starting playback, since startPlayback branches on it.
     */
    public void setRtpMode()
    {
        bRtpMode = true;
    }

    /**
     * This method and the ones below forward straight to mInRtp and keep no state of their own.
     */
    public void InitRtp()
    {
        mInRtp.InitRtp();
    }

    public void UnInitRtp() {
        mInRtp.UnInitRtp();
    }

    public void PauseRtp() {
        mInRtp.RtpPause();
    }

    public void PlayRtp()
    {
        mInRtp.RtpPlay();
    }

    public void CreateRtpSession()
    {
        mInRtp.CreateRtpSession();
    }

    public void DestroyRtpSession()
    {
        mInRtp.DestroyRtpSession();
    }

    public void PlayRtpStream()
    {
        mInRtp.PlayRtpStream();
    }

    public void StopRtpStream()
    {
        mInRtp.StopRtpStream();
    }

    public void CreateMemerys()
    {
         mInRtp.CreateMemerys();
    }

    public void DestroyMemerys()
    {
        mInRtp.DestroyMemerys();
    }

    public  boolean GetRtpMode()
    {
        return bRtpMode;
    }

    /**
     * Draw loop. It reads from mInRtp or mIn according to bRtpMode, resets the zoom state when the
     * frame size changes, takes a pending snapshot, and draws the mRectSrc part of the frame into
     * mRectDes over a cyan fill. It sleeps 10 ms per pass while no surface exists.
     */
    public class MjpegViewThread extends Thread {
        private SurfaceHolder mSurfaceHolder;
        private int frameCounter = 0;

        private long start;
        private String fps = "";
        private String strScale = "";

        public MjpegViewThread(SurfaceHolder surfaceHolder, Context context) {

            mSurfaceHolder = surfaceHolder;

        }

        /**
         * Box for a bw x bh bitmap in the display area; an unknown mode gives null. BEST_FIT
         * example: a 1280x960 bitmap in 800x480 has aspect 1.333, so width 800 gives height 600.
         * That exceeds 480, so height becomes 480 and width 640, centred at x 80, giving
         * Rect(80,0,720,480). STANDARD can give negative corners when the bitmap is larger than
         * the display.
         */
        private Rect destRect(int bmw, int bmh) {

            int tempx;
            int tempy;
            if (displayMode == SIZE_STANDARD) {
                tempx = (dispWidth / 2 - bmw / 2);
                tempy = (dispHeight / 2 - bmh / 2);
                return new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
            }
            if (displayMode == SIZE_BEST_FIT) {
                float bmasp = (float) bmw / (float) bmh;
                bmw = dispWidth;
                bmh = (int) (dispWidth / bmasp);
                if (bmh > dispHeight) {
                    bmh = dispHeight;
                    bmw = (int) (dispHeight * bmasp);
                }
                tempx = (dispWidth / 2 - bmw / 2);
                tempy = (dispHeight / 2 - bmh / 2);
                return new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
            }
            if (displayMode == SIZE_FULLSCREEN)
                return new Rect(0, 0, dispWidth, dispHeight);
            return null;
        }

        /**
         * Locks the surface holder, the same object the draw thread locks while drawing a frame,
         * so the size does not change mid-draw.
         */
        public void setSurfaceSize(int width, int height) {
            synchronized (mSurfaceHolder) {
                dispWidth = width;
                dispHeight = height;
            }
        }

        /**
         * Renders fps into a bitmap exactly the size of its text bounds. It fills the background
         * first, then draws the text. -b.left cancels the left bearing, and the baseline sits at
         * height minus descent.
         */
        private Bitmap makeFpsOverlay(Paint p) {
            Rect b = new Rect();
            p.getTextBounds(fps, 0, fps.length(), b);
            Bitmap bm = Bitmap.createBitmap(b.width(), b.height(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            p.setColor(overlayBackgroundColor);
            c.drawRect(0, 0, b.width(), b.height(), p);
            p.setColor(overlayTextColor);
            c.drawText(fps, -b.left, b.bottom - b.top - p.descent(), p);
            return bm;
        }

        private Bitmap ShowScale(Paint p) {
            Rect b = new Rect();
            p.getTextBounds(strScale, 0, strScale.length(), b);
            Bitmap bm = Bitmap.createBitmap(b.width(), b.height(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            p.setColor(scaleBackgroundColor);
            c.drawRect(0, 0, b.width(), b.height(), p);
            p.setColor(scaleTextColor);
            c.drawText(strScale, -b.left, b.bottom - b.top - p.descent(), p);
            return bm;
        }

        public void run() {
            start = System.currentTimeMillis();
            PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
            Bitmap bm = null;
            Rect destRect;
            Canvas c = null;
            Paint p = new Paint();

            // Checked once per pass. stopPlayback clears mRun and then joins, so each pass must
            // finish and return here for the join to end.
            while (mRun) {

                if(bRtpMode)
                {
                    // surfaceDone is false before surfaceCreated and after surfaceDestroyed; the
                    // 10 ms sleep below keeps the loop from spinning then.
                    if(surfaceDone)
                    {
                        try {
                            bmp = mInRtp.readRtpModeMjpegFrame();

                            // On the first frame (both temp values -1) or any size change, the new
                            // size is stored, CameraStarted is broadcast, and initXY resets pan
                            // and zoom. The frame just read is replaced by a blank bitmap of the
                            // new size, so one blank frame is drawn.
                            if((mInRtp.getWidth()!=tempwidth)||(mInRtp.getHeight()!=tempheight))
                            {
                                IMG_WIDTH = mInRtp.getWidth();
                                IMG_HEIGHT = mInRtp.getHeight();
                                tempwidth = IMG_WIDTH;
                                tempheight = IMG_HEIGHT;

                                saved_context.sendBroadcast(intentRes);
                                bmp = Bitmap.createBitmap(IMG_WIDTH, IMG_HEIGHT, Bitmap.Config.ARGB_8888);
                                mImageHeight = IMG_HEIGHT;
                                mImageWidth = IMG_WIDTH;
                                initXY();
                            }

                            // No frame ready: wait 3 ms and read again, without locking the
                            // canvas.
                            if(bmp==null) {
                                try {
                                    Thread.sleep(3);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }

                            // saveFile runs on this thread, so drawing pauses while the JPEG is
                            // written. If it throws IOException, the catch below skips the rest of
                            // this pass and bSnap stays set, so the next frame tries the save
                            // again.
                            if (bSnap)
                            {
                                saveFile(bmp);
                                bSnap = false;
                            }

                            // destRect only places the fps overlay; the frame itself is drawn with
                            // mRectSrc and mRectDes.
                            destRect = destRect(bmp.getWidth(), bmp.getHeight());

                            // lockHardwareCanvas is used from API 27 (O_MR1) up, and lockCanvas
                            // below that.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                                c = mSurfaceHolder.lockHardwareCanvas();
                            else
                                c = mSurfaceHolder.lockCanvas();

                            // The cyan fill shows wherever mRectDes leaves the surface uncovered,
                            // such as the side bars when the image and surface aspects differ.
                            c.drawColor(Color.CYAN);
                            synchronized (mSurfaceHolder) {

                                // mRectSrc is in image pixels and mRectDes in surface pixels.
                                // Scaling between them does the zoom, and the touch handlers
                                // change both from the UI thread.
                                c.drawBitmap(bmp, mRectSrc, mRectDes, null);

                                showFps = false;
                                if (showFps) {
                                    p.setXfermode(mode);
                                    if (bm != null) {

                                        int x = 0;
                                        int y = 0;
                                        if ((ovlPos & 1) == 1)
                                            y = destRect.top;
                                        else
                                            y = destRect.bottom - bm.getHeight();

                                        if ((ovlPos & 8) == 8)
                                            x = destRect.left;
                                        else
                                            x = destRect.right - bm.getWidth();
                                        c.drawBitmap(bm, x, y, null);
                                    }
                                    p.setXfermode(null);
                                    frameCounter++;
                                    if ((System.currentTimeMillis() - start) >= 1000) {
                                        fps = frameCounter + "fps";
                                        frameCounter = 0;
                                        start = System.currentTimeMillis();
                                        if (bm != null)
                                            bm.recycle();
                                        bm = makeFpsOverlay(overlayPaint);

                                    }
                                }

                            }
                            // Posting returns the canvas to the surface; this is skipped only when
                            // no canvas was obtained.
                            if(c != null)
                                mSurfaceHolder.unlockCanvasAndPost(c);

                        } catch (IOException e) {

                        }
                    }
                    else
                    {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    if (surfaceDone) {
                        try {

                            // Until the stream reports its size, the loop retries at once while
                            // getBmpInf returns null. Then the size is taken from mIn,
                            // CameraStarted is broadcast, a blank bitmap is made and zoom is set
                            // up, all before the first frame is read.
                            if (bmp == null) {

                                if (mIn.getBmpInf() == null) {

                                    continue;
                                } else {
                                    IMG_WIDTH = mIn.getWidth();
                                    IMG_HEIGHT = mIn.getHeight();

                                    saved_context.sendBroadcast(intentRes);
                                    bmp = Bitmap.createBitmap(IMG_WIDTH, IMG_HEIGHT, Bitmap.Config.ARGB_8888);
                                    mImageHeight = IMG_HEIGHT;
                                    mImageWidth = IMG_WIDTH;
                                    initXY();
                                    continue;
                                }
                            } else {
                                // On later passes, the stream size is compared with IMG_WIDTH and
                                // IMG_HEIGHT before each read. Any difference, including one made
                                // by setResolution, resets the bitmap and zoom as above.
                                if ((mIn.getWidth() != IMG_WIDTH) || (mIn.getHeight() != IMG_HEIGHT)) {
                                    IMG_WIDTH = mIn.getWidth();
                                    IMG_HEIGHT = mIn.getHeight();

                                    saved_context.sendBroadcast(intentRes);
                                    bmp = Bitmap.createBitmap(IMG_WIDTH, IMG_HEIGHT, Bitmap.Config.ARGB_8888);
                                    mImageHeight = IMG_HEIGHT;
                                    mImageWidth = IMG_WIDTH;
                                    initXY();
                                }
                            }


                            Bitmap frame = mIn.readMjpegFrame();

                            // No frame this time: bmp keeps the last one, so the stream is not
                            // sized again, and the next frame is read after 3 ms.
                            if (frame == null) {

                                try {
                                    Thread.sleep(3);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                continue;
                            }
                            bmp = frame;

                            if (bSnap) {
                                saveFile(bmp);
                                bSnap = false;
                            }

                            destRect = destRect(bmp.getWidth(), bmp.getHeight());

                            // lockHardwareCanvas is used from API 23 (M) up in this branch, and
                            // lockCanvas below that.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                c = mSurfaceHolder.lockHardwareCanvas();
                            else
                                c = mSurfaceHolder.lockCanvas();

                            c.drawColor(Color.CYAN);

                            showFps = true;
                            synchronized (mSurfaceHolder) {

                                c.drawBitmap(bmp, mRectSrc, mRectDes, null);

                                showFps = false;
                                if (showFps) {
                                    p.setXfermode(mode);
                                    if (bm != null) {

                                        int x = 0;
                                        int y = 0;
                                        if ((ovlPos & 1) == 1)
                                            y = destRect.top;
                                        else
                                            y = destRect.bottom - bm.getHeight();

                                        if ((ovlPos & 8) == 8)
                                            x = destRect.left;
                                        else
                                            x = destRect.right - bm.getWidth();
                                        c.drawBitmap(bm, x, y, null);
                                    }
                                    p.setXfermode(null);
                                    frameCounter++;
                                    if ((System.currentTimeMillis() - start) >= 1000) {
                                        fps = frameCounter + "fps";
                                        frameCounter = 0;
                                        start = System.currentTimeMillis();
                                        if (bm != null)
                                            bm.recycle();
                                        bm = makeFpsOverlay(overlayPaint);

                                    }
                                }

                            }
                            if (c != null)
                                mSurfaceHolder.unlockCanvasAndPost(c);

                        } catch (IOException e) {
                        }
                    }
                    else
                    {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        }

    }

    /**
     * Sends a keep-alive datagram to UDP port 13000 about once a second while mRun is true,
     * opening and closing a fresh socket for each packet.
     */
    public class UDPSendThread extends Thread
    {
        public void send()
        {
            // The buffer holds five bytes, but the packet below sends only the first four: the
            // heart-beat code and three zero bytes.
            byte[] bkeep_alive = new byte[5];

            bkeep_alive[0] = (byte) sv_cmd_Heart_beat;
            bkeep_alive[1] = 0;
            bkeep_alive[2] = 0;
            bkeep_alive[3] = 0;

            DatagramSocket clientSocket = null;
            try {
                clientSocket = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();

            }
            InetAddress IPAddress = null;
            try {
                // The keep-alive is broadcast rather than sent to one host, on UDP port 13000. The
                // system property sview.keepalive.host points it elsewhere.
                IPAddress = InetAddress.getByName(System.getProperty("sview.keepalive.host", "255.255.255.255"));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            DatagramPacket sendPacket = new DatagramPacket(bkeep_alive, 4,IPAddress,13000);
            try {
                clientSocket.send(sendPacket);
                clientSocket.close();
            } catch (IOException e ) {
                e.printStackTrace();
            }

        }

        /**
         * The first keep-alive goes out at once and then one follows each second. A stop therefore
         * waits up to about a second for this thread's sleep to end.
         */
        public void run()
        {
            while (mRun)
            {
                send();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each RTP setter only records the value and raises bSet, so the call returns at once. For
     * controls UDPCmdSendThread polls, the value goes out within about 5 ms, and two calls before
     * that send only the later value.
     */
    void SetRtpModeBrightness(int p)
    {
        ControlRtpModeBrightness.value = p;
        ControlRtpModeBrightness.bSet = true;
    }
    void SetRtpModeContrast(int p)
    {
        ControlRtpModeContrast.value = p;
        ControlRtpModeContrast.bSet = true;
    }
    void SetRtpModeSaturation(int p)
    {
        ControlRtpModeSaturation.value = p;
        ControlRtpModeSaturation.bSet = true;
    }
    void SetRtpModeAWB(int p)
    {
        ControlRtpModeWhiteBalanceTemperatureAuto.value = p;
        ControlRtpModeWhiteBalanceTemperatureAuto.bSet = true;
    }
    void SetRtpModeGamma(int p)
    {
        ControlRtpModeGamma.value = p;
        ControlRtpModeGamma.bSet = true;
    }
    void SetRtpModeGain(int p)
    {
        ControlRtpModeGain.value = p;
        ControlRtpModeGain.bSet = true;
    }
    void SetRtpModeHz(int p)
    {
        ControlRtpModePowerLineFrequency.value = p;
        ControlRtpModePowerLineFrequency.bSet = true;
    }
    void SetRtpModeWhiteBalanceTemperature(int p)
    {
        ControlRtpModeWhiteBalanceTemperature.value = p;
        ControlRtpModeWhiteBalanceTemperature.bSet = true;
    }
    void SetRtpModeSharpness(int p)
    {
        ControlRtpModeSharpness.value = p;
        ControlRtpModeSharpness.bSet = true;
    }
    void SetRtpModeAE(int p)
    {
        ControlRtpModeExposureAuto.value = p;
        ControlRtpModeExposureAuto.bSet = true;
    }
    void SetRtpModeExposureTime(int p)
    {
    }
    void SetRtpModeAETarget(int p)
    {
        ControlRtpModeAeTarget.value = p;
        ControlRtpModeAeTarget.bSet = true;
    }

    void SetRtpModeMono(int p)
    {
        ControlRtpModeMono.value = p;
        ControlRtpModeMono.bSet = true;
    }

    void SetRtpModeHFlip(int p)
    {
        ControlRtpModeHFlip.value = p;
        ControlRtpModeHFlip.bSet = true;
    }

    void SetRtpModeVFlip(int p)
    {
        ControlRtpModeVFlip.value = p;
        ControlRtpModeVFlip.bSet = true;
    }

    /**
     * Queues the flips, mono and saturation back to their defaults; all four go out on the next
     * pass of UDPCmdSendThread.
     */
    void SetRtpAdjustDefault()
    {
        ControlRtpModeHFlip.value = ControlRtpModeHFlip.def;
        ControlRtpModeHFlip.bSet = true;
        ControlRtpModeVFlip.value = ControlRtpModeVFlip.def;
        ControlRtpModeVFlip.bSet = true;
        ControlRtpModeMono.value = ControlRtpModeMono.def;
        ControlRtpModeMono.bSet = true;

        ControlRtpModeSaturation.value = ControlRtpModeSaturation.def;
        ControlRtpModeSaturation.bSet = true;

    }

    /**
     * Turns auto exposure back on and resets the AE target to 0x40 (64). It rewrites def as well,
     * so the target ends at 64 even if def had been changed.
     */
    void SetRtpAeDefault()
    {
        ControlRtpModeExposureAuto.value = ControlRtpModeExposureAuto.def;
        ControlRtpModeExposureAuto.bSet = true;

        ControlRtpModeAeTarget.def = 0x40;
        ControlRtpModeAeTarget.value = 0x40;
        ControlRtpModeAeTarget.bSet = true;
    }

    /**
     * Queues both the auto white balance flag and the manual temperature (5500 by default). The
     * send loop handles awb before mwb, so they reach the camera in that order.
     */
    void SetRtpAWBDefault()
    {
        ControlRtpModeWhiteBalanceTemperatureAuto.value = ControlRtpModeWhiteBalanceTemperatureAuto.def;
        ControlRtpModeWhiteBalanceTemperatureAuto.bSet = true;
        ControlRtpModeWhiteBalanceTemperature.value = ControlRtpModeWhiteBalanceTemperature.def;
        ControlRtpModeWhiteBalanceTemperature.bSet = true;
    }

    private String CreateCommand(int dest,int plugin,int id,int group,int value)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(s_http).append(CAMERA_HOST).append(s_colon).append(ip_port).append(s_slash)
                .append(s_command).append(s_dest).append(dest).append(s_plugin).append(plugin).append(s_id).append(id)
                .append(s_group).append(group).append(s_value).append(value);

        Log.i(TAG,"name:" + new String(sb));

        return new String(sb);
    }

    void SendCameraCmd(int dest,int plugin,int id,int group,int value)
    {
        // AsyncTask.execute must be called on the UI thread, and a task instance runs only once,
        // so each command gets a new task.
        HttpSendCmd hs = new HttpSendCmd();
        hs.execute(CreateCommand(dest,plugin,id,group,value));
    }

    /**
     * bInit is set before the task starts so doInBackground reads the body. The reply fills the
     * control records in onPostExecute, and setters called before then use all-zero ids.
     */
    void InitCameraControl()
    {
        bInit = true;
        HttpSendCmd hs = new HttpSendCmd();
        hs.execute(s_http + CAMERA_HOST + s_colon + ip_port + "/input.json");
    }

    /**
     * Each HTTP setter sends the dest, plugin, id and group from input.json with the raw value.
     * The value is not clamped to min and max or rounded to step.
     */
    void SetBrightness(int p)
    {
        SendCameraCmd(ControlBrightness.dest,ControlBrightness.plugin,ControlBrightness.id,ControlBrightness.group,p);
    }
    void SetContrast(int p)
    {
        SendCameraCmd(ControlContrast.dest,ControlContrast.plugin,ControlContrast.id,ControlContrast.group,p);
    }
    void SetSaturation(int p)
    {
        SendCameraCmd(ControlSaturation.dest,ControlSaturation.plugin,ControlSaturation.id,ControlSaturation.group,p);
    }
    /**
     * true is sent as 1 and false as 0.
     */
    void SetAWB(boolean bEn)
    {
        SendCameraCmd(ControlWhiteBalanceTemperatureAuto.dest,ControlWhiteBalanceTemperatureAuto.plugin,ControlWhiteBalanceTemperatureAuto.id,ControlWhiteBalanceTemperatureAuto.group,bEn?1:0);
    }
    void SetGamma(int p)
    {
        SendCameraCmd(ControlGamma.dest,ControlGamma.plugin,ControlGamma.id,ControlGamma.group,p);
    }
    void SetGain(int p)
    {
        SendCameraCmd(ControlGain.dest,ControlGain.plugin,ControlGain.id,ControlGain.group,p);
    }
    void SetHz(int p)
    {
        SendCameraCmd(ControlPowerLineFrequency.dest,ControlPowerLineFrequency.plugin,ControlPowerLineFrequency.id,ControlPowerLineFrequency.group,p);
    }
    void SetWhiteBalanceTemperature(int p)
    {
        SendCameraCmd(ControlWhiteBalanceTemperature.dest,ControlWhiteBalanceTemperature.plugin,ControlWhiteBalanceTemperature.id,ControlWhiteBalanceTemperature.group,p);
    }
    void SetSharpness(int p)
    {
        SendCameraCmd(ControlSharpness.dest,ControlSharpness.plugin,ControlSharpness.id,ControlSharpness.group,p);
    }

    /**
     * Enabling sends 3 and disabling sends 1; no other value is sent from here.
     */
    void SetAE(boolean bEn)
    {
        int p = 0;
        if (bEn)
            p = 0x3;
        else
            p = 0x1;
        SendCameraCmd(ControlExposureAuto.dest,ControlExposureAuto.plugin,ControlExposureAuto.id,ControlExposureAuto.group,p);
    }

    void SetExposureTime(int p)
    {
        SendCameraCmd(ControlExposureAbsolute.dest,ControlExposureAbsolute.plugin,ControlExposureAbsolute.id,ControlExposureAbsolute.group,p);
    }

    /**
     * Sends five separate requests, each carrying the default from input.json. White balance,
     * gain, power line frequency, exposure and backlight keep their current values.
     */
    void SetDefault()
    {
        SetBrightness(ControlBrightness.ndefault);
        SetContrast(ControlContrast.ndefault);
        SetSaturation(ControlSaturation.ndefault);
        SetGamma(ControlGamma.ndefault);
        SetSharpness(ControlSharpness.ndefault);
    }


    /**
     * Only records the path and raises bSnap. The draw thread writes the file on its next frame,
     * so nothing is saved while playback is stopped, yet the toast shows at once either way.
     */
    public void SaveImage(String imgName)
    {
        s_ImageFileName = imgName;
        bSnap = true;
        Toast mToast = Toast.makeText(saved_context, R.string.toast_text_start_takepic, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Creates the folder if it is missing; mkdir makes only the last level, so the parent must
     * exist. The file is named by the current time in milliseconds plus .mp4. No file is created
     * here.
     */
    public  void StartRecord(String recName)
    {
        recordFile = null;
        File out = new File(recName);

        if(!out.exists())
            out.mkdir();

        long time = System.currentTimeMillis();
        String name = time + ".mp4";
        recordFile = new File(out, name);
    }

    public  void SaveVideo(Bitmap bmp)
    {
    }

    public void StopRecord()
    {
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to s_ImageFileName, then adds a MediaStore row,
     * asks the media scanner to scan the file, and broadcasts FileCaptured. An IOException while
     * opening or writing leaves before any of those later steps.
     */
    public void saveFile(Bitmap bm) throws IOException{
        File myCaptureFile = new File(s_ImageFileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } finally {
            // Closed in finally so the file handle is released even when compress or flush fails.
            bos.close();
        }

        // Built only after the stream is closed, so file.length() in getImageContent reports the
        // full written size.
        ContentValues values = getImageContent(myCaptureFile);
        // Inserts into the external images table; the returned Uri is not kept.
        saved_context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


        scanPhoto(myCaptureFile);


        Intent intentCp = new Intent();
        intentCp.setAction("FileCaptured");

        saved_context.sendBroadcast(intentCp);
    }

    /**
     * DATE_ADDED is in seconds, hence the division by 1000. BUCKET_ID is the hash of the
     * lower-cased full path, and BUCKET_DISPLAY_NAME the lower-cased file name. _size and _data
     * are written under their raw column names.
     */
    public ContentValues getImageContent(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "SView");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "SView");
        values.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.toString().toLowerCase().hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName().toLowerCase());
        values.put("_size", file.length());
        values.put("_data", file.getAbsolutePath());

        return values;
    }

    private void scanPhoto(File imageFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        saved_context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Frame size from the stream, not the view size that getWidth returns.
     */
    public int GetWidth()
    {
        return IMG_WIDTH;
    }
    public int GetHeight()
    {
        return IMG_HEIGHT;
    }

    /**
     * Called from both constructors after field initializers have run. bRtpMode is therefore still
     * false here, so the UDP threads are left to startPlayback or resumePlayback to create.
     */
    private void init(Context context) {
        // holder is a field, declared beside surfaceCreated; startPlayback reuses it when it has
        // to make a new draw thread.
        holder = getHolder();
        saved_context = context;
        holder.addCallback(this);
        // Created here but not started; startPlayback starts it.
        thread = new MjpegViewThread(holder, context);
        if(bRtpMode) {
            udpthread = new UDPSendThread();
            udpcmdthread = new UDPCmdSendThread();
        }

        setFocusable(true);
        overlayPaint = new Paint();
        overlayPaint.setTextAlign(Paint.Align.LEFT);
        overlayPaint.setTextSize(12);
        overlayPaint.setTypeface(Typeface.DEFAULT);
        overlayTextColor = Color.WHITE;

        scalePaint = new Paint();
        scalePaint.setTextAlign(Paint.Align.LEFT);
        scalePaint.setTextSize(24);
        scalePaint.setTypeface(Typeface.DEFAULT);
        scaleTextColor = Color.WHITE;

        overlayBackgroundColor = Color.BLACK;
        scaleBackgroundColor = Color.TRANSPARENT;

        ovlPos = SViewCameraView.POSITION_LOWER_RIGHT;
        // FULLSCREEN makes destRect cover the whole display area. dispWidth and dispHeight start
        // at the frame size until surfaceChanged or setAspectRatioSize replaces them.
        displayMode = SViewCameraView.SIZE_FULLSCREEN;
        dispWidth = IMG_WIDTH;
        dispHeight = IMG_HEIGHT;

        intentRes = new Intent();
        intentRes.setAction("CameraStarted");
        // The view listens to its own touches; onTouch drives pan and zoom.
        this.setOnTouchListener(this);

    }

    /**
     * In RTP mode, all three threads are started. In stream mode, only the draw thread starts, and
     * only when mIn is set. Thread.start throws IllegalThreadStateException for a thread already
     * started, so this must be the first start or follow a stop that nulled the threads.
     */
    public void startPlayback() {
        if(bRtpMode) {
            PlayRtpStream();
            // mRun must be true before the threads start, or their loops see false and end at
            // once.
            mRun = true;
            if(thread==null)
            thread = new MjpegViewThread(holder, saved_context);
            thread.start();

            if(udpthread==null)
            udpthread = new UDPSendThread();
            udpthread.start();

            if(udpcmdthread==null)
                udpcmdthread = new UDPCmdSendThread();
            udpcmdthread.start();
        }
        else
        {
            if (mIn != null) {

                mRun = true;
                if(thread==null)
                    thread = new MjpegViewThread(holder, saved_context);
                thread.start();
            }
        }
    }

    /**
     * Acts only after stopPlayback has stopped running playback. It always makes a new draw
     * thread, since a finished one cannot restart, and registers the surface callback again.
     * suspending is cleared only when something was started.
     */
    public void resumePlayback() {

        if (suspending) {
            if(bRtpMode) {
                PlayRtpStream();
                mRun = true;
                SurfaceHolder holder = getHolder();
                holder.addCallback(this);
                thread = new MjpegViewThread(holder, saved_context);
                thread.start();
                suspending = false;

                if(udpthread==null)
                    udpthread = new UDPSendThread();
                udpthread.start();

                if(udpcmdthread==null)
                    udpcmdthread = new UDPCmdSendThread();
                udpcmdthread.start();
            }
            else {
                if (mIn != null) {
                    mRun = true;
                    SurfaceHolder holder = getHolder();
                    holder.addCallback(this);
                    thread = new MjpegViewThread(holder, saved_context);
                    thread.start();
                    suspending = false;
                }
            }
        }
    }

    /**
     * Clears mRun and joins each thread, so the caller blocks until every loop finishes its
     * current pass; that can be up to about a second for the keep-alive sleep. An interrupt during
     * a join is ignored and the join is retried.
     */
    public void stopPlayback() {

        // suspending is raised only if playback was running, so a stop before any start leaves
        // setSource on the startPlayback path.
        if (mRun) {
            suspending = true;
        }
        mRun = false;

        if (thread != null) {
            boolean retry = true;
            while (retry) {
                try {
                    thread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
            // Nulled so a later start makes a fresh thread, since a finished Thread cannot be
            // started again.
            thread = null;
        }

        if(bRtpMode)
        {
            if (udpthread != null) {
                boolean retry = true;
                while (retry) {
                    try {
                        udpthread.join();
                        retry = false;
                    } catch (InterruptedException e) {
                    }
                }
                udpthread = null;
            }

            if (udpcmdthread != null) {
                boolean retry = true;
                while (retry) {
                    try {
                        udpcmdthread.join();
                        retry = false;
                    } catch (InterruptedException e) {
                    }
                }
                udpcmdthread = null;
            }
            // The RTP stream is stopped only after both UDP threads have ended.
            StopRtpStream();
        }
        else {
            // In stream mode mIn is closed and nulled, so setSource must supply a new stream
            // before playback can resume; close errors are ignored.
            if (mIn != null) {
                try {
                    mIn.close();
                } catch (IOException e) {
                }
                mIn = null;
            }
        }

    }

    /**
     * Forwards to the stream; does nothing when no stream is set.
     */
    public void freeCameraMemory() {
        if (mIn != null) {
            mIn.freeCameraMemory();
        }
    }

    /**
     * Records the surface size for the zoom math and sets mRectDes to the full surface until
     * calcRect next replaces it. This does nothing while thread is null, which is the case after
     * stopPlayback.
     */
    public void surfaceChanged(SurfaceHolder holder, int f, int w, int h) {
        if (thread != null) {
            mRectDes.set(0, 0, w, h);
            mSurfaceHeight = h;
            mSurfaceWidth = w;
            thread.setSurfaceSize(w, h);
        }
    }

    /**
     * surfaceDone is cleared first so the draw thread stops locking the canvas. Then every thread
     * is stopped and joined before the surface goes away.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceDone = false;
        stopPlayback();
    }

    SurfaceHolder holder;

    /**
     * The canvas size is read only once, when both values are still 0; later surfaces keep the
     * first size.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceDone = true;
        if (canvasWidth == 0 || canvasHeight == 0) {
            canvasWidth = getWidth();
            canvasHeight = getHeight();
        }
    }

    public void showFps(boolean b) {
        showFps = b;
    }

    /**
     * Stores the stream, then starts playback, or resumes it if stopPlayback suspended a running
     * playback.
     */
    public void setSource(MjpegInputStream source) {
        mIn = source;

        if (!suspending) {
            startPlayback();
        } else {
            resumePlayback();
        }
    }

    /**
     * Form for RTP mode, where the source is mInRtp. In stream mode it starts only if mIn is still
     * set.
     */
    public void setSource() {

        if (!suspending) {
            startPlayback();
        } else {
            resumePlayback();
        }
    }

    public void setOverlayPaint(Paint p) {
        overlayPaint = p;
    }

    public void setOverlayTextColor(int c) {
        overlayTextColor = c;
    }

    public void setOverlayBackgroundColor(int c) {
        overlayBackgroundColor = c;
    }

    public void setOverlayPosition(int p) {
        ovlPos = p;
    }

    public void setDisplayMode(int s) {
        displayMode = s;
    }

    /**
     * In stream mode the draw thread compares these values with the stream's size on every pass,
     * so a different value here resets the bitmap and zoom on the next pass.
     */
    public void setResolution(int width, int height) {
        IMG_WIDTH = width;
        IMG_HEIGHT = height;
    }

    public boolean isStreaming() {
        return mRun;
    }

    /**
     * Shrinks the view's layout so its aspect matches the frame's. It uses canvasWidth and
     * canvasHeight from surfaceCreated, which are 0 before that call, so call this after the
     * surface exists.
     */
    public void setAspectRatioSize()
    {
        int vWidth = this.GetWidth();
        int vHeight = this.GetHeight();

        //计算xy方向的变形比率
        double dbx = (double)canvasWidth/canvasHeight;
        double dby = (double)vWidth/vHeight;

        //获取sufaceview的各项参数
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        // Example: a 1920x1080 canvas (1.778) and a 1280x960 frame (1.333). The canvas is wider,
        // so the width becomes 1.333 * 1080 = 1440 and the height stays 1080.
        lp.width = canvasWidth;
        lp.height = canvasHeight;

        //针对x轴方向的图像
        if( dbx>dby ){

            lp.width = (int)(dby*lp.height);
        }
        //针对y轴方向的图像
        else{

            lp.height = (int)(lp.width/dby);
        }

        //修改surfaceview层区域大小。
        this.setLayoutParams(lp);

        // The display size follows the new layout so destRect works in the same box.
        dispWidth = lp.width;
        dispHeight = lp.height;
    }

    /**
     * Polls the pending flags about every 5 ms and sends each marked control as one datagram to
     * CAMERA_HOST on UDP port 13000.
     */
    public class UDPCmdSendThread extends Thread
    {

        /**
         * Packet layout: byte 0 is the command, bytes 1-2 hold the value low byte first, and bytes
         * 3-4 are zero; only the low 16 bits of value go out. Example: mwb (0x05) with 5500 =
         * 0x157C gives 05 7C 15 00 00.
         */
        public void sendCmd(int cmd,int value)
        {
            byte[] bcmd = new byte[5];

            bcmd[0] = (byte) (cmd&0xff);
            bcmd[1] = (byte) (value&0xff);
            bcmd[2] = (byte) ((value>>8)&0xff);
            bcmd[3] = 0;
            bcmd[4] = 0;

            DatagramSocket clientSocket = null;
            try {
                clientSocket = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();

            }
            InetAddress IPAddress = null;
            try {
                IPAddress = InetAddress.getByName(CAMERA_HOST);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            DatagramPacket sendPacket = new DatagramPacket(bcmd,5,IPAddress,13000);
            try {
                clientSocket.send(sendPacket);
                clientSocket.close();
            } catch (IOException e ) {
                e.printStackTrace();
            }
        }

        /**
         * Each flag is cleared before its value is sent. A setter call that lands after the clear
         * raises the flag again, so the newer value goes out on the next pass instead of being
         * lost.
         */
        public void run()
        {
            while(mRun)
            {
                if (ControlRtpModeHFlip.bSet)
                {
                    ControlRtpModeHFlip.bSet = false;
                    sendCmd(sv_cmd_hor_flip,ControlRtpModeHFlip.value);
                }

                if (ControlRtpModeVFlip.bSet)
                {
                    ControlRtpModeVFlip.bSet = false;
                    sendCmd(sv_cmd_ver_flip,ControlRtpModeVFlip.value);
                }

                if (ControlRtpModeMono.bSet)
                {
                    ControlRtpModeMono.bSet = false;
                    sendCmd(sv_cmd_mono,ControlRtpModeMono.value);
                }

                if (ControlRtpModeSaturation.bSet)
                {
                    ControlRtpModeSaturation.bSet = false;
                    sendCmd(sv_cmd_saturation,ControlRtpModeSaturation.value);
                }

                if (ControlRtpModeWhiteBalanceTemperatureAuto.bSet)
                {
                    ControlRtpModeWhiteBalanceTemperatureAuto.bSet = false;
                    sendCmd(sv_cmd_awb,ControlRtpModeWhiteBalanceTemperatureAuto.value);
                }

                if (ControlRtpModePowerLineFrequency.bSet)
                {
                    ControlRtpModePowerLineFrequency.bSet = false;
                    sendCmd(sv_cmd_ae_flicker,ControlRtpModePowerLineFrequency.value);
                }

                if (ControlRtpModeWhiteBalanceTemperature.bSet)
                {
                    ControlRtpModeWhiteBalanceTemperature.bSet = false;
                    sendCmd(sv_cmd_mwb,ControlRtpModeWhiteBalanceTemperature.value);
                }

                if (ControlRtpModeExposureAuto.bSet)
                {
                    ControlRtpModeExposureAuto.bSet = false;
                    sendCmd(sv_cmd_ae,ControlRtpModeExposureAuto.value);
                }

                if(ControlRtpModeAeTarget.bSet)
                {
                    ControlRtpModeAeTarget.bSet = false;
                    sendCmd(sv_cmd_ae_target,ControlRtpModeAeTarget.value);
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always returns true, so the view consumes every touch sequence and keeps getting its move
     * events.
     */
    public boolean onTouch(View v, MotionEvent event) {

        // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
        // whichever finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 单点触摸
            case MotionEvent.ACTION_DOWN:
                mStartPoint.set(event.getX(), event.getY());
                mStatus = DRAG;
                break;
            // 非第一个点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom begins only if the two fingers are more than 10 px apart. This keeps the
                // first ratio in zoomAction from dividing by a near-zero distance.
                float distance = spacing(event);
                if (distance > 10) {
                    mStatus = ZOOM;
                    mStartDistance = distance;
                }
                break;
            // 抬起
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // 有手指离开屏幕，但屏幕还有触点（手指）
                mStatus = NONE;
                break;
            // The status, not the pointer count, chooses panning: DRAG pans even with two fingers
            // down when they started 10 px or less apart. Otherwise a single pointer is ignored,
            // and two or more zoom.
            case MotionEvent.ACTION_MOVE:
                if (mStatus == DRAG) {
                    dragAction(event);
                    break;
                }
                if (event.getPointerCount() == 1) {
                    return true;
                }
                zoomAction(event);
                break;
        }

        return true;
    }

    /**
     * Pans one image pixel per screen pixel at any zoom, moving the centre against the finger.
     * Dragging 30 px right moves mCenterX 30 left, showing more of the image's left side.
     * mStartPoint is replaced on each move, so each delta covers one event. The lock is the class
     * object, shared with zoomAction.
     */
    private void dragAction(MotionEvent event) {
        synchronized (SViewCameraView.class) {

            PointF current = new PointF();
            current.set(event.getX(), event.getY());
            int disX = (int) current.x - (int) mStartPoint.x;
            int disY = (int) current.y - (int) mStartPoint.y;
            mStartPoint = current;
            mCenterX -= disX;
            mCenterY -= disY;
            adjustCenter();
        }
    }

    /**
     * The scale is multiplied by the ratio of the current spacing to the last one; fingers going
     * from 200 to 220 px multiply it by 1.1. It is clamped to the range 1 to mCurrentMaxScale,
     * then calcRect rebuilds both rectangles and adjustCenter moves the source back inside the
     * image.
     */
    private void zoomAction(MotionEvent event) {
        synchronized (SViewCameraView.class) {

            float distance = spacing(event);// 双指间的距离
            float scale = distance / mStartDistance;
            mStartDistance = distance;
            mCurrentScale *= scale;
            mCurrentScale = Math.max(MIN_ZOOM_SCALE,
                    Math.min(mCurrentScale, mCurrentMaxScale));
            calcRect();
            adjustCenter();
        }
    }

    /**
     * 计算两触点间的距离
     */
    private float spacing(MotionEvent event) {
        // Uses only pointers 0 and 1; both callers reach it only with at least two pointers down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 初始化信息
     */
    private void initXY() {

        // 最大缩放量为图片与画面尺寸比值的4倍，且不小于1
        mCurrentMaxScale = Math.max(MIN_ZOOM_SCALE, Math.min(mImageHeight
                * 1.0f / mSurfaceHeight, mImageWidth * 1.0f / mSurfaceWidth)
                * MAX_ZOOM_SCALE);

        // For a 1280x960 image on a 1920x1080 surface, the cap above is max(1, min(0.889, 0.667) *
        // 4) = 2.67. Each new image size then resets the scale to 1 and moves the centre to the
        // image middle, (640, 480).
        mCurrentScale = MIN_ZOOM_SCALE;
        mCenterX = mImageWidth / 2;
        mCenterY = mImageHeight / 2;
        calcRect();
    }

    /**
     * 计算绘制范围
     */
    private void calcRect() {
        // Fits the image inside the surface keeping its aspect, and grows that box by the scale up
        // to the surface size as mRectDes. It then takes a source box of the same aspect around
        // the centre. Example: a 1280x960 image (1.333) on a 1920x1080 surface (1.778) gets a
        // 1440x1080 destination at x 240.
        float imageRatio = mImageWidth * 1.0f / mImageHeight;
        float canvasRatio = mSurfaceWidth * 1.0f / mSurfaceHeight;

        int desDrawWidth;
        int desDrawHeight;

        // 缩放后的图像的绘制范围
        if (imageRatio < canvasRatio) {
            desDrawHeight = mSurfaceHeight;
            desDrawWidth = (int) (desDrawHeight * imageRatio);
        } else {
            desDrawWidth = mSurfaceWidth;
            desDrawHeight = (int) (desDrawWidth / imageRatio);
        }

        // 应用缩放级别
        if (mCurrentScale > MIN_ZOOM_SCALE) {
            // The destination grows with zoom but never past the surface. At scale 2 the 1440x1080
            // box becomes min(1920, 2880) = 1920 by min(1080, 2160) = 1080.
            desDrawWidth = Math.min(mSurfaceWidth,
                    (int) (desDrawWidth * mCurrentScale));
            desDrawHeight = Math.min(mSurfaceHeight,
                    (int) (desDrawHeight * mCurrentScale));
        } else {
            // A scale at or below 1 is pinned back to exactly 1 here as well.
            mCurrentScale = MIN_ZOOM_SCALE;
        }

        // 计算目标画面范围（画面中心点对其）
        mRectDes.left = (mSurfaceWidth - desDrawWidth) / 2;
        mRectDes.top = (mSurfaceHeight - desDrawHeight) / 2;
        mRectDes.right = mRectDes.left + desDrawWidth;
        mRectDes.bottom = mRectDes.top + desDrawHeight;

        // 截图原始数据里面要取的范围
        float desDrawRatio = desDrawWidth * 1.0f / desDrawHeight;
        int sourceDrawWidth;
        int sourceDrawHeight;

        // The source keeps the destination's aspect so the picture is not stretched. With a
        // 1920x1080 destination (1.778 > 1.333) at scale 2, the height is 960 / 2 = 480 and the
        // width 480 * 1.778 = 853.
        if (desDrawRatio > imageRatio) {
            sourceDrawHeight = (int) (mImageHeight / mCurrentScale);
            sourceDrawWidth = (int) (sourceDrawHeight * desDrawRatio);
        } else {
            sourceDrawWidth = (int) (mImageWidth / mCurrentScale);
            sourceDrawHeight = (int) (sourceDrawWidth / desDrawRatio);
        }
        // Centred on the current centre, the source can reach past the image edges here;
        // zoomAction then calls adjustCenter, which slides it back inside.
        mRectSrc.left = mCenterX - sourceDrawWidth / 2;
        mRectSrc.top = mCenterY - sourceDrawHeight / 2;
        mRectSrc.right = mRectSrc.left + sourceDrawWidth;
        mRectSrc.bottom = mRectSrc.top + sourceDrawHeight;
    }

    /**
     * Keeps the source box's size and clamps it into the image on each axis, moving the centre to
     * match. Example: width 853 in a 1280-wide image with mCenterX 300 gives 300 - 426 < 0, so the
     * centre becomes 426 and the box spans 0..853. The right test uses >=, so a box touching the
     * right edge is also snapped.
     */
    private void adjustCenter() {
        int dWidth = mRectSrc.right - mRectSrc.left;
        int dHeight = mRectSrc.bottom - mRectSrc.top;
        if (mCenterX - dWidth / 2 < 0) {
            mCenterX = dWidth / 2;
            mRectSrc.left = 0;
            mRectSrc.right = dWidth;
        } else if (mCenterX + dWidth / 2 >= mImageWidth) {
            mCenterX = mImageWidth - dWidth / 2;
            mRectSrc.right = mImageWidth;
            mRectSrc.left = mRectSrc.right - dWidth;
        } else {
            mRectSrc.left = mCenterX - dWidth / 2;
            mRectSrc.right = mRectSrc.left + dWidth;
        }
        if (mCenterY - dHeight / 2 < 0) {
            mCenterY = dHeight / 2;
            mRectSrc.top = 0;
            mRectSrc.bottom = dHeight;
        } else if (mCenterY + dHeight / 2 >= mImageHeight) {
            mCenterY = mImageHeight - dHeight / 2;
            mRectSrc.bottom = mImageHeight;
            mRectSrc.top = mRectSrc.bottom - dHeight;
        } else {
            mRectSrc.top = mCenterY - dHeight / 2;
            mRectSrc.bottom = mRectSrc.top + dHeight;
        }
    }

    /**
     * Replaces the cap until the next frame-size change, when initXY recomputes it. The current
     * scale is brought under a lower cap only by the next zoomAction.
     */
    public void setMaxZoom(float maxZoom) {
        mCurrentMaxScale = maxZoom;
    }

}
