/*
 * Scans a code from the camera preview and returns its text. Creating the surface opens the camera
 * and starts frames flowing into onPreviewFrame; each accepted frame is rotated and decoded on a
 * worker thread, and the outcome is posted back to the main thread, which clears the busy flag or
 * returns the result and finishes. Destroying the surface stops the preview and releases the
 * camera.
 */
package com.melmera.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.melmera.souz.R;

/**
 * 扫描条码/二维码: 在 preview_view 中显示后置摄像头的预览, 用 ZXing 识别预览帧,
 * 识别到第一个码就以 RESULT_OK 返回, 码的内容放在 "result" 中. 按返回则取消.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler handler = new Handler();
	private boolean decoding = false;//正在识别一帧
	private boolean done = false;//已识别到, 不再处理后面的帧

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		Button goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		SurfaceView preview_view = (SurfaceView) findViewById(R.id.preview_view);
		preview_view.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Opened on the main thread, so preview callbacks arrive there too, and the decoding
			// and done flags are only touched on that thread.
			camera = Camera.open();//第一个后置摄像头
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);//竖屏显示
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is removed before release so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Frames arriving during a decode are dropped, not queued, so at most one worker runs and
		// the shared reader is never used by two threads at once.
		if (decoding || done) {
			return;
		}
		decoding = true;
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		//识别在后台线程中进行, 结果回到主线程处理
		new Thread() {
			public void run() {
				//预览帧是横向的, 把亮度数据转成和竖屏显示一样的方向
				byte[] rotated = new byte[width * height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						// Rotates clockwise: with width 4 and height 2, source pixel x=0,y=0 lands
						// at 0*2+2-0-1 = 1, and x=3,y=1 lands at 3*2+2-1-1 = 6. Only the first
						// width*height bytes of the frame are read.
						rotated[x * height + height - y - 1] = data[x + y * width];
					}
				}
				Result result = null;
				try {
					// After rotation the image is height pixels wide and width pixels tall, hence
					// the swapped dimensions.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
					result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (ReaderException e) {
					//这一帧中没有码
				} finally {
					// Reset after every attempt, success or not, so state from this frame does not
					// carry into the next.
					reader.reset();
				}
				final Result found = result;
				handler.post(new Runnable() {
					public void run() {
						decoding = false;
						if (found != null && !done) {
							done = true;
							Intent intent = new Intent();
							intent.putExtra("result", found.getText());
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
			}
		}.start();
	}
}
