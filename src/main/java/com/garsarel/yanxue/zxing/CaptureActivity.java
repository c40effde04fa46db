/*
 * Scans a QR code from the back camera's preview and hands its text back to the activity that
 * started it for a result. The camera is opened in onResume and released in onPause. Preview
 * starts once both the camera and the surface exist, whichever comes second. Frames are pulled one
 * at a time through one-shot preview callbacks: each is decoded on the main thread, and a miss
 * asks for the next frame DECODE_INTERVAL ms later through mHandler. The first decoded text sets
 * mFinished, becomes the RESULT_OK extra and finishes the activity.
 */
package com.garsarel.yanxue.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 二维码扫描: 用后置摄像头预览, 从预览帧(NV21)中识别二维码.
 * 识别成功后以 RESULT_OK 结束, 文字放在 extra "result" 中; 相机打不开时以 RESULT_CANCELED 结束.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_RESULT = "result";

    /**
     * 两次识别之间的间隔(ms), 识别在主线程进行, 不必每一帧都识别
     */
    private static final long DECODE_INTERVAL = 200;

    /**
     * 预览尺寸的像素上限
     */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    /**
     * openCamera sets it and closeCamera releases and clears it; null means closed, and openCamera
     * keeps one that is already open.
     */
    private Camera mCamera;
    /**
     * Read back from the camera after setParameters, so decode matches the real frame layout even
     * when the requested size was refused.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Lets preview start from whichever of onResume and surfaceCreated runs second.
     */
    private boolean mHasSurface;
    /**
     * Once set, frames still arriving before finish completes are ignored, so only one result is
     * set.
     */
    private boolean mFinished;

    private final QRCodeReader mReader = new QRCodeReader();
    private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);
    private final Handler mHandler = new Handler();

    private final Runnable mRequestFrame = new Runnable() {
        @Override
        public void run() {
            // Skips the request when the camera has been closed.
            if (mCamera != null) {
                mCamera.setOneShotPreviewCallback(CaptureActivity.this);
            }
        }
    };

    public static void startActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hint makes the reader decode QR byte content as UTF-8.
        mHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TextView tvHint = new TextView(this);
        tvHint.setText("将二维码放入画面中, 即可自动扫描");
        tvHint.setTextColor(Color.WHITE);
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        hintParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        root.addView(tvHint, hintParams);
        setContentView(root);

        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On failure the activity ends with RESULT_CANCELED and returns before startPreview is
        // reached.
        if (!openCamera()) {
            Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (mHasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // onResume reopens the camera and registers a frame callback again.
        closeCamera();
        super.onPause();
    }

    private boolean openCamera() {
        if (mCamera != null) {
            return true;
        }
        // 找后置摄像头; 没有摄像头信息时交给 Camera.open() 决定
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            mCamera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (RuntimeException e) {
            // 没有相机权限, 或相机被占用
            mCamera = null;
        }
        if (mCamera == null) {
            return false;
        }
        // Without camera info, 90 is used as the sensor orientation.
        mCamera.setDisplayOrientation(getDisplayOrientation(cameraId >= 0 ? info.orientation : 90));

        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        try {
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            // 相机不接受这些参数时保持它原来的设置
        }
        Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
        mPreviewWidth = previewSize.width;
        mPreviewHeight = previewSize.height;
        // 预览帧回调在打开相机时就注册, 不必等 Surface
        mCamera.setOneShotPreviewCallback(this);
        return true;
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
            // One-shot callbacks fire once, so one set here makes sure a frame is requested after
            // preview starts.
            mCamera.setOneShotPreviewCallback(this);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void closeCamera() {
        // Pending frame requests are removed first so mRequestFrame cannot run against a released
        // camera.
        mHandler.removeCallbacks(mRequestFrame);
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 相机画面相对屏幕需要旋转的角度(后置摄像头)
     */
    private int getDisplayOrientation(int cameraOrientation) {
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Adding 360 keeps the result non-negative: with sensor 90, screen rotation 0 gives 90,
        // rotation 90 gives 0, and rotation 270 gives (90 - 270 + 360) % 360 = 180.
        return (cameraOrientation - degrees + 360) % 360;
    }

    /**
     * 宽高比最接近屏幕(横向)的尺寸, 比例相同时取较大的, 不超过 MAX_PREVIEW_PIXELS
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Long side over short side, so the result does not depend on the screen's orientation;
        // e.g. 1080x1920 gives about 1.78.
        float target = (float) Math.max(metrics.widthPixels, metrics.heightPixels) / Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // A size equal to the cap, such as 1920x1080, is still allowed.
            if (size.width * size.height > MAX_PREVIEW_PIXELS) {
                continue;
            }
            float diff = Math.abs((float) size.width / size.height - target);
            // Replaces best only when closer by more than 0.01, or within 0.01 and larger in area;
            // with target 1.78, 1920x1080 beats 1280x720, and both beat 640x480, whose diff is
            // about 0.44.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        // null, when every size is over the cap, leaves the camera's own preview size in place.
        return best;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mFinished) {
            return;
        }
        String text = decode(data);
        if (text != null) {
            mFinished = true;
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT, text);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Removing first keeps at most one request queued; the delay limits main-thread
            // decoding to about five attempts a second.
            mHandler.removeCallbacks(mRequestFrame);
            mHandler.postDelayed(mRequestFrame, DECODE_INTERVAL);
        }
    }

    /**
     * 从一帧 NV21 数据中识别二维码, 前 width*height 个字节就是亮度
     *
     * @return 二维码文字, 没有识别到时为 null
     */
    private String decode(byte[] data) {
        // NV21 holds width*height luminance bytes first, then chroma; only that plane is read, so
        // a 1280x720 frame needs at least 921600 bytes.
        if (data == null || mPreviewWidth <= 0 || mPreviewHeight <= 0 || data.length < mPreviewWidth * mPreviewHeight) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewWidth, mPreviewHeight,
                0, 0, mPreviewWidth, mPreviewHeight, false);
        try {
            return mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs on success and failure alike, since one reader serves every frame.
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        // Starts preview only if onResume already opened the camera; otherwise onResume starts it.
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }
}
