/*
 * Robolectric tests that drive RfidModule, the JS-facing bridge, against RfidHelper. The reader's
 * device and its power switch are temporary files, named through the system properties rfid.dev
 * and rfid.power. Each test clears RfidHelper's singleton, writes a three-line field file and
 * collects every callback payload in events, and initAndWait has to run before any scan. Polling
 * scans (mode 0) run on the main looper, so tests advance it with idleFor, while background scans
 * (mode 1) read on their own thread and report through broadcasts, so tests need real sleeps. Type
 * 3 events carry tags, type 1 carries StopHandle, and type 2 marks a failure or an automatic end.
 */
package com.ixrovel.rfid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.alibaba.fastjson.JSONObject;
import com.ixrovel.rfid.uni.RfidModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RfidTest {

    // The reader's field: EPC hex, antenna, RSSI. The antenna 2 tag is outside the default uants {1}.
    private static final String EPC1 = "E2000017221101441890ABCD";
    private static final String EPC2 = "300833B2DDD9014000000001";
    private static final String FIELD = EPC1 + ",1,-60\n" + EPC2 + ",1,-55\nE200001722110144189FFFFF,2,-70\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A thread-safe list, because payloads can arrive from the reader's threads while the test
     * thread polls and reads events.
     */
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /**
     * Both methods append, so tests see a single ordered sequence whichever one the module calls;
     * the cast assumes every payload is a JSONObject.
     */
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            events.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            events.add((JSONObject) data);
        }
    };
    private Activity activity;
    private RfidModule module;
    private File power;

    @Before
    public void setUp() throws Exception {
        // Clearing the private static instance means each test starts without the helper, its
        // haveinit flag and its scan state left over from the previous test.
        ReflectionHelpers.setStaticField(RfidHelper.class, "instance", null);
        File field = tmp.newFile("field.txt");
        Files.write(field.toPath(), FIELD.getBytes());
        power = new File(tmp.getRoot(), "power");
        // These properties must be set before initRfid, since the reader path is taken at connect
        // time; scanWithoutReaderIsToasted changes rfid.dev just before its own initRfid.
        System.setProperty("rfid.dev", field.getPath());
        System.setProperty("rfid.power", power.getPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new RfidModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
    }

    @After
    public void tearDown() {
        // The properties are JVM-wide, so they are cleared to keep later test classes from seeing
        // these temporary paths.
        System.clearProperty("rfid.dev");
        System.clearProperty("rfid.power");
    }

    private void initAndWait() throws InterruptedException {
        // 34 is the deviceType that isSupportRfid reports for model C72, as
        // isSupportRfidGivesModelIndexOrMinusOne checks.
        module.initRfid(34, callback);
        // Init completes on another thread, so this polls up to 500 times at 10 ms (about 5 s)
        // until both haveinit is set and the first callback has arrived.
        for (int i = 0; i < 500 && (!RfidHelper.getInstance().haveinit || events.isEmpty()); i++)
            Thread.sleep(10);
        assertTrue(RfidHelper.getInstance().haveinit);
        assertEquals("连接成功", events.get(0).getString("ok"));
        // The connect message is dropped here, so each test counts only the events its scan
        // produces.
        events.clear();
    }

    /**
     * Mode 0 is the main-looper polling scan and mode 1 the background scan; stopTime 0 scans
     * until stopScan, and a positive value ends the scan on its own after that many milliseconds.
     */
    private void scan(int mode, long stopTime) {
        JSONObject params = new JSONObject();
        params.put("mode", mode);
        params.put("stopTime", stopTime);
        module.scan(params);
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2)
            o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /**
     * Returns epcstr from type 3 events in arrival order; a tag reported twice would show up
     * twice, which is how the tests check for single reports.
     */
    private List<String> epcs() {
        List<String> l = new ArrayList<>();
        for (JSONObject e : events)
            if (e.getIntValue("type") == 3)
                l.add(e.getString("epcstr"));
        return l;
    }

    @Test
    public void isSupportRfidGivesModelIndexOrMinusOne() {
        // A known model gives its index (C72 → 34) and an unknown model gives -1; both answers go
        // through the same callback.
        ShadowBuild.setModel("C72");
        module.isSupportRfid(callback);
        ShadowBuild.setModel("Pixel 9");
        module.isSupportRfid(callback);
        assertEquals(Arrays.asList(json("deviceType", 34), json("deviceType", -1)), events);
    }

    @Test
    public void pollingScanReportsEachTagOnceUntilStopped() throws Exception {
        initAndWait();
        scan(0, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The expected four events are start (StopHandle 2), EPC1, EPC2 and stop (StopHandle 1);
        // the antenna 2 tag never appears.
        module.stopScan();
        assertEquals(json("type", 1, "StopHandle", 2), events.get(0));
        assertEquals(Arrays.asList(EPC1, EPC2), epcs());
        assertEquals(json("type", 1, "StopHandle", 1), events.get(events.size() - 1));
        assertEquals(4, events.size());
    }

    @Test
    public void pollingScanWithStopTimeEndsByItself() throws Exception {
        initAndWait();
        scan(0, 50);
        // A first short idle lets the scan start reading before real time passes toward the 50 ms
        // stop time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(100); // the stop time counts System.currentTimeMillis()
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(json("type", 2), events.get(events.size() - 1));
        assertEquals(2, epcs().size());
        assertTrue(shadowOf(getMainLooper()).isIdle());
        // Zero next-task time shows the polling loop stopped rescheduling itself after the
        // automatic type 2 end.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void quickScanWithStopTimeStopsReadingSoNextScanStarts() throws Exception {
        initAndWait();
        // With quick mode set directly on the helper, the automatic end must also stop reading, so
        // the next scan gives a normal start and stop instead of being refused.
        RfidHelper.getInstance().isquicklymode = true;
        scan(0, 50);
        Thread.sleep(100);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(json("type", 2), events.get(events.size() - 1));
        events.clear();
        scan(0, 0);
        module.stopScan();
        assertEquals(Arrays.asList(json("type", 1, "StopHandle", 2), json("type", 1, "StopHandle", 1)), events);
    }

    @Test
    public void connectCallbackComesWhenScanCanStart() throws Exception {
        List<Boolean> ready = new CopyOnWriteArrayList<>();
        module.initRfid(34, new JSCallback() {
            public void invoke(Object data) {}

            public void invokeAndKeepAlive(Object data) {
                // Records, at the moment the connect callback fires, whether a scan could start,
                // meaning the helper is initialised and Rparams is set; exactly one true is
                // expected.
                ready.add(RfidHelper.getInstance().haveinit && RfidHelper.getInstance().Rparams != null);
            }
        });
        for (int i = 0; i < 500 && ready.isEmpty(); i++)
            Thread.sleep(10);
        assertEquals(Arrays.asList(true), ready);
    }

    @Test
    public void backgroundScanDeliversTagsThroughBroadcasts() throws Exception {
        initAndWait();
        scan(1, 0);
        Thread.sleep(300);
        module.stopScan();
        // Broadcasts sit queued on the main looper until idle(), so both StopHandle events land
        // before the tags do.
        shadowOf(getMainLooper()).idle();
        assertEquals(json("type", 1, "StopHandle", 2), events.get(0));
        assertEquals(json("type", 1, "StopHandle", 1), events.get(1));
        assertEquals(Arrays.asList(EPC1, EPC2), epcs());
    }

    @Test
    public void backgroundScanReportsReadException() throws Exception {
        initAndWait();
        scan(1, 0);
        Thread.sleep(100);
        // Removing the device file mid-scan makes the next background read fail, which has to
        // surface as a final type 2 event.
        Files.delete(new File(System.getProperty("rfid.dev")).toPath());
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertEquals(json("type", 2), events.get(events.size() - 1));
    }

    @Test
    public void destoryPageEndsPollingScan() throws Exception {
        initAndWait();
        scan(0, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        module.destoryPage();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // No scheduled main-looper task remains, so destoryPage removed the pending polling step.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void destoryPageClosesReaderAndPowersDown() throws Exception {
        initAndWait();
        // Init writes "1" to the power file, and destoryPage must write "0", unregister the
        // BROADCAST_ACTION receiver and refuse later scans with a toast and no events.
        assertEquals("1", new String(Files.readAllBytes(power.toPath())));
        module.destoryPage();
        assertEquals("0", new String(Files.readAllBytes(power.toPath())));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(RfidHelper.BROADCAST_ACTION)));
        scan(0, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(events.isEmpty());
        assertEquals(RfidHelper.Constr_nostopreadfailed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanWithoutReaderIsToasted() throws Exception {
        // A path with no file behind it makes connect fail with one type 2 event; a scan after
        // that only shows a toast starting with Constr_nostopreadfailed.
        System.setProperty("rfid.dev", new File(tmp.getRoot(), "none").getPath());
        module.initRfid(34, callback);
        Thread.sleep(200);
        assertEquals(Arrays.asList(json("type", 2)), events); // connect failed
        events.clear();
        scan(1, 0);
        assertTrue(events.isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(RfidHelper.Constr_nostopreadfailed));
    }

    @Test
    public void wakeLockIsPartialAndReleased() {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        AndroidWakeLock lock = new AndroidWakeLock(pm);
        lock.WakeLock();
        PowerManager.WakeLock wl = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wl.isHeld());
        // The lock must be PARTIAL_WAKE_LOCK, read from the private mFlags field because WakeLock
        // exposes no getter.
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(wl, "mFlags"));
        lock.ReleaseWakeLock();
        assertFalse(wl.isHeld());
        // After two acquisitions in a row, a single ReleaseWakeLock must still leave the most
        // recently created lock not held.
        lock.WakeLock(); // e.g. on each resume
        lock.WakeLock();
        wl = ShadowPowerManager.getLatestWakeLock();
        lock.ReleaseWakeLock();
        assertFalse(wl.isHeld());
    }
}
