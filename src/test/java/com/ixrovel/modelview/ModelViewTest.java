/*
 * Drives ModelViewModule and the three model-viewer screens under Robolectric against a local
 * BimServer started on a free port for each test. Every io-scheduler request is held on a
 * TestScheduler, so a test can see the LoadingDialog showing before awaitLoaded releases the
 * request. Results returned through the JS callback collect in results, and URLs the WebView loads
 * collect in scripts. Activities are built by launch from the intents the module or a screen asked
 * to start, and drain runs main-looper work so posted UI updates land before each assertion.
 */
package com.ixrovel.modelview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ixrovel.modelview.activity.ComponentActivity;
import com.ixrovel.modelview.activity.ModelViewActivity;
import com.ixrovel.modelview.activity.PropertyActivity;
import com.ixrovel.modelview.bean.ViewPoint;
import com.ixrovel.modelview.uni.ModelViewModule;
import com.ixrovel.modelview.view.LoadingDialog;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import bimserver.BimServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Jobs 1-6: the model viewer, each request answered over HTTP by the BIM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ModelViewTest {
    /**
     * Passed to the module as the model data; the first test checks that the page's loadModel call
     * parses back to exactly this text.
     */
    private static final String DATA = "{\"modelSetId\":\"ms-1\",\"name\":\"Children's Hospital\"}";
    /**
     * The two values become the structure tree's top rows, in this order.
     */
    private static final String NAMES = "{\"item-struct\":\"结构模型\",\"item-arch\":\"建筑模型\"}";
    private static final String VERSIONS = "[\"101\",\"102\"]";
    /**
     * The viewpoint test hands this data URL to postViewPoint and expects it back unchanged as the
     * result's path1.
     */
    private static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private BimServer server;
    /**
     * Installed as the RxJava io scheduler in setUp; nothing queued on it runs until
     * triggerActions.
     */
    private final TestScheduler io = new TestScheduler();
    private Activity host;
    private ModelViewModule module;
    /**
     * Both callback methods add here, so tests see one-shot and kept-alive results alike, in call
     * order.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * WebView URLs in load order, including javascript: calls; only drain adds to it.
     */
    private final List<String> scripts = new ArrayList<>();
    private WebView webView;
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
        // Requests wait on this scheduler until awaitLoaded runs them.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        // Port 0 lets the system pick a free port; server.url() is the address the screens are
        // told to use.
        server = BimServer.start(0);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new ModelViewModule();
        // The module starts its screens from this host, so their intents are read off the host's
        // shadow.
        module.mWXSDKInstance = new WXSDKInstance(host);
    }

    @After
    public void tearDown() {
        // Restores the default io scheduler so the TestScheduler does not leak into later tests.
        RxJavaPlugins.reset();
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        if (activity instanceof ModelViewActivity) {
            // Only the model screen has the WebView; draining here records the page loaded at
            // startup as scripts' first entry.
            webView = activity.findViewById(R.id.webView);
            drain();
        }
        return activity;
    }

    /**
     * Starts the viewer for a result and returns the start the host recorded.
     */
    private ShadowActivity.IntentForResult view() {
        module.view(DATA, "/sdcard/model/index.html", server.url(), BimServer.DEFAULT_TOKEN, "ms-1", VERSIONS, NAMES, callback);
        return startedForResult(host);
    }

    private ShadowActivity.IntentForResult startedForResult(Activity activity) {
        // The plain entry is read and dropped first; the for-result entry is returned because its
        // requestCode is what onActivityResult is later called with.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Runs the main looper's tasks one at a time, noting each page the WebView is told to load. */
    private void drain() {
        ShadowLooper looper = shadowOf(getMainLooper());
        do {
            // The URL is sampled before every task, so a load that a later one replaces within the
            // same drain is still recorded; a URL equal to the last entry is not added again.
            String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
            if (url != null && (scripts.isEmpty() || !url.equals(last()))) scripts.add(url);
            // Returns only when no task is due; a task that keeps posting new work keeps this loop
            // running.
            if (looper.isIdle()) return;
            looper.runOneTask();
        } while (true);
    }

    private String last() {
        return scripts.get(scripts.size() - 1);
    }

    private void await(BooleanSupplier done) throws Exception {
        // Polls up to 1000 times with 10 ms sleeps, about 10 s, before failing; after success one
        // more drain runs the work the last step posted.
        for (int i = 0; i < 1000; i++) {
            drain();
            if (done.getAsBoolean()) {
                drain();
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The loading dialog shows while the held request waits, then runs it and waits until the dialog is gone. */
    private void awaitLoaded() throws Exception {
        // Relies on a request having just started, so the latest dialog is its loading dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        assertTrue(dialog.isShowing());
        // Runs every held io action now; the dialog closing marks the request's result as handled.
        io.triggerActions();
        await(() -> !dialog.isShowing());
    }

    private List<String> rows(RecyclerView rv) {
        drain();
        // A fixed 1080x4000 layout gives each row of these short lists a child view to read; a row
        // reads as name, or name=value when it has a value view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView value = row.findViewById(R.id.value);
            out.add(((TextView) row.findViewById(R.id.name)).getText() + (value == null ? "" : "=" + value.getText()));
        }
        return out;
    }

    /** Clicks a row; the adapters ignore a second click on a row within 500 ms. */
    private void click(RecyclerView rv, int position) throws InterruptedException {
        // Waits both in wall-clock time and in the looper's SystemClock, since the click guard
        // could be timed by either; 520 ms clears the 500 ms window in both cases. The row must
        // already be laid out, as rows does, or findViewHolderForAdapterPosition returns null.
        Thread.sleep(520);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(520));
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private RecyclerView list(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        // Without the item animator, changed rows are laid out at once instead of going through
        // change animations.
        rv.setItemAnimator(null);
        return rv;
    }

    private void clickPopupItem(String text) {
        // Looks only at direct TextView children of the latest popup's content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof TextView && text.equals(((TextView) item).getText().toString())) {
                item.performClick();
                return;
            }
        }
        fail("no popup item " + text);
    }

    @Test
    public void viewLoadsModelPicksElementsAndReturnsIssue() throws Exception {
        ShadowActivity.IntentForResult started = view();
        ModelViewActivity activity = launch(started.intent);
        // The first script is the page itself, loaded from the file path given to view.
        assertEquals("file:///sdcard/model/index.html", scripts.get(0));
        // The activity is exposed to the page as "android", and file pages may not reach other
        // origins.
        assertEquals(activity, shadowOf(webView).getJavascriptInterface("android"));
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        activity.init();
        drain();
        // The page gets the data text whole, its quote included, as one string literal.
        assertEquals(DATA, JSON.parse(last().replaceFirst("^javascript:ESCesiumBimApi\\.loadModel\\((.*)\\)$", "$1")));

        activity.findViewById(R.id.attribute).performClick();
        // With nothing picked, the attribute button only shows a toast and starts no screen.
        assertEquals("请先选取构件", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.setList(new String[]{"1001", "1002"});
        activity.findViewById(R.id.attribute).performClick();
        Intent property = shadowOf(activity).getNextStartedActivity();
        assertEquals(PropertyActivity.class.getName(), property.getComponent().getClassName());
        // Picked ids reach the property screen prefixed with the model set id.
        assertEquals(Arrays.asList("ms-1:1001", "ms-1:1002"), property.getSerializableExtra("elementIds"));

        // Adding an issue closes the viewer; once its result is fed back, the module sends only
        // the first picked id, ms-1:1001, to the callback.
        activity.findViewById(R.id.add_issue).performClick();
        assertTrue(activity.isFinishing());
        module.onActivityResult(started.requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals(Arrays.asList("ms-1:1001"), results);
    }

    @Test
    public void displayByColorPaintsElementsInTheirStatusColours() throws Exception {
        // This call takes a query in place of a callback, and the viewer is read as a plain start,
        // not one for a result.
        module.displayByColor(DATA, "/sdcard/model/index.html", server.url(), BimServer.DEFAULT_TOKEN, "ms-1", VERSIONS, NAMES,
                "{\"modelSetId\":\"ms-1\",\"qrcodeStatusTypeId\":\"type-install\"}");
        ModelViewActivity activity = launch(shadowOf(host).getNextStartedActivity());
        // The colour request goes out after this call and waits on the io scheduler until
        // awaitLoaded.
        activity.didModelReady();
        awaitLoaded();
        // Each colour is spliced in as the decimal of a long: 0x00FF00FFL gives 16711935 and
        // 0xFF0000FFL gives 4278190335, positive because a long holds the top bit.
        String change = "javascript:ESCesiumBimApi.changeColorById('{\"batchObjects\":[{\"esObjectType\":\"ELEMENT\",\"idList\":";
        // The page is reset once before any colour is applied.
        assertEquals(Arrays.asList("file:///sdcard/model/index.html", "javascript:ESCesiumBimApi.resetColor()"), scripts.subList(0, 2));
        // 2001 is of another status type, so the request's filter leaves it out.
        assertEquals(new HashSet<>(Arrays.asList(
                change + "[\"1001\",\"1002\"]}],\"color\":" + 0x00FF00FFL + ",\"resetOther\":false}')",
                change + "[\"1003\",\"1004\"]}],\"color\":" + 0xFF0000FFL + ",\"resetOther\":false}')")),
                new HashSet<>(scripts.subList(2, scripts.size())));
        // The set comparison ignores the order of the two colour calls; the size check shows that
        // no other call was made.
        assertEquals(4, scripts.size());
    }

    @Test
    public void viewpointUploadsTheImageAndReturnsItsId() throws Exception {
        // The viewpoint name given here is the name the saved ViewPoint carries.
        module.viewpoint(DATA, "/sdcard/model/index.html", server.url(), BimServer.DEFAULT_TOKEN, "ms-1", "南立面", callback);
        ShadowActivity.IntentForResult started = startedForResult(host);
        ModelViewActivity activity = launch(started.intent);
        // The button asks the page for an image and camera info, which come back through
        // postViewPoint.
        activity.findViewById(R.id.viewpoint).performClick();
        drain();
        assertEquals("javascript:ESCesiumBimApi.getImageAndInfo()", last());

        // Each postViewPoint starts an upload that is held on the io scheduler.
        activity.postViewPoint(PNG, "{\"heading\":1.0}");
        awaitLoaded();
        // A new view replaces the first; save waits for its upload's id.
        activity.postViewPoint(PNG, "{\"heading\":1.5}");
        // Saving while the second upload is pending leaves the screen open; once awaitLoaded
        // completes it, a second save finishes with the result.
        activity.findViewById(R.id.save).performClick();
        assertFalse(activity.isFinishing());
        awaitLoaded();
        activity.findViewById(R.id.save).performClick();
        module.onActivityResult(started.requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

        ViewPoint viewPoint = (ViewPoint) results.get(0);
        assertEquals("南立面", viewPoint.getName());
        assertEquals("ms-1", viewPoint.getModelSetId());
        ViewPoint.ViewpointsDTO dto = viewPoint.getViewpoints().get(0);
        // Only the latest camera info is kept.
        assertEquals("{\"heading\":1.5}", dto.getCameraInfo());
        assertEquals(PNG, dto.getPath1());
        File saved = new File(dto.getPath().substring("file://".length()));
        assertTrue(saved.length() > 0);
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(new File(server.uploadDir(), dto.getId()).toPath()));
    }

    @Test
    public void structureTreeExpandsCollapsesAndLocates() throws Exception {
        ModelViewActivity model = launch(view().intent);
        // The component button opens the structure tree for a result; its load shows the loading
        // dialog.
        model.findViewById(R.id.component).performClick();
        ShadowActivity.IntentForResult started = startedForResult(model);
        ComponentActivity activity = launch(started.intent);
        awaitLoaded();
        RecyclerView rv = list(activity);
        assertEquals(Arrays.asList("结构模型", "建筑模型"), rows(rv));
        // Tapping a node toggles its children in place; collapsing the top node hides its open
        // floor too, and reopening it shows that floor still expanded.
        click(rv, 0);
        assertEquals(Arrays.asList("结构模型", "1F", "2F", "建筑模型"), rows(rv));
        click(rv, 1);
        List<String> open = Arrays.asList("结构模型", "1F", "柱 KZ1", "柱 KZ2", "梁 KL1", "2F", "建筑模型");
        assertEquals(open, rows(rv));
        click(rv, 0);
        assertEquals(Arrays.asList("结构模型", "建筑模型"), rows(rv));
        click(rv, 0);
        assertEquals(open, rows(rv));

        // Row 2 is column KZ1; the popup's 属性 entry opens properties for Columns:1001 and leaves
        // the tree open.
        click(rv, 2);
        clickPopupItem("属性");
        Intent property = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList("Columns:1001"), property.getSerializableExtra("elementIds"));
        assertFalse(activity.isFinishing());

        click(rv, 2);
        // 定位 closes the tree, and once its result is handed back the viewer calls locate with the
        // bare element id.
        clickPopupItem("定位");
        assertTrue(activity.isFinishing());
        // Hands the tree's result to the viewer as the platform would when the tree returns.
        shadowOf(model).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        drain();
        assertEquals("javascript:ESCesiumBimApi.locate(\"1001\")", last());
    }

    @Test
    public void propertiesShowGroupsAndValues() throws Exception {
        ModelViewActivity model = launch(view().intent);
        model.setList(new String[]{"1001"});
        model.findViewById(R.id.attribute).performClick();
        PropertyActivity activity = launch(shadowOf(model).getNextStartedActivity());
        awaitLoaded();
        RecyclerView rv = list(activity);
        assertEquals(Arrays.asList("基本信息", "尺寸"), rows(rv));
        // Groups start collapsed; each tap opens one group and lists its name=value rows beneath
        // it.
        click(rv, 1);
        // The hidden IfcGUID property is not asked for.
        assertEquals(Arrays.asList("基本信息", "尺寸", "截面=600x600", "高度=3600"), rows(rv));
        click(rv, 0);
        assertEquals(Arrays.asList("基本信息", "名称=柱 KZ1", "类型=框架柱", "尺寸", "截面=600x600", "高度=3600"), rows(rv));
    }

    @Test
    public void requestErrorsShowTheirMessageAndCloseTheLoading() throws Exception {
        String refused;
        // Binding a loopback socket and closing it gives a port nothing listens on, so connecting
        // there is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            refused = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        // Each case is base URL, token, element id and expected last toast, plus, for the
        // success:false case, the server's message, which must also have been shown.
        String[][] cases = {
                // success:false first shows the server's own message.
                {server.url(), BimServer.DEFAULT_TOKEN, "ms-1:9999", "数据解析失败", "构件不存在: [\"ms-1:9999\"]"},
                {server.url(), "expired-token", "ms-1:1001", "网络超时"},
                {refused, BimServer.DEFAULT_TOKEN, "ms-1:1001", "连接错误"}};
        for (String[] c : cases) {
            // Reset for each case so the toast checks see only this case's toasts.
            ShadowToast.reset();
            Intent intent = new Intent(host, PropertyActivity.class)
                    .putExtra("baseUrl", c[0]).putExtra("token", c[1])
                    .putExtra("elementIds", new ArrayList<>(Arrays.asList(c[2])));
            PropertyActivity activity = launch(intent);
            awaitLoaded();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // On every error case the list is left without an adapter.
            assertEquals(null, list(activity).getAdapter());
            // Four-entry cases skip the server-message check.
            assertTrue(c.length == 4 || ShadowToast.showedToast(c[4]));
        }
    }
}
