/*
 * Takes one photo with camera2 and returns its file name. onResume starts a background
 * HandlerThread and opens the camera once the TextureView has a surface. openCamera picks the
 * camera and the sizes and creates the ImageReader; the device callback then starts a session that
 * feeds both the texture and the reader. The shutter sends a still request, and its JPEG arrives
 * at the reader listener on the background thread, where it is written to disk before the result
 * is set on the UI thread. onPause closes the session, the device and the reader before stopping
 * the thread.
 */
package com.solbedor.scan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solbedor.scan.camera2.AutoFitTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Camera screen: a camera2 preview on {@link AutoFitTextureView}; the shutter captures a JPEG into
 * {@link #dir(Context)} and returns RESULT_OK with the file's name in extra "name". Back cancels.
 */
public class HandlerActivity extends AppCompatActivity {

    private static final int REQUEST_CAMERA = 1;
    /**
     * Cap for the preview; choosePreviewSize skips any size wider or taller than this.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;

    private AutoFitTextureView textureView;
    /**
     * Camera callbacks, the reader listener and capture results all run on this thread, which
     * exists only between onResume and onPause.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    /**
     * Set in onOpened and cleared on disconnect, on error and in closeCamera; takePicture and
     * onConfigured check it for null.
     */
    private CameraDevice cameraDevice;
    /**
     * Null until the preview session is configured, so shutter presses before then are ignored.
     */
    private CameraCaptureSession session;
    private ImageReader imageReader;
    private Size previewSize;
    /**
     * Rotation of the sensor image in degrees, or 0 when the camera does not report it; used for
     * JPEG_ORIENTATION.
     */
    private int sensorOrientation;

    /**
     * The one folder of the app that holds the photos; the "name" extras are relative to it.
     */
    public static File dir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files folder is used instead. The writer and any reader of "name" must both use this
        // method for the name to resolve.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before findViewById looks up the texture and the shutter.
        setContentView(R.layout.activity_handler);
        textureView = findViewById(R.id.texture);
        findViewById(R.id.shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh thread is made on each resume, because onPause quits the previous one and drops
        // it.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // After a return from the background the surface may already exist and no available
        // callback will come, so the camera opens at once; otherwise the listener opens it.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        // quitSafely still runs messages already due, such as a pending image save, before the
        // thread ends.
        backgroundThread.quitSafely();
        backgroundThread = null;
        backgroundHandler = null;
        super.onPause();
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without the camera there is nothing to scan: the screen closes as cancelled.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    /**
     * Opens the first back camera (else the first camera) with the largest JPEG size for stills
     * and a preview size of the same aspect ratio.
     */
    private void openCamera() {
        // Without the permission it asks and returns. The answer goes to
        // onRequestPermissionsResult, which acts only on a denial.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                return;
            }
            // Falls back to the first id when no camera reports LENS_FACING_BACK, for example on a
            // device with only a front camera.
            String cameraId = ids[0];
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation != null ? orientation : 0;
            Size[] previewSizes = map.getOutputSizes(SurfaceTexture.class);
            Size[] jpegSizes = map.getOutputSizes(ImageFormat.JPEG);
            // Stills use the largest JPEG size; preview sizes stand in when the map lists no JPEG
            // sizes.
            Size capture = largest(jpegSizes != null ? jpegSizes : previewSizes);
            previewSize = choosePreviewSize(previewSizes, capture);
            // The sensor is landscape: a portrait screen shows the preview turned upright.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // For example, a 1920x1080 preview on a portrait screen gets the ratio 1080:1920,
                // so the view is taller than it is wide.
                textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            } else {
                textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
            }
            // With maxImages 2, one image can be held while the next arrives. save closes each
            // image right after copying it, which keeps a slot free.
            imageReader = ImageReader.newInstance(capture.getWidth(), capture.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // Runs on backgroundHandler, so the file write stays off the UI thread.
                    save(reader.acquireNextImage());
                }
            }, backgroundHandler);
            // stateCallback is also delivered on the background thread.
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            // SecurityException covers the permission being revoked after the check. Either
            // failure is only logged, and the screen stays open without a preview.
            e.printStackTrace();
        }
    }

    /**
     * Compares width*height as a long and keeps the first size on a tie; 4000x3000 (12,000,000)
     * beats 4032x2268 (9,144,576). The array must not be empty.
     */
    private static Size largest(Size[] sizes) {
        Size best = sizes[0];
        for (Size s : sizes) {
            if ((long) s.getWidth() * s.getHeight() > (long) best.getWidth() * best.getHeight()) {
                best = s;
            }
        }
        return best;
    }

    /**
     * The largest size up to 1920x1080, one with the capture's aspect ratio first.
     */
    private static Size choosePreviewSize(Size[] choices, Size capture) {
        Size best = null;
        long bestRank = -1;
        for (Size s : choices) {
            if (s.getWidth() > MAX_PREVIEW_WIDTH || s.getHeight() > MAX_PREVIEW_HEIGHT) {
                continue;
            }
            // The cross-multiplied check avoids floating point: for a 4000x3000 capture, 1440*3000
            // = 4,320,000 = 1080*4000, so 1440x1080 matches.
            boolean sameRatio = (long) s.getWidth() * capture.getHeight() == (long) s.getHeight() * capture.getWidth();
            // Adding 2^40 puts every same-ratio size above all others, since a capped size has at
            // most 1920*1080 = 2,073,600 pixels. For example, 1440x1080 ranks 2^40 + 1,555,200 and
            // beats 1920x1080 at 2,073,600.
            long rank = (sameRatio ? 1L << 40 : 0) + (long) s.getWidth() * s.getHeight();
            if (rank > bestRank) {
                best = s;
                bestRank = rank;
            }
        }
        // When every size exceeds the cap, the first listed size is used.
        return best != null ? best : choices[0];
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // The device is closed and dropped, but the screen stays open; onError also finishes
            // it.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            finish();
        }
    };

    private void startPreview() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The texture's buffer takes the chosen preview size, the same size the view's aspect
            // ratio was set from.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Both surfaces must be configured now, because a request may only target surfaces in
            // its session; the repeating preview targets only the texture.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession captureSession) {
                            // The camera may have been closed, for example by onPause, while the
                            // session was being configured.
                            if (cameraDevice == null) {
                                return;
                            }
                            session = captureSession;
                            try {
                                session.setRepeatingRequest(builder.build(), null, backgroundHandler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession captureSession) {
                            finish();
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures one still into the ImageReader, turned by the sensor's and the screen's rotation.
     */
    private void takePicture() {
        // Before onConfigured, or after closing, a press does nothing.
        if (cameraDevice == null || session == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // Only the reader is targeted; the preview keeps running from the repeating request.
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // getRotation gives 0 to 3 for 0, 90, 180 and 270 degrees. Adding 360 keeps the value
            // non-negative before the modulo: sensor 0 with rotation 270 gives (0-270+360)%360 =
            // 90, and sensor 90 with rotation 0 gives 90.
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            builder.set(CaptureRequest.JPEG_ORIENTATION, (sensorOrientation - degrees + 360) % 360);
            session.capture(builder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the JPEG into {@link #dir(Context)} and returns its name.
     */
    private void save(Image image) {
        // The JPEG arrives in a single plane. Its bytes are copied and the image is closed at
        // once, before any file I/O, so the reader slot is freed.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        image.close();
        // The name is built from the current milliseconds and is relative to dir.
        String name = "photo_" + System.currentTimeMillis() + ".jpg";
        try (FileOutputStream out = new FileOutputStream(new File(dir(this), name))) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            // When the write fails no result is set, and the screen stays open for another shot.
            return;
        }
        final Intent intent = new Intent();
        intent.putExtra("name", name);
        // This runs on the background thread, so setResult and finish are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void closeCamera() {
        // Session, then device, then reader; each one is set to null so that takePicture and
        // onConfigured see the camera as gone and a repeated call does nothing.
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }
}
