package com.solbedor.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.View;

import com.solbedor.scan.camera2.AutoFitTextureView;
import com.solbedor.scan.uni.ScanModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private Activity host;
    private ScanModule module;
    private final List<Object> results = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            results.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            results.add(data);
        }
    };

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new ScanModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
        // JS calls initDebug before it scans.
        module.initDebug();
    }

    @Test
    public void initDebugLoadsOpenCV() {
        Mat ones = Mat.ones(3, 4, CvType.CV_8UC1);
        assertEquals(12, Core.countNonZero(ones));
    }

    /** Writes a dark 640x480 photo with one light shape into the app's photo folder. */
    private String photo(Point[] quad, int discRadius) {
        Mat img = new Mat(480, 640, CvType.CV_8UC3, new Scalar(30, 30, 30));
        Scalar light = new Scalar(230, 230, 230);
        if (quad != null) {
            Imgproc.fillConvexPoly(img, new MatOfPoint(quad), light);
        } else {
            Imgproc.circle(img, new Point(320, 240), discRadius, light, -1);
        }
        String name = "made_" + System.nanoTime() + ".jpg";
        Imgcodecs.imwrite(new File(HandlerActivity.dir(host), name).getPath(), img);
        return name;
    }

    /** Runs PhotoActivity as started, presses confirm and returns its result. */
    private Intent confirm(Intent started) {
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, started).setup().get();
        activity.findViewById(R.id.confirm).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
        return shadow.getResultIntent();
    }

    private Mat saved(String name) {
        return Imgcodecs.imread(new File(HandlerActivity.dir(host), name).getPath());
    }

    @Test
    public void scanStraightensTiltedDocumentAndCallsBack() {
        module.scan(callback);
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(HandlerActivity.class.getName(), camera.intent.getComponent().getClassName());

        // The camera's photo (Robolectric's camera gives no JPEG bytes): a 300x150 sheet turned 15°.
        Point[] corners = new Point[4];
        new RotatedRect(new Point(320, 240), new org.opencv.core.Size(300, 150), 15).points(corners);
        String name = photo(corners, 0);
        module.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent().putExtra("name", name));
        ShadowActivity.IntentForResult photo = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PhotoActivity.class.getName(), photo.intent.getComponent().getClassName());
        assertEquals(name, photo.intent.getStringExtra("name"));

        Intent result = confirm(photo.intent);
        module.onActivityResult(photo.requestCode, Activity.RESULT_OK, result);
        assertEquals(1, results.size());
        assertEquals(result.getStringExtra("name"), results.get(0));
        Mat saved = saved((String) results.get(0));
        assertEquals(300, saved.cols(), 8);
        assertEquals(150, saved.rows(), 8);
    }

    @Test
    public void photoWithoutOutlineIsKeptWhole() {
        // A disc has no four corners.
        Intent intent = new Intent(host, PhotoActivity.class).putExtra("name", photo(null, 120));
        Mat saved = saved(confirm(intent).getStringExtra("name"));
        assertEquals(640, saved.cols());
        assertEquals(480, saved.rows());
    }

    private static void idleLoopers() {
        for (int i = 0; i < 4; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void cameraPreviewRunsAndBackCancels() {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(new Size(4000, 3000))
                        .addOutputSize(new Size(1920, 1080))
                        .addOutputSize(new Size(1440, 1080))
                        .addOutputSize(new Size(640, 480))
                        .build());
        CameraManager manager = (CameraManager) host.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", characteristics);

        module.scan(callback);
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        ActivityController<HandlerActivity> controller = Robolectric.buildActivity(HandlerActivity.class, camera.intent).setup();
        HandlerActivity activity = controller.get();
        // Robolectric draws no hardware layer, so the view's SurfaceTexture is handed in.
        AutoFitTextureView texture = activity.findViewById(R.id.texture);
        texture.setSurfaceTexture(new SurfaceTexture(0));
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), 1080, 1920);
        idleLoopers();

        // Stills at the largest size (4000x3000): the preview is the largest 4:3 size up to
        // 1920x1080, 1440x1080, shown upright on the portrait screen.
        texture.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        assertEquals(1080, texture.getMeasuredWidth());
        assertEquals(1440, texture.getMeasuredHeight());

        // The shutter's still request is accepted, but no camera fills the ImageReader, and
        // Robolectric's Image has no planes to read a JPEG from: the screen waits.
        activity.findViewById(R.id.shutter).performClick();
        idleLoopers();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        module.onActivityResult(camera.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        assertTrue(results.isEmpty());
        controller.pause().stop().destroy();
    }
}
