/*
 * Scans QR codes from the back camera's live preview and acts on the first one decoded. The camera
 * opens only when a surface exists, camera permission is granted, and no camera is already open.
 * surfaceCreated and the permission result both call openCamera, so whichever comes last actually
 * opens it; surfaceDestroyed releases it. Frames are requested one at a time and decoded with
 * ZXing. A failed frame asks for the next one, and a success hands the text to onResult, which
 * closes the page.
 */
package com.quasaria.eggplant.messageinfo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 扫一扫：相机预览中识别二维码。医生码(WorkerCode)打开医生资料页，网址只提示其内容
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private Camera.Size size;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.capture_title));
		addIMGLeftListener(this);
	}

	@Override
	public void initWidget() {
		((SurfaceView) findViewById(R.id.sv_capture)).getHolder().addCallback(this);
	}

	@Override
	public void setWidgetState() {
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// This runs whether or not the user granted access; openCamera checks the permission again
		// and returns when it was denied.
		openCamera();
	}

	private void openCamera() {
		if (camera != null || holder == null
				|| checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// This rotates only the on-screen preview for portrait; the frame bytes stay in sensor
			// orientation, and QR decoding does not depend on it.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			size = parameters.getPreviewSize();
			// A one-shot callback delivers a single frame, and onPreviewFrame registers again
			// after each failed decode, so frames are handled one at a time instead of queuing.
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			ToastUtils.show(this, "无法打开相机");
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		try {
			// The whole frame is used with no crop; the first width*height bytes of the preview
			// buffer are the luminance plane that PlanarYUVLuminanceSource reads.
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			onResult(text);
		} catch (ReaderException e) {
			// 未识别到，等下一帧
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 处理扫描结果
	 */
	private void onResult(String text) {
		// Any text beginning with "http" is only shown as a toast. Everything else, including text
		// that is not a doctor code, goes to the doctor page as the work code.
		if (text.startsWith("http")) {
			ToastUtils.show(this, text);
		} else {
			Intent intent = new Intent(this, MessageDoctorActivity.class);
			intent.putExtra(MessageDoctorActivity.WORKCODE, text);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder makes openCamera return on any later permission callback until a new
		// surface is created.
		this.holder = null;
		closeCamera();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
