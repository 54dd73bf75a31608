/*
 * Robolectric tests of document scanning. ScanModule.scan starts HandlerActivity for a result, and
 * that activity opens a camera2 preview and, on shutter, writes the JPEG into HandlerActivity.dir
 * and returns its name. The module then starts PhotoActivity with that name, and its confirm saves
 * a straightened crop of a four-cornered light shape and returns a name that the module passes to
 * the JS callback. Two shadows replace the capture session's capture and the ImageReader image, so
 * the captured bytes are the test's sensorJpeg. setUp calls initDebug first, as JS does.
 */
package com.solbedor.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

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
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private Activity host;
    private ScanModule module;
    private final List<Object> results = new ArrayList<>();
    /**
     * Both callback methods record into results, so a test sees every value regardless of which
     * one the module calls.
     */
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
        // setUp's initDebug ran OpenCV's loader, which logs the load.
        boolean loaded = false;
        // Looks through the loader's log output for its success line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OpenCV/StaticHelper")) {
            loaded |= item.msg.equals("First attempt to load libs is OK");
        }
        assertTrue(loaded);
        // A 3x4 Mat of ones has 12 non-zero cells, which shows OpenCV's native calls work.
        Mat ones = Mat.ones(3, 4, CvType.CV_8UC1);
        assertEquals(12, Core.countNonZero(ones));
    }

    /** A dark 640x480 photo with one light shape, as JPEG. */
    private static byte[] photo(Point[] quad, int discRadius) {
        // A grey-30 background with a grey-230 shape; with quad null, a disc of discRadius is
        // drawn at the centre instead.
        Mat img = new Mat(480, 640, CvType.CV_8UC3, new Scalar(30, 30, 30));
        Scalar light = new Scalar(230, 230, 230);
        if (quad != null) {
            Imgproc.fillConvexPoly(img, new MatOfPoint(quad), light);
        } else {
            Imgproc.circle(img, new Point(320, 240), discRadius, light, -1);
        }
        MatOfByte jpeg = new MatOfByte();
        Imgcodecs.imencode(".jpg", img, jpeg);
        return jpeg.toArray();
    }

    /** Runs PhotoActivity as started, presses confirm and returns its result. */
    private Intent confirm(Intent started) {
        // Asserts that confirm finishes with RESULT_OK before returning the result intent.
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
    public void photoWithoutOutlineIsKeptWhole() throws Exception {
        // A disc has no four corners.
        String name = "made.jpg";
        // A disc gives no four corners, so the saved picture must keep the full 640x480.
        Files.write(new File(HandlerActivity.dir(host), name).toPath(), photo(null, 120));
        Intent intent = new Intent(host, PhotoActivity.class).putExtra("name", name);
        Mat saved = saved(confirm(intent).getStringExtra("name"));
        assertEquals(640, saved.cols());
        assertEquals(480, saved.rows());
    }

    /** The test's camera sensor: a still capture fills the ImageReader it targets. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class ShadowSensor extends ShadowCameraCaptureSessionImpl {
        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener, Handler handler) {
            for (Surface target : request.getTargets()) {
                target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            return 1;
        }
    }

    /** The sensor's image: the JPEG that the test made. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowJpegImage extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // One plane whose buffer wraps sensorJpeg afresh on each call, so reading starts at
            // position 0; strides are 0 because the JPEG is a single compressed block.
            return new Image.Plane[]{new Image.Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(sensorJpeg);
                }
            }};
        }
    }

    /**
     * Static because the shadow classes are static; it must be set before the shutter is pressed.
     */
    private static byte[] sensorJpeg;

    private static void idleLoopers() {
        // Four rounds over every looper, because work on one thread, such as the camera's
        // background handler, can post to another that was already idled.
        for (int i = 0; i < 4; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    @Config(shadows = {ShadowSensor.class, ShadowJpegImage.class})
    public void scanTakesPhotoStraightensDocumentAndCallsBack() throws Exception {
        // Camera permission and a camera "0" offering a 640x480 output size, so the activity finds
        // a camera and a size to open.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        CameraManager manager = (CameraManager) host.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", characteristics);
        module.scan(callback);
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(HandlerActivity.class.getName(), camera.intent.getComponent().getClassName());

        // Back cancels: nothing follows.
        HandlerActivity cancelled = Robolectric.buildActivity(HandlerActivity.class, camera.intent).setup().get();
        // Back must return RESULT_CANCELED, and the module must then start nothing.
        cancelled.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        module.onActivityResult(camera.requestCode, Activity.RESULT_CANCELED, shadowOf(cancelled).getResultIntent());
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        ActivityController<HandlerActivity> controller = Robolectric.buildActivity(HandlerActivity.class, camera.intent).setup();
        HandlerActivity activity = controller.get();
        // Robolectric draws no hardware layer, so the view's SurfaceTexture is handed in.
        AutoFitTextureView texture = activity.findViewById(R.id.texture);
        // The view's SurfaceTexture is set here and onSurfaceTextureAvailable is called at
        // 1080x1920, which starts opening the camera and the preview.
        texture.setSurfaceTexture(new SurfaceTexture(0));
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), 1080, 1920);
        idleLoopers();

        // The sensor sees a 300x150 sheet turned 15°.
        Point[] corners = new Point[4];
        // points() writes the four corners of a 300x150 rectangle centred at (320, 240) and turned
        // 15°.
        new RotatedRect(new Point(320, 240), new org.opencv.core.Size(300, 150), 15).points(corners);
        sensorJpeg = photo(corners, 0);
        activity.findViewById(R.id.shutter).performClick();
        idleLoopers();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent shot = shadowOf(activity).getResultIntent();
        String name = shot.getStringExtra("name");
        // The saved file matches the sensor bytes exactly, so HandlerActivity writes the JPEG
        // unchanged.
        assertArrayEquals(sensorJpeg, Files.readAllBytes(new File(HandlerActivity.dir(host), name).toPath()));
        // Takes the camera screen through pause, stop and destroy before the flow continues.
        controller.pause().stop().destroy();

        module.onActivityResult(camera.requestCode, Activity.RESULT_OK, shot);
        ShadowActivity.IntentForResult photo = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PhotoActivity.class.getName(), photo.intent.getComponent().getClassName());
        assertEquals(name, photo.intent.getStringExtra("name"));

        Intent result = confirm(photo.intent);
        module.onActivityResult(photo.requestCode, Activity.RESULT_OK, result);
        assertEquals(1, results.size());
        assertEquals(result.getStringExtra("name"), results.get(0));
        Mat saved = saved((String) results.get(0));
        // An 8-pixel tolerance allows for JPEG blur and corner detection, since the crop should
        // come out close to the 300x150 sheet.
        assertEquals(300, saved.cols(), 8);
        assertEquals(150, saved.rows(), 8);
    }
}
