/*
 * Robolectric tests for viewing documents. OfficeModule.openFile and OfficeHelper.openFile both
 * start OfficeActivity with the file path, and that screen shows the file name and, for a
 * supported extension, adds a TbsReaderView to its main layout. An unsupported extension gives a
 * toast instead of a reader. Office_AppProxy.onCreate hands the application and a FileProvider
 * class name to the reader engine.
 */
package com.solbedor.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solbedor.office.uni.OfficeModule;
import com.solbedor.office.uni.Office_AppProxy;
import com.taobao.weex.WXSDKInstance;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;
import com.tencent.tbs.reader.TbsReaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfficeTest {

    /**
     * Calls openFile with a params object holding only path and a null callback, checks that the
     * next started intent targets OfficeActivity, then builds that activity from the same intent
     * so it sees the same extras.
     */
    private OfficeActivity openThroughModule(String path) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        OfficeModule module = new OfficeModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
        JSONObject params = new JSONObject();
        params.put("path", path);
        module.openFile(params, null);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(OfficeActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(OfficeActivity.class, started).setup().get();
    }

    /**
     * Looks for the first TbsReaderView among the direct children of R.id.main; null means no
     * document was opened.
     */
    private static TbsReaderView reader(OfficeActivity activity) {
        LinearLayout main = activity.findViewById(R.id.main);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof TbsReaderView) {
                return (TbsReaderView) main.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void moduleOpensDocumentInReader() {
        OfficeActivity activity = openThroughModule("/sdcard/doc/plan.docx");
        assertEquals("plan.docx", ((TextView) activity.findViewById(R.id.filename)).getText().toString());
        TbsReaderView reader = reader(activity);
        // The reader's first child shows the full path it was given, which proves the module's
        // path reached the reader unchanged.
        assertEquals("/sdcard/doc/plan.docx", ((TextView) reader.getChildAt(0)).getText().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void unsupportedExtensionIsToastedAndNotOpened() {
        OfficeActivity activity = openThroughModule("/sdcard/doc/model.XYZ");
        // The message uses the lower-cased extension, so "model.XYZ" gives "ext xyz not
        // supported".
        assertEquals("ext xyz not supported", ShadowToast.getTextOfLatestToast());
        assertNull(reader(activity));
    }

    @Test
    public void helperOpensSameScreenAndBackFinishesIt() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        OfficeHelper.getInstance().openFile(page, "/sdcard/a.pdf");
        Intent started = shadowOf(page).getNextStartedActivity();
        OfficeActivity activity = Robolectric.buildActivity(OfficeActivity.class, started).setup().get();
        assertEquals("a.pdf", ((TextView) activity.findViewById(R.id.filename)).getText().toString());
        assertFalse(activity.isFinishing());
        // The back view must finish the screen; isFinishing was false just before the click.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appHookInitsReaderEngine() {
        Application app = RuntimeEnvironment.getApplication();
        new Office_AppProxy().onCreate(app);
        assertSame(app, TbsFileInterfaceImpl.engineContext);
        // The engine receives the support-library FileProvider class name as a plain string.
        assertEquals("android.support.v4.content.FileProvider", TbsFileInterfaceImpl.providerSetting);
    }
}
