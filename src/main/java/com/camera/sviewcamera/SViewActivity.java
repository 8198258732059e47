/*
 * Shows a live picture from a Wi-Fi camera and lets the user adjust and capture it. In onCreate,
 * checkWifiSsid picks RTP mode for a camera SSID numbered above 50; otherwise StartCamera opens an
 * MJPEG HTTP stream through DoRead, whose result goes to SViewCameraView. Toolbar buttons, check
 * boxes and seek bars all share one click listener and one seek-bar listener, and each of these
 * reads GetRtpMode on every event to choose which camera setters to call. Seek bars store a
 * control's value minus its minimum, and the listener adds the minimum back. Captures go to
 * PIC_PATH, and the newest file there is shown as a thumbnail. A broadcast receiver, registered in
 * onStart and unregistered in onStop, reacts to "CameraStarted", "FileCaptured" and
 * "InitControls".
 */
package com.camera.sviewcamera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SViewActivity extends Activity {
	private final static String TAG = "Sordalab";
	private final static boolean DEBUG = false;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Folder on the external storage root used by capture, recording and getLastCaptureFile. Its
	 * trailing slash lets a file name be appended directly, as in PIC_PATH + "123.jpg".
	 */
	private final static String PIC_PATH =  Environment.getExternalStorageDirectory() + "/Sordalab/";
	private View mMainCtrls = null;
	private SViewCameraView cameraView = null;
	/**
	 * Toggled only by onClickRecord, so it tracks whether StartRecord or StopRecord was called
	 * last.
	 */
	private boolean mIsRecording = false;
	private BroadcastReceiver bcr;
	private boolean bIsFirst = true;
	/**
	 * Path of the newest file in PIC_PATH, or "" when the folder is missing or empty, or the
	 * storage permission is not yet granted.
	 */
	String lastPicPath = "";
	/**
	 * Filled by getLastCaptureFile with every file in PIC_PATH, newest first. It must exist before
	 * that method runs, because the method clears it.
	 */
	private List<String> list;
	/**
	 * Width and height passed to the camera view in onCreate, before the stream is started.
	 */
	private int width = 1280;
	private int height = 960;
	private int ip_port = 8080;
	String URL;
	private String ip_command = "?action=stream";
	/**
	 * Created in setupButtonEvents and reused by both control initialisers, so those must run
	 * after it.
	 */
	private btnOnClickListener btnClickListener=null;

	/**
	 * Set in onPause when a stream was running and cleared in onResume once playback is restarted.
	 */
	private boolean suspending = false;
	private final static int REQUEST_SETTINGS = 0;
	/**
	 * Written by checkWifiSsid and StartCamera, and read when the error dialog is built.
	 */
	private boolean bWifiConnect = false;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * worker threads run on the UI thread.
	 */
	final Handler handler = new Handler();

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Keeps the display on for as long as this window is visible, so a long live view does not
		// dim.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Drawable drawable = getResources().getDrawable(R.drawable.bkcolor);
		getWindow().setBackgroundDrawable(drawable);
		URL = new StringBuilder().append("http://").append(SViewCameraView.CAMERA_HOST).append(":").
				append(ip_port).append("/").
				append(ip_command).toString();
		setContentView(R.layout.main);
		
		cameraView = (SViewCameraView) findViewById(R.id.cameraView);
		// The RTP session is created before StartCamera runs. GetRtpMode is read from here on to
		// choose between the RTP controls and the HTTP stream; checkWifiSsid sets it for a camera
		// SSID numbered above 50.
		cameraView.CreateRtpSession();
		checkWifiSsid();
		if (null !=cameraView ){
			// The resolution is set before StartCamera, so the stream opened there uses 1280 by
			// 960.
			cameraView.setResolution(width, height);
		}
		// In RTP mode this does nothing; the RTP view is set up further down instead.
		StartCamera();

		// Get reference to UI

		mMainCtrls = findViewById(R.id.main_ctrls);

		// Must run before InitUIControlsRtp below, which attaches btnClickListener to the RTP
		// check boxes and buttons.
		setupButtonEvents();
		// Created before getLastCaptureFile, which calls list.clear().
		list = new ArrayList<String>();

		// The thumbnail is decoded only when a capture file was found.
		lastPicPath = getLastCaptureFile();
		if (lastPicPath != ""){
			updateOpenPicImgBtn(lastPicPath);
		}

		// RTP mode has no asynchronous connect step, so the source, camera controls and UI are all
		// set up right here.
		if (cameraView.GetRtpMode()){
			cameraView.setSource();
			cameraView.InitCameraControlRtpMode();
			InitUIControlsRtp();
		}

		// Created here but registered only in onStart, which the framework calls after onCreate
		// returns.
		bcr = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("CameraStarted")){
					// Once the camera reports it has started, the view resizes to the picture's
					// aspect ratio.
					cameraView.setAspectRatioSize();
				}else 
				if (intent.getAction().equals("FileCaptured")) {
					// After a capture, the folder is scanned again so the thumbnail shows the
					// newest file.
					lastPicPath = getLastCaptureFile();
					if(lastPicPath != ""){
						updateOpenPicImgBtn(lastPicPath);
					}
					
					Toast.makeText(context, R.string.toast_text_end_takepic,
							Toast.LENGTH_SHORT).show();
				} else if (intent.getAction().equals("InitControls")) {
					// Controls initiated
					InitUIControls();
				}
			}
		};
	}

	private final static int READSTORAGE_REQUEST_CODE =101;
	private final static int WRITESTORAGE_REQUEST_CODE =102;
	/**
	 * Returns true below API 23, or when both storage permissions are held. Otherwise it asks for
	 * only one permission per call, read before write, and returns false so the caller skips its
	 * work. A second call after read is granted is needed to ask for write. The answer arrives
	 * later in onRequestPermissionsResult.
	 */
	public static boolean isGrantExternalRW(Activity activity) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
				Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {

			activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READSTORAGE_REQUEST_CODE);

			return false;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {

			activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITESTORAGE_REQUEST_CODE);

			return false;
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Refusing either permission closes the activity. An empty grantResults, as from a
		// cancelled request, leaves it open.
		if (requestCode == READSTORAGE_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				finish();
			}
		}
		if (requestCode == WRITESTORAGE_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				finish();
			}
		}
	}

	/**
	 * Decodes in two passes. The first pass only reads the image size, and the second decodes a
	 * reduced copy for the thumbnail button.
	 */
	public void updateOpenPicImgBtn(String picPath)
	{
		//picPath内容为获取到的图片路径
		BitmapFactory.Options opts=new BitmapFactory.Options();//获取缩略图显示到屏幕上
		opts.inJustDecodeBounds = true;
		Bitmap cap = BitmapFactory.decodeFile(picPath,opts);
		// A picture 1280 pixels wide gives 1280 / 64 = 20, and the decoder may round this down to
		// a power of two. Below 64 pixels the value is 0, which the decoder treats as 1, meaning
		// full size.
		opts.inSampleSize= opts.outWidth/64;
		opts.inJustDecodeBounds = false;
		cap = BitmapFactory.decodeFile(picPath,opts);
		final ImageButton button2 = (ImageButton)findViewById(R.id.btn_openPic);

		// The bitmap is placed on the button only when the camera view exists.
		if (cameraView != null)
			button2.setImageBitmap(cap);
	}

	/**
	 * Orders files oldest first by modification time.
	 */
	static class ComparatorByLastModified implements Comparator<File> {
		@Override
		public boolean equals(Object obj) {
			return true;
		}

		@Override
		public int compare(File f1, File f2) {
			// Returning only the sign of the difference, instead of casting the long to int, keeps
			// large time gaps from wrapping to the wrong sign.
			long diff = f1.lastModified() - f2.lastModified();
			if (diff > 0)
				return 1;
			else if (diff == 0)
				return 0;
			else
				return -1;
		}
	}
	/**
	 * Returns the newest file's path and refreshes list as a side effect. It returns "" early if
	 * permission is lacking (which also triggers the permission request), if the folder is
	 * missing, or if the folder is empty.
	 */
	String getLastCaptureFile() {

		if(!isGrantExternalRW(this)){
			return "";
		}

		File path = new File(PIC_PATH);
		if (!path.exists()){
			return "";
		}

		File[] files = path.listFiles();
		if(files.length  <= 0){
			return "";
		}

		// Sorts ascending, so the newest file ends up last. For modification times 10, 30 and 20,
		// the order becomes 10, 20, 30.
		Arrays.sort(files, new ComparatorByLastModified());
		list.clear();

		// newest first
		for (int i = 0; i < files.length; i++) {
			// Walks the array from its end, so for the example above list holds the paths with
			// times 30, 20, 10.
			list.add(files[files.length - 1 - i].getPath());
		}

		// The last element after sorting is the newest, which is the file with time 30 in the
		// example.
		return files[files.length - 1].getPath();
	}

	/**
	 * Sets up the RTP panels from the control values the camera view read. Each bar spans 0 to max
	 * minus min, with progress at value minus min. For min 10, max 100 and value 40, the bar gets
	 * max 90 and progress 30, and the listener later sends 30 + 10 = 40 back.
	 */
	private void InitUIControlsRtp(){
		if(cameraView.GetRtpMode()){
			MyOnSeekBarChangeListener myOnSeekBarChangeListener = new MyOnSeekBarChangeListener();
			SeekBar bar = (SeekBar) findViewById(R.id.rtp_seekbar_saturation);
			bar.setMax(cameraView.ControlRtpModeSaturation.max
					- cameraView.ControlRtpModeSaturation.min);
			bar.setProgress(cameraView.ControlRtpModeSaturation.value
					- cameraView.ControlRtpModeSaturation.min);
			bar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);
			bar = (SeekBar) findViewById(R.id.rtp_seekbar_temperature);
			bar.setMax(cameraView.ControlRtpModeWhiteBalanceTemperature.max
					- cameraView.ControlRtpModeWhiteBalanceTemperature.min);
			bar.setProgress(cameraView.ControlRtpModeWhiteBalanceTemperature.value
					- cameraView.ControlRtpModeWhiteBalanceTemperature.min);
			bar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);
			bar = (SeekBar) findViewById(R.id.rtp_seekbar_target);
			bar.setMax(cameraView.ControlRtpModeAeTarget.max
					- cameraView.ControlRtpModeAeTarget.min);
			bar.setProgress(cameraView.ControlRtpModeAeTarget.value
					- cameraView.ControlRtpModeAeTarget.min);
			bar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);

			// In RTP mode every switch-like control counts as on at value 1, whereas in HTTP mode
			// InitUIControls treats auto exposure as on only at value 3.
			boolean bChecked = cameraView.ControlRtpModeExposureAuto.value == 1;
			boolean bWbtChecked = cameraView.ControlRtpModeWhiteBalanceTemperatureAuto.value == 1;
			boolean bHFlipChecked = cameraView.ControlRtpModeHFlip.value == 1;
			boolean bVFlipChecked = cameraView.ControlRtpModeVFlip.value == 1;
			boolean bMonoChecked = cameraView.ControlRtpModeMono.value == 1;
			View btn_auto = findViewById(R.id.rtp_AEcheckBox);
			btn_auto.setOnClickListener(btnClickListener);
			((CheckBox) findViewById(R.id.rtp_AEcheckBox)).setChecked(bChecked);
			btn_auto = findViewById(R.id.rtp_AWBcheckBox);
			btn_auto.setOnClickListener(btnClickListener);
			((CheckBox) findViewById(R.id.rtp_AWBcheckBox))
					.setChecked(bWbtChecked);
			btn_auto = findViewById(R.id.rtp_HFlipcheckBox);
			btn_auto.setOnClickListener(btnClickListener);
			((CheckBox) findViewById(R.id.rtp_HFlipcheckBox))
					.setChecked(bHFlipChecked);
			btn_auto = findViewById(R.id.rtp_VFlipcheckBox);
			btn_auto.setOnClickListener(btnClickListener);
			// Each of the five check boxes gets both the shared listener and its checked state.
			// The vertical flip and mono statements are interleaved here, but none is skipped.
			btn_auto = findViewById(R.id.rtp_MonocheckBox);
			((CheckBox) findViewById(R.id.rtp_MonocheckBox))
					.setChecked(bMonoChecked);
			btn_auto.setOnClickListener(btnClickListener);
			((CheckBox) findViewById(R.id.rtp_VFlipcheckBox))
					.setChecked(bVFlipChecked);
			btn_auto = findViewById(R.id.rtp_seekbar_target);
			// The AE target bar is usable only while auto exposure is on. The temperature bar is
			// usable only while auto white balance is off.
			btn_auto.setEnabled(bChecked);
			btn_auto = findViewById(R.id.rtp_seekbar_temperature);
			btn_auto.setEnabled(!bWbtChecked);
			View btn = findViewById(R.id.rtp_rgb_default);
			btn.setOnClickListener(btnClickListener);
			btn = findViewById(R.id.rtp_ae_default);
			btn.setOnClickListener(btnClickListener);
			btn = findViewById(R.id.rtp_awb_default);
			btn.setOnClickListener(btnClickListener);
			btn = findViewById(R.id.rtp_rgb_ok);
			btn.setOnClickListener(btnClickListener);
			btn = findViewById(R.id.rtp_ae_ok);
			btn.setOnClickListener(btnClickListener);
			btn = findViewById(R.id.rtp_awb_ok);
			btn.setOnClickListener(btnClickListener);
		}
	}
	/**
	 * Runs when the InitControls broadcast arrives. The sliders, check boxes and default buttons
	 * are set up only if the camera view reports bSuccessInit. The OK buttons are wired in any
	 * case, so the panels can still be closed.
	 */
	private void InitUIControls(){
			if (null != cameraView){
				if(cameraView.bSuccessInit){
					MyOnSeekBarChangeListener myOnSeekBarChangeListener = new MyOnSeekBarChangeListener();
					SeekBar bar = (SeekBar) findViewById(R.id.seekbar_brightness);
					bar.setMax(cameraView.ControlBrightness.max - cameraView.ControlBrightness.min);
					bar.setProgress(cameraView.ControlBrightness.value - cameraView.ControlBrightness.min);
					bar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);

					bar = (SeekBar) findViewById(R.id.seekbar_contrast);
					bar.setMax(cameraView.ControlContrast.max - cameraView.ControlContrast.min);
					bar.setProgress(cameraView.ControlContrast.value - cameraView.ControlContrast.min);
					bar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);

					bar = (SeekBar) findViewById(R.id.seekbar_gamma);
					bar.setMax(cameraView.ControlGamma.max - cameraView.ControlGamma.min);
					bar.setProgress(cameraView.ControlGamma.value - cameraView.ControlGamma.min);
					bar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);

					bar = (SeekBar) findViewById(R.id.seekbar_saturation);
					bar.setMax(cameraView.ControlSaturation.max - cameraView.ControlSaturation.min);
					bar.setProgress(cameraView.ControlSaturation.value - cameraView.ControlSaturation.min);
					bar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);

					bar = (SeekBar) findViewById(R.id.seekbar_sharpness);
					bar.setMax(cameraView.ControlSharpness.max - cameraView.ControlSharpness.min);
					bar.setProgress(cameraView.ControlSharpness.value - cameraView.ControlSharpness.min);
					bar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);

					bar = (SeekBar) findViewById(R.id.seekbar_temperature);
					bar.setMax(cameraView.ControlWhiteBalanceTemperature.max - cameraView.ControlWhiteBalanceTemperature.min);
					bar.setProgress(cameraView.ControlWhiteBalanceTemperature.value - cameraView.ControlWhiteBalanceTemperature.min);
					bar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);

					bar = (SeekBar) findViewById(R.id.seekbar_time);
					bar.setMax(cameraView.ControlExposureAbsolute.max - cameraView.ControlExposureAbsolute.min);
					bar.setProgress(cameraView.ControlExposureAbsolute.value - cameraView.ControlExposureAbsolute.min);
					bar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);

					bar = (SeekBar) findViewById(R.id.seekbar_gain);
					bar.setMax(cameraView.ControlGain.max - cameraView.ControlGain.min);
					bar.setProgress(cameraView.ControlGain.value - cameraView.ControlGain.min);
					bar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);

					// Here auto exposure is on at value 3 and auto white balance at value 1, each
					// checked against the value the camera view read.
					boolean bChecked = cameraView.ControlExposureAuto.value == 3;
					boolean bWbtChecked = cameraView.ControlWhiteBalanceTemperatureAuto.value == 1;
					View btn_auto = findViewById(R.id.AEcheckBox);
					btn_auto.setOnClickListener(btnClickListener);
					((CheckBox) findViewById(R.id.AEcheckBox)).setChecked(bChecked);

					btn_auto = findViewById(R.id.AWBcheckBox);
					btn_auto.setOnClickListener(btnClickListener);
					((CheckBox) findViewById(R.id.AWBcheckBox)).setChecked(bWbtChecked);
					// While an auto mode is on, its manual bar is disabled: exposure time for AE,
					// temperature for AWB.
					bar = (SeekBar) findViewById(R.id.seekbar_time);
					bar.setEnabled(!bChecked);
					bar = (SeekBar) findViewById(R.id.seekbar_temperature);
					bar.setEnabled(!bWbtChecked);
					View btn = findViewById(R.id.rgb_default);
					btn.setOnClickListener(btnClickListener);
					btn = findViewById(R.id.ae_default);
					btn.setOnClickListener(btnClickListener);
					btn = findViewById(R.id.awb_default);
					btn.setOnClickListener(btnClickListener);
				}
				
				// Wired outside the bSuccessInit check, so a failed control read still leaves
				// working close buttons.
				View btn = findViewById(R.id.rgb_ok);
				btn.setOnClickListener(btnClickListener);
				btn = findViewById(R.id.ae_ok);
				btn.setOnClickListener(btnClickListener);
				btn = findViewById(R.id.awb_ok);
				btn.setOnClickListener(btnClickListener);
			}
	}
	
	/**
	 * One listener serves the capture button and every direct child of toolbar_view. onClick
	 * switches on the view id, so a child with no matching case does nothing.
	 */
	private void setupButtonEvents() {
		btnClickListener = new btnOnClickListener();
		View btn = findViewById(R.id.btn_takepicture);
		btn.setOnClickListener(btnClickListener);

		ViewGroup l = (ViewGroup) findViewById(R.id.toolbar_view);
		int count = l.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = l.getChildAt(i);
			child.setOnClickListener(btnClickListener);
		}

	}

	/**
	 * 普通对话框
	 */

	private void showNormalDialog() {
		/* @setIcon 设置对话框图标
		 * @setTitle 设置对话框标题
		 * @setMessage 设置对话框消息提示
		 * setXXX方法返回Dialog对象，因此可以链式设置属性
		 */
		final AlertDialog.Builder normalDialog =
				new AlertDialog.Builder(SViewActivity.this);

		// Both buttons have empty handlers, so either one just dismisses the dialog.
		normalDialog.setIcon(R.drawable.ic_launcher);

		normalDialog.setTitle(R.string.app_name);
		normalDialog.setMessage(R.string.Instructions);
		normalDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		normalDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// 显示
		normalDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Only builds a name; the file itself is not created. The name is IMG_ or VID_ followed by the
	 * date pattern and .jpg or .mp4. It returns null if the Pictures/Sordalab folder cannot be
	 * made or the type is neither constant. Two calls within the same second produce the same
	 * name.
	 */
	private static File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.


		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sordalab");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (! mediaStorageDir.exists()) {
			if (! mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"IMG_"+ timeStamp + ".jpg");
		} else if(type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"VID_"+ timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Starts recording into PIC_PATH on the first call and stops on the next. The flag flips after
	 * each call to the camera view.
	 */
	private void onClickRecord(){
		if (! mIsRecording){
			cameraView.StartRecord(PIC_PATH);
			mIsRecording = true;
		}else{
			cameraView.StopRecord();
			mIsRecording = false;
		}

	}

	private void onCapturePressed(){
		// mkdir creates only the last folder level, which is enough because the external storage
		// root already exists.
		File path = new File(PIC_PATH);
		if(!path.exists()){
			path.mkdir();
		}

		// Named by milliseconds since the epoch, so names follow capture order and two captures in
		// the same millisecond would share a name.
		String s = System.currentTimeMillis() +".jpg";
		cameraView.SaveImage(PIC_PATH + s);
	}
	
	/**
	 * Decides between RTP and HTTP mode from the connected network's SSID. CAMSETWIFI takes
	 * precedence over SViewCam, which takes precedence over SVCAM. When no keyword is found, it
	 * returns false and the mode is unchanged.
	 */
	public boolean checkWifiSsid() {
		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

		String ssid = wifiInfo.getSSID();  // SVCAM-XXX or \"SVCAM-XXX\"

		int sviewCamIndex = ssid.indexOf("SViewCam");
		int svcamIndex = ssid.indexOf("SVCAM");
		int camSetWifiIndex = ssid.indexOf("CAMSETWIFI");
		//contain the SViewCam keyword
		int keywordIndex = sviewCamIndex !=-1 ?sviewCamIndex:svcamIndex;
		keywordIndex = camSetWifiIndex !=-1 ?camSetWifiIndex:keywordIndex;

		int start = ssid.indexOf("-");

		// part after the '-' without the closing quote
		String ssidNumber = ssid.substring(start + 1, ssid.length() - 1);

		if(keywordIndex == -1)
		{
			bWifiConnect = false;
			return false;
		}
		else
		{
			// The number is parsed only when a keyword matched. "051" becomes 51, which is above
			// 50, so RTP mode is chosen; a camera numbered 50 or lower stays in HTTP mode.
			int cameraNumber=Integer.parseInt(ssidNumber);
			if(cameraNumber>50)
				cameraView.setRtpMode();
			bWifiConnect = true;
			return true;
		}
	}
	
	/**
	 * Only in HTTP mode. It launches DoRead in the background, and the stream reaches the view
	 * later in onPostExecute on the UI thread.
	 */
	public void StartCamera(){
			if (! cameraView.GetRtpMode())
				{
				bWifiConnect = true;
				new DoRead().execute(URL);
				}
	}

	@Override
	public void onResume() {
        super.onResume();

		// Playback is resumed only if onPause saw an active stream, and the flag is cleared so a
		// later resume does not repeat it. The HTTP stream was closed in onStop, so StartCamera
		// opens it again.
		if(null != cameraView && suspending) {
			cameraView.resumePlayback();
			StartCamera();
			suspending = false;
		}
	}

	@Override
	public void onStart(){
		IntentFilter filter = new IntentFilter();
		// InitControls is listened for only in HTTP mode, because RTP controls are set up directly
		// in onCreate.
		filter.addAction("CameraStarted");
		filter.addAction("FileCaptured");
		if (! cameraView.GetRtpMode())
			filter.addAction("InitControls");
		this.registerReceiver(this.bcr, filter);
		super.onStart();
	}
	
    @Override
    public void onPause() {
        super.onPause();
        
    	// Marks the activity as suspended only if a stream was actually playing, so onResume does
    	// not start one that never ran.
    	if(cameraView!=null && cameraView.isStreaming())
    	{
    		suspending = true;
    	}
    }

	@Override
	public void onStop(){
		// This must balance the registerReceiver in onStart. The RTP session stays for onResume;
		// onDestroy ends it.
		this.unregisterReceiver(this.bcr);
		if(cameraView != null){
			cameraView.stopPlayback();
		}					
		super.onStop();
	}


    @Override
    public void onDestroy() {
         // Ends the RTP session created in onCreate, after which the view has no session to
         // resume.
         cameraView.DestroyRtpSession();
         super.onDestroy();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Shows no options menu, since no items are added.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves every menu selection unhandled here.
		return false;
	}

	/**
	 * Can be called from the background task's result path or elsewhere. Posting to handler builds
	 * the dialog on the UI thread.
	 */
	public void setImageError(){
		
		handler.post(new Runnable() {
            public void run() {
            	
            	View view = LayoutInflater.from(SViewActivity.this).inflate(R.layout.dialog_layout, null);
            	
				AlertDialog.Builder dialog = new AlertDialog.Builder(SViewActivity.this);
				dialog.setIcon(R.drawable.ic_launcher);
				dialog.setTitle(R.string.app_name);
				// Not cancelable, so the dialog closes only through its Reconnect button.
				dialog.setCancelable(false);
		        if(bWifiConnect)
					dialog.setMessage(R.string.Instructions);
		        else
		            dialog.setMessage(R.string.Instructions);
			
		        dialog.setPositiveButton(R.string.reconnect,
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){
								new RestartApp().execute();
							}
						});
				dialog.show();
				}
			});	
	}
	
	/**
	 * Restarts the screen: the old instance is finished in the background step, then
	 * onPostExecute, on the UI thread, launches a fresh SViewActivity.
	 */
	public class RestartApp extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			SViewActivity.this.finish();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			startActivity(new Intent(SViewActivity.this,SViewActivity.class));
		}
	}
	
	/**
	 * Opens the MJPEG HTTP stream off the main thread. It yields null on an error status such as
	 * 401, a protocol error or an I/O error.
	 */
	public class DoRead extends AsyncTask<String, Void, MjpegInputStream> {
		/**
		 * Only url[0] is used. A successful response body is wrapped without being read, so the
		 * stream stays open for the view to pull frames from.
		 */
		@Override
		protected MjpegInputStream doInBackground(String... url) {
			//TODO: if camera has authentication deal with it and don't just not work
			HttpResponse res = null;
			DefaultHttpClient httpclient = new DefaultHttpClient();     
			HttpParams httpParams = httpclient.getParams();
			// Connection and socket-read timeouts are both 5 × 1000 ms, that is 5 seconds, so an
			// unreachable camera fails within about that time.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);
			try {
				res = httpclient.execute(new HttpGet(URI.create(url[0])));
				if(res.getStatusLine().getStatusCode()>=400){

					return null;
				}
				return new MjpegInputStream(res.getEntity().getContent());  
			} catch (ClientProtocolException e) {
				//Error connecting to camera
			} catch (IOException e) {
			}
	
			return null;
		}
	
		@Override
		protected void onPostExecute(MjpegInputStream result) {
			// The view receives null too on failure. Frame skipping and control init happen only
			// on success. Best-fit display and hidden FPS are applied in both cases.
			cameraView.setSource(result);
			if(result!=null){
				result.setSkip(1);
				setTitle(R.string.app_name);
				cameraView.InitCameraControl();
			} else {
				// A failed connect shows the Reconnect dialog.
				setImageError();
			}
			cameraView.setDisplayMode(SViewCameraView.SIZE_BEST_FIT);
			cameraView.showFps(false);

		}
	}
	

	/**
	 * On every click, the RTP or HTTP switch is chosen anew from GetRtpMode. In both modes a panel
	 * button first hides the other two panels, then toggles its own, so at most one panel is ever
	 * open. For example, pressing the AE button while the colour panel is open hides the colour
	 * panel and shows the AE panel.
	 */
	class btnOnClickListener implements View.OnClickListener{

		public void onClick(View v) {
			if (cameraView.GetRtpMode())
			{
				switch (v.getId()){
				case R.id.btn_color_adjust:{
					View panel = findViewById(R.id.toolpanelrtp_ae);
					if(panel.getVisibility() == View.VISIBLE){
						panel.setVisibility(View.GONE);
					}
					panel = findViewById(R.id.toolpanellrtp_wb);
					if(panel.getVisibility() == View.VISIBLE){
						panel.setVisibility(View.GONE);
					}
					panel = findViewById(R.id.toolpanelrtp_adjust);
					if(panel.getVisibility() == View.VISIBLE){
						panel.setVisibility(View.GONE);
					}else{
						panel.setVisibility(View.VISIBLE);
					}
				}
				break;
				case R.id.btn_ae_adjust:{
					View panel = findViewById(R.id.toolpanelrtp_adjust);
					if(panel.getVisibility() == View.VISIBLE){
						panel.setVisibility(View.GONE);
					}
					panel = findViewById(R.id.toolpanellrtp_wb);
					if(panel.getVisibility() == View.VISIBLE){
						panel.setVisibility(View.GONE);
					}
					panel = findViewById(R.id.toolpanelrtp_ae);
					if(panel.getVisibility() == View.VISIBLE){
						panel.setVisibility(View.GONE);
					}else{
						panel.setVisibility(View.VISIBLE);
					}
				}
				break;
				case R.id.btn_awb_adjust:{
					View panel = findViewById(R.id.toolpanelrtp_adjust);
					if(panel.getVisibility() == View.VISIBLE){
						panel.setVisibility(View.GONE);
					}
					panel = findViewById(R.id.toolpanelrtp_ae);
					if(panel.getVisibility() == View.VISIBLE){
						panel.setVisibility(View.GONE);
					}
					panel = findViewById(R.id.toolpanellrtp_wb);
					if(panel.getVisibility() == View.VISIBLE){
						panel.setVisibility(View.GONE);
					}else{
						panel.setVisibility(View.VISIBLE);
					}
				}
				break;
				// Resets flips and mono to off and saturation to 128. setProgress triggers the
				// seek-bar listener when the position changes, which sends 128 as well.
				case R.id.rtp_rgb_default:{
					if (cameraView != null){
						cameraView.SetRtpModeHFlip(0);
						cameraView.SetRtpModeVFlip(0);
						cameraView.SetRtpModeMono(0);
						((CheckBox) findViewById(R.id.rtp_HFlipcheckBox)).setChecked(false);
						((CheckBox) findViewById(R.id.rtp_VFlipcheckBox)).setChecked(false);
						((CheckBox) findViewById(R.id.rtp_MonocheckBox)).setChecked(false);
                        ((SeekBar) findViewById(R.id.rtp_seekbar_saturation)).setProgress(128 - cameraView.ControlRtpModeSaturation.min);
						cameraView.SetRtpModeSaturation(128);

					}
				}
				break;
				case R.id.rtp_ae_default:{
					if (cameraView != null){
						((CheckBox) findViewById(R.id.rtp_AEcheckBox)).setChecked(true);
						// Turns AE on with target 64 and enables the target bar. The bar is moved
						// to 63 without subtracting the minimum, so its listener sends 63 plus the
						// minimum, which matches 64 only when the minimum is 1.
						cameraView.SetRtpModeAE(1);
						cameraView.SetRtpModeAETarget(64);
                        findViewById(R.id.rtp_seekbar_target).setEnabled(true);
                        ((SeekBar) findViewById(R.id.rtp_seekbar_target)).setProgress(63);
					}
				}
				break;
				case R.id.rtp_awb_default:{
					// Turns AWB on and disables the temperature bar. Moving the bar afterwards
					// also sends 5600 through the seek-bar listener if its position changes.
					if (cameraView != null){
						((CheckBox) findViewById(R.id.rtp_AWBcheckBox)).setChecked(true);
                        findViewById(R.id.rtp_seekbar_temperature).setEnabled(false);
						// The bar is moved to 5600 relative to the minimum.
						cameraView.SetRtpModeAWB(1);
						((SeekBar) findViewById(R.id.rtp_seekbar_temperature)).setProgress(5600 - cameraView.ControlRtpModeWhiteBalanceTemperature.min);
					}
				}
				break;
				case R.id.btn_takepicture:{
					// If a permission is missing, the request dialog opens and nothing is
					// captured; the user has to press capture again after granting.
					boolean isOk = isGrantExternalRW(SViewActivity.this);
					if(isOk){
						onCapturePressed();
					}


				}
				break;
                case R.id.rtp_rgb_ok:{
                    View panel = findViewById(R.id.toolpanelrtp_adjust);
                    if(panel.getVisibility() == View.VISIBLE){
                        panel.setVisibility(View.GONE);
                    }
                }
                break;
                case R.id.rtp_ae_ok:{
                    View panel = findViewById(R.id.toolpanelrtp_ae);
                    if(panel.getVisibility() == View.VISIBLE){
                        panel.setVisibility(View.GONE);
                    }
                }
                break;
                case R.id.rtp_awb_ok:{
                    View panel = findViewById(R.id.toolpanellrtp_wb);
                    if(panel.getVisibility() == View.VISIBLE){
                        panel.setVisibility(View.GONE);
                    }
                }
                break;
				case R.id.rtp_HFlipcheckBox:{
					// A CheckBox has already toggled when its click listener runs, so isChecked
					// gives the new state to send as 1 or 0.
					if(((CheckBox) findViewById(R.id.rtp_HFlipcheckBox)).isChecked())
						cameraView.SetRtpModeHFlip(1);
					else
						cameraView.SetRtpModeHFlip(0);
				}
				break;
				case R.id.rtp_VFlipcheckBox:{
					if(((CheckBox) findViewById(R.id.rtp_VFlipcheckBox)).isChecked())
						cameraView.SetRtpModeVFlip(1);
					else
						cameraView.SetRtpModeVFlip(0);
				}
				break;
				case R.id.rtp_MonocheckBox:{
					if(((CheckBox) findViewById(R.id.rtp_MonocheckBox)).isChecked())
						cameraView.SetRtpModeMono(1);
					else
						cameraView.SetRtpModeMono(0);
				}
				break;
				case R.id.rtp_AEcheckBox:{
					boolean bisAE =((CheckBox) findViewById(R.id.rtp_AEcheckBox)).isChecked();
					if(bisAE)
						cameraView.SetRtpModeAE(1);
					else
						cameraView.SetRtpModeAE(0);
					// The AE target bar follows the AE check box directly; the temperature bar
					// below follows the AWB check box inversely.
					findViewById(R.id.rtp_seekbar_target).setEnabled(bisAE);
				}
				break;
				case R.id.rtp_AWBcheckBox:{
					boolean bisAWB =((CheckBox) findViewById(R.id.rtp_AWBcheckBox)).isChecked();
					if(bisAWB)
						cameraView.SetRtpModeAWB(1);
					else
						cameraView.SetRtpModeAWB(0);
					findViewById(R.id.rtp_seekbar_temperature).setEnabled(!bisAWB);
				}
				break;
				// Closes every RTP panel before showing the instructions dialog.
				case R.id.btn_help:{
					View panel = findViewById(R.id.toolpanelrtp_ae);
					if(panel.getVisibility() == View.VISIBLE){
						panel.setVisibility(View.GONE);
					}
					panel = findViewById(R.id.toolpanellrtp_wb);
					if(panel.getVisibility() == View.VISIBLE){
						panel.setVisibility(View.GONE);
					}
					panel = findViewById(R.id.toolpanelrtp_adjust);
					if(panel.getVisibility() == View.VISIBLE){
						panel.setVisibility(View.GONE);
					}						
					showNormalDialog();
				}
				break;

				default:
					break;
				}
			} else {
			switch (v.getId()){
			case R.id.btn_color_adjust:{
				View panel = findViewById(R.id.toolpanel_ae);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}
				panel = findViewById(R.id.toolpanell_wb);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}
				panel = findViewById(R.id.toolpanel_adjust);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}else{
					panel.setVisibility(View.VISIBLE);
				}
			}
			break;
			case R.id.btn_ae_adjust:{
				View panel = findViewById(R.id.toolpanel_adjust);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}
				panel = findViewById(R.id.toolpanell_wb);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}
				panel = findViewById(R.id.toolpanel_ae);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}else{
					panel.setVisibility(View.VISIBLE);
				}
			}
			break;
			case R.id.btn_awb_adjust:{
				View panel = findViewById(R.id.toolpanel_adjust);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}
				panel = findViewById(R.id.toolpanel_ae);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}
				panel = findViewById(R.id.toolpanell_wb);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}else{
					panel.setVisibility(View.VISIBLE);
				}
			}
			break;
			case R.id.rgb_default:{				
				if (cameraView != null) {
					// Asks the camera for its defaults, then moves the five colour bars to each
					// default minus its minimum. Those moves send the same values back through the
					// listener, while gain, exposure time and temperature are left as they are.
					cameraView.SetDefault();
				}
				if(cameraView.bSuccessInit){
					((SeekBar)findViewById(R.id.seekbar_brightness)).setProgress(cameraView.ControlBrightness.ndefault-cameraView.ControlBrightness.min);					
					((SeekBar)findViewById(R.id.seekbar_contrast)).setProgress(cameraView.ControlContrast.ndefault-cameraView.ControlContrast.min);
					
					((SeekBar)findViewById(R.id.seekbar_gamma)).setProgress(cameraView.ControlGamma.ndefault-cameraView.ControlGamma.min);
					((SeekBar)findViewById(R.id.seekbar_saturation)).setProgress(cameraView.ControlSaturation.ndefault-cameraView.ControlSaturation.min);
					((SeekBar)findViewById(R.id.seekbar_sharpness)).setProgress(cameraView.ControlSharpness.ndefault-cameraView.ControlSharpness.min);
				}
			}
			break;
			case R.id.rgb_ok:{
				View panel = findViewById(R.id.toolpanel_adjust);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}
			}
			break;
			case R.id.ae_ok:{
				View panel = findViewById(R.id.toolpanel_ae);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}
			}
			break;
			case R.id.awb_ok:{
				View panel = findViewById(R.id.toolpanell_wb);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}
			}
			break;
			case R.id.ae_default:{		
				// Acts only after a successful control read. It sets AE on, disables the manual
				// exposure bar, and sets gain to 38, with the gain bar moved to 38 minus its
				// minimum.
				if (cameraView != null&& cameraView.bSuccessInit){				
					((CheckBox)findViewById(R.id.AEcheckBox)).setChecked(true);
					findViewById(R.id.seekbar_time).setEnabled(false);
					cameraView.SetAE(true);
					final SeekBar timebar = (SeekBar)findViewById(R.id.seekbar_time);
					final SeekBar gainbar = (SeekBar)findViewById(R.id.seekbar_gain);
					cameraView.SetGain(38);
					gainbar.setProgress(38-cameraView.ControlGain.min);
				} 
			}
			break;
			case R.id.awb_default:{
				if (cameraView != null&& cameraView.bSuccessInit){
					((CheckBox)findViewById(R.id.AWBcheckBox)).setChecked(true);
					findViewById(R.id.seekbar_temperature).setEnabled(false);	
					cameraView.SetAWB(true);
					((SeekBar)findViewById(R.id.seekbar_temperature)).setProgress(5600-cameraView.ControlWhiteBalanceTemperature.min);
				}
			}	
			break;
			case R.id.AEcheckBox:{
				boolean bisAE =((CheckBox)findViewById(R.id.AEcheckBox)).isChecked();
				// In HTTP mode the exposure-time bar is usable only while AE is off, the opposite
				// of the RTP target bar.
				cameraView.SetAE(bisAE);
				findViewById(R.id.seekbar_time).setEnabled(!bisAE);	
			}
			break;
			case R.id.AWBcheckBox:{
				boolean bisAWB =((CheckBox)findViewById(R.id.AWBcheckBox)).isChecked();
				cameraView.SetAWB(bisAWB);
				findViewById(R.id.seekbar_temperature).setEnabled(!bisAWB);	
			}
			break;
			
			case R.id.btn_takepicture:{
				boolean isOk = isGrantExternalRW(SViewActivity.this);
				if(isOk){
					onCapturePressed();
				}


			}
			break;
			case R.id.btn_help:{
				View panel = findViewById(R.id.toolpanel_ae);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}
				panel = findViewById(R.id.toolpanell_wb);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}
				panel = findViewById(R.id.toolpanel_adjust);
				if(panel.getVisibility() == View.VISIBLE){
					panel.setVisibility(View.GONE);
				}
				showNormalDialog();
			}
			break;

			default:
			break;
			}
			}
		}
	}
	
		/**
		 * Turns bar progress back into a control value by adding the control's minimum, the
		 * inverse of the initialisers. fromUser is not checked, so the programmatic setProgress
		 * calls in the click listener also reach the camera.
		 */
		class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{

		    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		    	// The mode is read on every change, so the RTP and HTTP bars share this one
		    	// listener instance type.
		    	if(cameraView.GetRtpMode()){
		    		switch(seekBar.getId()){   		
		    		case R.id.rtp_seekbar_saturation:
		    			if (cameraView != null){
		    				cameraView.SetRtpModeSaturation(progress + cameraView.ControlRtpModeSaturation.min);
		    			}
		    		break;
		    		case R.id.rtp_seekbar_target:
		    			if (cameraView != null){
		    				cameraView.SetRtpModeAETarget(progress + cameraView.ControlRtpModeAeTarget.min);
		    			}
		    		break;
		    		case R.id.rtp_seekbar_temperature:
		    			if (cameraView != null){
                            cameraView.SetRtpModeWhiteBalanceTemperature(progress + cameraView.ControlRtpModeWhiteBalanceTemperature.min);
		    			}
		    		break;
		    		}
		    	}else{
		        switch(seekBar.getId()){   		
	        	case R.id.seekbar_brightness:
	        		if (cameraView != null){
	        			cameraView.SetBrightness(progress + cameraView.ControlBrightness.min);
	        		}
	        	break;
	        	case R.id.seekbar_contrast:
	        		if (cameraView != null){
	        			cameraView.SetContrast(progress+cameraView.ControlContrast.min);
	        		}
	        	break;		        	       	        	
	        	case R.id.seekbar_saturation:
	        		if (cameraView != null){
	        			cameraView.SetSaturation(progress+cameraView.ControlSaturation.min);
	        		}
	        	break;
	        	case R.id.seekbar_sharpness:
	        		if (cameraView != null){
	        			cameraView.SetSharpness(progress+cameraView.ControlSharpness.min);
	        		}
	        	break;
	        	case R.id.seekbar_gamma:
	        		if (cameraView != null){
	        			cameraView.SetGamma(progress+cameraView.ControlGamma.min);
	        		}
	        	break;	
	        	case R.id.seekbar_gain:
	        		if (cameraView != null){
	        			cameraView.SetGain(progress+cameraView.ControlGain.min);
	        		}	        		
	        	break;
	        	case R.id.seekbar_time:
	        		if (cameraView != null){
	        			cameraView.SetExposureTime(progress+cameraView.ControlExposureAbsolute.min);
	        		}	        		
	    		break;
	        	case R.id.seekbar_temperature:
		    		if (cameraView != null){
		    			cameraView.SetWhiteBalanceTemperature(progress+cameraView.ControlWhiteBalanceTemperature.min);
		    		}
		    		break;    	        	
			}
		}
			
		}

	    /**
	     * Only progress changes matter; the start and end of a drag are ignored.
	     */
	    public void onStartTrackingTouch(SeekBar seekBar) {
	    }

	    public void onStopTrackingTouch(SeekBar seekBar) {
		    }
	    	       
	    }	
}
