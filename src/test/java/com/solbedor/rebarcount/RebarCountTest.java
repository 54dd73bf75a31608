/*
 * Robolectric tests of the rebar counting page. RebarCountModule.count starts CountActivity for a
 * result, with the acceptor as an extra. A photo arrives from the camera or the gallery through a
 * popup chooser, and count runs detection on a worker thread and shows a total. Taps on DrawView
 * remove or add marks, and an outline dragged after reset limits counting. Finish saves a JPEG
 * under DCIM/EsBim, registers it with the media scanner and returns its path, which the module
 * passes to the JS callback. Synthetic photos of light discs on black give known counts.
 */
package com.solbedor.rebarcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solbedor.rebarcount.uni.RebarCountModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RebarCountTest {

    // Six light discs (radius 30) on a dark 1600x1200 photo, in two rows of three.
    private static final int W = 1600, H = 1200;
    /**
     * Disc centres in photo pixels; the left column is x = 400 at y = 400 and 800, and the middle
     * column is x = 800.
     */
    private static final int[][] DISCS = {{400, 400}, {800, 400}, {1200, 400}, {400, 800}, {800, 800}, {1200, 800}};

    private final List<Object> results = new ArrayList<>();
    private final RebarCountModule module = new RebarCountModule();
    /**
     * Kept so a test can feed CountActivity's result back to module.onActivityResult with the
     * matching request code.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        // The page loads OpenCV first (Scan.initDebug); CountActivity needs it for its Mats.
        assertTrue(OpenCVLoader.initDebug());
        // Grants every permission the page checks, so no permission request stops the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.permissions);
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private CountActivity openThroughModule() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        module.mWXSDKInstance = new WXSDKInstance(page);
        // The acceptor string given here must come back unchanged as the started intent's acceptor
        // extra.
        module.count("张三", new JSCallback() {
            @Override
            public void invoke(Object data) {
                results.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                results.add(data);
            }
        });
        started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("张三", started.intent.getStringExtra("acceptor"));
        return Robolectric.buildActivity(CountActivity.class, started.intent).setup().get();
    }

    /**
     * Encodes the Mat as JPEG bytes, the same form a camera or gallery file would have.
     */
    private static byte[] jpeg(Mat photo) {
        MatOfByte jpeg = new MatOfByte();
        Imgcodecs.imencode(".jpg", photo, jpeg);
        return jpeg.toArray();
    }

    /** Taps take_photo, then the chooser's row named item; returns the request it starts. */
    private static ShadowActivity.IntentForResult choose(CountActivity activity, String item) {
        // Every popup row that is a TextView with matching text is clicked; the return value is
        // null if the click started nothing.
        activity.findViewById(R.id.take_photo).performClick();
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TextView && item.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** 拍照: the camera writes the photo to the file behind the Uri it was given and returns OK. */
    private void takePhoto(CountActivity activity, byte[] photo, Intent data) throws Exception {
        ShadowActivity.IntentForResult camera = choose(activity, "拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets a content Uri from the app's FileProvider, and its last segment must
        // name the file the activity will read.
        assertEquals("com.ixrovel.esbim.dc.fileprovider", output.getAuthority());
        // The path the activity chose (Robolectric's file descriptors can't be written on Java 17).
        Field chosen = CountActivity.class.getDeclaredField("filePath");
        chosen.setAccessible(true);
        File file = new File((String) chosen.get(activity));
        assertEquals(file.getName(), output.getLastPathSegment());
        // Writes the photo directly to the chosen path, then delivers RESULT_OK with data, which
        // is null in most tests.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, data);
    }

    private static Mat photo(int[][] discs) {
        Mat photo = new Mat(H, W, CvType.CV_8UC3, Scalar.all(0));
        for (int[] d : discs) {
            // Thickness -1 fills the circle, giving a solid white disc of radius 30.
            Imgproc.circle(photo, new Point(d[0], d[1]), 30, Scalar.all(255), -1);
        }
        return photo;
    }

    /** 计数 runs on a worker thread; waits for it while running the main looper. */
    private static void count(CountActivity activity, BooleanSupplier done) throws Exception {
        activity.findViewById(R.id.count).performClick();
        // Waits at most 400 × 25 ms = 10 s, idling the main looper each round so the worker's
        // posted UI updates run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Touches DrawView at photo pixel (x, y) after (x2, y2) and back up: a tap when equal. */
    private static void touch(View dv, float[]... photoPoints) {
        // DrawView shows the photo scaled by s and centred, and ox and oy are the side margins; in
        // an 800x1200 view, s = min(1, 0.5) = 0.5, ox = 0 and oy = (1200 − 600) / 2 = 300, so
        // photo (400, 400) maps to (200, 500).
        float s = Math.min(dv.getHeight() * 1f / H, dv.getWidth() * 1f / W);
        float ox = (dv.getWidth() - W * s) / 2, oy = (dv.getHeight() - H * s) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < photoPoints.length; i++) {
            // The first point is DOWN, the last UP and any between MOVE, all with the same event
            // time; two equal points make a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == photoPoints.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            dv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, ox + photoPoints[i][0] * s, oy + photoPoints[i][1] * s, 0));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void countEditOutlineResetAndSaveReachCallback() throws Exception {
        CountActivity activity = openThroughModule();
        View total = activity.findViewById(R.id.total);
        View finish = activity.findViewById(R.id.finish);
        // Finish stays disabled until a count has succeeded.
        assertFalse(finish.isEnabled());
        takePhoto(activity, jpeg(photo(DISCS)), null);
        count(activity, () -> total.getVisibility() == View.VISIBLE);
        // One more idle runs the UI work posted after total became visible, such as the title and
        // progress updates.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("总数：6", text(activity, R.id.total));
        assertTrue(finish.isEnabled());
        assertEquals("点击钢筋查漏补缺", text(activity, R.id.title));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.take_photo).getVisibility());

        View dv = activity.findViewById(R.id.dv);
        // Tapping a detected disc at (400, 400) removes its mark (6 → 5), and tapping empty ground
        // at (100, 100) adds one (back to 6).
        touch(dv, new float[]{400, 400}, new float[]{400, 400});
        assertEquals("总数：5", text(activity, R.id.total));
        touch(dv, new float[]{100, 100}, new float[]{100, 100});
        assertEquals("总数：6", text(activity, R.id.total));

        activity.findViewById(R.id.reset).performClick();
        assertEquals(View.GONE, total.getVisibility());
        assertFalse(finish.isEnabled());
        assertEquals("手指圈定识别范围", text(activity, R.id.title));
        // An outline dragged around the left column: only its two discs are counted.
        touch(dv, new float[]{250, 250}, new float[]{250, 950}, new float[]{600, 950}, new float[]{600, 250});
        count(activity, () -> total.getVisibility() == View.VISIBLE);
        assertEquals("总数：2", text(activity, R.id.total));

        finish.performClick();
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        File file = new File(path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/EsBim"), file.getParentFile());
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(head));
        }
        // FF D8 is the JPEG start-of-image marker, so the saved file is a JPEG.
        assertTrue(Arrays.equals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head));
        // Registered with MediaStore through the media scanner (SDK 35).
        assertEquals(Arrays.asList(file.getAbsolutePath()), new ArrayList<>(ShadowMediaScannerConnection.getSavedPaths()));
        assertEquals(Arrays.asList("image/jpeg"), new ArrayList<>(ShadowMediaScannerConnection.getSavedMimeTypes()));
        assertTrue(activity.isFinishing());

        // Passes the activity's result to the module as the host would; the callback must receive
        // exactly the saved path, once.
        module.onActivityResult(started.requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals(Arrays.asList(path), results);
    }

    @Test
    public void blankPhotoToastsAndKeepsFinishDisabled() throws Exception {
        CountActivity activity = openThroughModule();
        // Picked from the gallery: a content Uri that has no file, so it is copied first.
        ShadowActivity.IntentForResult gallery = choose(activity, "相册");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content Uri is served only as a stream, and the photo has no discs.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(photo(new int[0][]))));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(activity.findViewById(R.id.count).isEnabled());
        count(activity, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("无法识别钢筋，请调整距离，过近或过远都将无法识别", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.total).getVisibility());
        // A failed count leaves total hidden and finish disabled and never calls the JS callback.
        assertFalse(activity.findViewById(R.id.finish).isEnabled());
        assertTrue(results.isEmpty());
    }

    @Test
    public void secondPhotoKeepsScaleAndFailedSaveStays() throws Exception {
        CountActivity activity = openThroughModule();
        // A mirrored shot (EXIF orientation 5): OpenCV transposes it, the bitmap stays, so scale 0.75.
        byte[] plain = jpeg(photo(DISCS)), mirrored = new byte[plain.length + 36];
        // A start marker and then an APP1 Exif segment of length 34 holding a big-endian TIFF
        // header with one IFD entry: tag 0x0112 (Orientation), type SHORT, count 1, value 5.
        byte[] app1 = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42,
                0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 5, 0, 0, 0, 0, 0, 0};
        System.arraycopy(app1, 0, mirrored, 0, app1.length);
        System.arraycopy(plain, 2, mirrored, app1.length, plain.length - 2);
        takePhoto(activity, mirrored, null);
        takePhoto(activity, plain, null);
        View total = activity.findViewById(R.id.total);
        count(activity, () -> total.getVisibility() == View.VISIBLE);
        // The tap at (400, 400) still removes a disc after a mirrored photo was shown first, so
        // taps map onto the plain photo's coordinates.
        touch(activity.findViewById(R.id.dv), new float[]{400, 400}, new float[]{400, 400});
        assertEquals("总数：5", text(activity, R.id.total));

        // The save folder's place is taken by a file, so the photo can't be written.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // A regular file named EsBim takes the folder's place, so the save has to fail with a
        // toast and the page stays open.
        assertTrue(dcim.mkdirs() && new File(dcim, "EsBim").createNewFile());
        activity.findViewById(R.id.finish).performClick();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cameraResultWithoutExtrasOrWithUriShowsPhoto() throws Exception {
        Uri shot = Uri.parse("content://media/external/images/media/8");
        // Covers camera results with an empty intent and with a data Uri; the registered stream
        // serves the Uri case, and count must be enabled each time.
        for (Intent data : new Intent[]{new Intent(), new Intent().setData(shot)}) {
            CountActivity activity = openThroughModule();
            shadowOf(activity.getContentResolver()).registerInputStream(shot, new ByteArrayInputStream(jpeg(photo(DISCS))));
            takePhoto(activity, jpeg(photo(DISCS)), data);
            assertTrue(activity.findViewById(R.id.count).isEnabled());
        }
    }

    @Test
    public void cameraResultAfterPageIsMadeAgainShowsPhoto() throws Exception {
        openThroughModule();
        // A second page built from the same intent, whose chooser click sets its own filePath,
        // where the photo is then written.
        ActivityController<CountActivity> page = Robolectric.buildActivity(CountActivity.class, started.intent).setup();
        int code = choose(page.get(), "拍照").requestCode;
        Field chosen = CountActivity.class.getDeclaredField("filePath");
        chosen.setAccessible(true);
        try (OutputStream out = new FileOutputStream((String) chosen.get(page.get()))) {
            out.write(jpeg(photo(DISCS)));
        }
        // The phone is turned while the camera runs, so the page is made again before the result.
        page.recreate();
        // The result goes to the recreated instance, so count is enabled only if it still finds
        // the photo written to the first instance's path.
        shadowOf(page.get()).callOnActivityResult(code, Activity.RESULT_OK, null);
        assertTrue(page.get().findViewById(R.id.count).isEnabled());
    }

    @Test
    public void countBeforeAnyPhotoToasts() throws Exception {
        CountActivity activity = openThroughModule();
        // Reset before any photo, so count has nothing to detect and must fall back to the same
        // toast.
        activity.findViewById(R.id.reset).performClick();
        count(activity, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("无法识别钢筋，请调整距离，过近或过远都将无法识别", ShadowToast.getTextOfLatestToast());
    }
}
