/*
 * Scans a QR code either from live camera frames or from a picture the user picks. On resume the
 * camera opens as soon as the preview surface exists, and initCamera then starts a decode
 * HandlerThread and asks for one preview frame. Each frame is decoded on that thread and the
 * result goes back to the main handler: a success ends the activity with the text, and a failure
 * requests the next single frame, so only one frame is in flight at a time. A separate autofocus
 * loop repeats every 1.5 seconds, and onPause stops both loops and releases the camera.
 */
package com.alvotro.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import zxing.view.ViewfinderView;

/**
 * 扫描二维码: decodes the camera preview frames, or a picture the user picks, with zxing, and
 * returns the text as RESULT_OK with the extra "result" (WebContentActivity, SCAN_QR).
 * Preview frames are decoded one at a time on a decode thread; the ids R.id.decode,
 * decode_succeeded, decode_failed, auto_focus and quit name the messages between the threads.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    private static final int CHOOSE_PIC = 1;
    /**
     * Delay between the end of one autofocus run and the start of the next.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    /** 图片最长边, larger pictures are sampled down before decoding */
    private static final int PIC_MAX_SIZE = 1024;

    @Bind(R.id.viewfinder_view)
    ViewfinderView viewfinderView;
    @Bind(R.id.preview_view)
    SurfaceView previewView;

    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to decide whether
     * to open the camera at once or wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Records whether handleFlash last turned the torch on; closeCamera resets it to false.
     */
    private boolean flashOn;
    /**
     * Configured once in onCreate for QR codes only, UTF-8 text and the slower, more thorough
     * search.
     */
    private MultiFormatReader reader;
    private HandlerThread decodeThread;
    /**
     * Created in initCamera and cleared in onPause; while it is null onPreviewFrame drops every
     * frame.
     */
    private Handler decodeHandler;

    /**
     * Main-thread handler that receives the decode thread's results and the delayed autofocus
     * ticks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Scanning ends here: handleDecode finishes the activity and no further frame is
            // requested.
            if (msg.what == R.id.decode_succeeded) {
                handleDecode((String) msg.obj);
            } else if (msg.what == R.id.decode_failed) {
                // 下一帧
                if (camera != null) {
                    // The null check covers a failure message that arrives after closeCamera has
                    // already set camera to null.
                    camera.setOneShotPreviewCallback(previewCallback);
                }
            } else if (msg.what == R.id.auto_focus) {
                // This message is posted by autoFocusCallback, so focusing keeps repeating until
                // onPause clears the pending tick.
                autoFocus();
            }
        }
    };

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // Drops the frame when onPause has already cleared decodeHandler or the camera
            // delivered no data.
            if (decodeHandler == null || data == null) {
                return;
            }
            // The preview size is read for each frame and passed as arg1 and arg2, which the
            // decode thread uses as the frame's width and height.
            Camera.Size size = cam.getParameters().getPreviewSize();
            decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            // Schedules the next focus run whatever the outcome, so focusing retries even after a
            // failed attempt.
            handler.sendEmptyMessageDelayed(R.id.auto_focus, AUTO_FOCUS_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_capture);
        ButterKnife.bind(this);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limiting the formats to QR_CODE stops the reader from trying other barcode types on
        // every frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = previewView.getHolder();
        // If the surface survived the pause the camera can open now; otherwise surfaceCreated
        // opens it later.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Clears pending decode results and autofocus ticks so that none of them runs against the
        // closed camera.
        handler.removeCallbacksAndMessages(null);
        if (decodeThread != null) {
            // The quit message is queued behind any frame already waiting, so the decode thread
            // finishes that frame before its looper stops.
            decodeHandler.sendEmptyMessage(R.id.quit);
            // With the handler cleared, onPreviewFrame drops frames from here on.
            decodeThread = null;
            decodeHandler = null;
        }
        closeCamera();
        // The callback is removed only while the activity is still waiting for the surface; once
        // the surface exists the callback stays, so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A repeated surfaceCreated finds the flag already set and opens nothing more.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the flag cleared, the next onResume waits for surfaceCreated instead of opening the
        // camera.
        hasSurface = false;
    }

    private void initCamera(SurfaceHolder holder) {
        // Returns early when the camera is already open, so onResume and surfaceCreated together
        // open it only once.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when the device has none.
            camera = Camera.open();
            if (camera == null) {
                ToastUtil.ToastMessage(this, "无法打开相机");
                return;
            }
            // Rotates only the on-screen preview by 90 degrees for portrait display; the frames
            // given to the preview callback keep the sensor's own orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Releases a camera that did open but failed at a later step, such as
            // setPreviewDisplay.
            closeCamera();
            ToastUtil.ToastMessage(this, "无法打开相机");
            return;
        }
        // The decode thread starts only after the preview is running, so decodeHandler is set
        // before the first one-shot frame is requested below.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    byte[] data = (byte[]) msg.obj;
                    // Takes the luminance plane of the whole frame, from offset 0,0 at full width
                    // and height, without a horizontal flip.
                    Result result = decode(new PlanarYUVLuminanceSource(data, msg.arg1, msg.arg2, 0, 0,
                            msg.arg1, msg.arg2, false));
                    if (result != null) {
                        handler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(R.id.decode_failed);
                    }
                } else if (msg.what == R.id.quit) {
                    Looper.myLooper().quit();
                }
            }
        };
        // Requests the first frame; after this, a new frame is requested only after a failed
        // decode.
        camera.setOneShotPreviewCallback(previewCallback);
        // Starts the focus loop that autoFocusCallback then keeps going.
        autoFocus();
    }

    private void autoFocus() {
        if (camera == null) {
            return;
        }
        try {
            // When this throws, autoFocusCallback never runs, so no further tick is scheduled and
            // the focus loop ends.
            camera.autoFocus(autoFocusCallback);
        } catch (RuntimeException e) {
            // 不支持自动对焦
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clears the one-shot callback before release, so no frame is delivered for a released
            // camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            // The torch state goes away with the camera, so the next toggle turns the torch on.
            flashOn = false;
        }
    }

    /**
     * Called on the decode thread and on the picture thread; the reader is shared, so the two
     * take turns.
     */
    private synchronized Result decode(LuminanceSource source) {
        // ReaderException covers a missing code as well as checksum and format errors; all of them
        // become null, which callers treat as nothing found.
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // decodeWithState keeps state between calls; resetting it here makes each image decode
            // on its own.
            reader.reset();
        }
    }

    private void handleDecode(String text) {
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.tv_back)
    void handleBack() {
        finish();
    }

    //从相册选择二维码图片
    @OnClick(R.id.tv_pic)
    void handlePicChoose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_PIC);
    }

    //闪光灯
    @OnClick(R.id.iv_flash)
    void handleFlash() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Switches between torch and off according to flashOn; the flag flips only after
            // setParameters succeeds, so a failure leaves it matching the camera.
            parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            flashOn = !flashOn;
        } catch (RuntimeException e) {
            ToastUtil.ToastMessage(this, "无法打开闪光灯");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick is ignored.
        if (requestCode == CHOOSE_PIC && resultCode == RESULT_OK && data != null && data.getData() != null) {
            final Uri uri = data.getData();
            // Loading and decoding a picture can take long, so they run on a new thread and only
            // the outcome goes back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = loadBitmap(uri);
                    Result result = null;
                    if (bitmap != null) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // A full ARGB pixel array for RGBLuminanceSource; after sampling, a
                        // 1024x768 picture needs 786,432 ints.
                        int[] pixels = new int[width * height];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        result = decode(new RGBLuminanceSource(width, height, pixels));
                    }
                    final Result decoded = result;
                    // The toast and finish must run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (decoded != null) {
                                handleDecode(decoded.getText());
                            } else {
                                ToastUtil.ToastMessage(CaptureActivity.this, "未发现二维码");
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the picture's size and allocates no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample until the longest side fits: for a 4000x3000 picture, 4000/1=4000
            // and 4000/2=2000 are too large and 4000/4=1000 fits, so sample 4 gives about
            // 1000x750. If the bounds pass could not read the image, outWidth and outHeight are -1
            // and sample stays 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > PIC_MAX_SIZE) {
                sample *= 2;
            }
            // New Options turn inJustDecodeBounds off, and the stream is opened again because the
            // first pass consumed it.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            // decodeStream returns null when the data is not an image, and the caller then reports
            // that no code was found.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A missing or unreadable uri ends in null, just like a failed decode.
            return null;
        }
    }
}
