/*
 * Plays a uni-app host in a Robolectric run: plugin groups are read from the assets registry, each
 * group's hook runs on the Application, then every listed module is created against one Activity
 * and called once with sample arguments. Output is printed, never asserted, so the test fails only
 * when a lookup, cast or call throws.
 */
package com.ixrovel.esbim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrovel.modelview.uni.ModelViewModule;
import com.ixrovel.rfid.uni.RfidModule;
import com.solbedor.office.uni.OfficeModule;
import com.solbedor.rebarcount.uni.RebarCountModule;
import com.solbedor.scan.uni.ScanModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.weex.AppHookProxy;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The uni-app host's part and no more: reads dcloud_uniplugins.json, runs the app hook, creates
 * each module on an Activity and calls it once, printing what it started or returned.
 * Run: mvn -q test -Dtest=UniAppHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {

    @Test
    public void run() throws Exception {
        // A plain Activity plays the page; its Application supplies the assets and hooks, and the
        // Activity is each module's instance context.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Application application = page.getApplication();
        InputStream in = application.getAssets().open("dcloud_uniplugins.json");
        // The \A delimiter makes next() return the whole stream as one string; an empty file
        // throws NoSuchElementException here.
        JSONObject registry = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        // Each group's hook runs before any of that group's modules are created.
        for (Object g : registry.getJSONArray("nativePlugins")) {
            JSONObject group = (JSONObject) g;
            String hookClass = group.getString("hooksClass");
            ((AppHookProxy) Class.forName(hookClass).newInstance()).onCreate(application);
            System.out.println("hook " + hookClass + ": onCreate ran");
            for (Object p : group.getJSONArray("plugins")) {
                JSONObject plugin = (JSONObject) p;
                String name = plugin.getString("name");
                // Each plugin class is loaded by name and needs a public no-argument constructor;
                // a class that is not a DestroyableModule fails the cast.
                WXSDKEngine.DestroyableModule module =
                        (WXSDKEngine.DestroyableModule) Class.forName(plugin.getString("class")).newInstance();
                // Modules reach the host through mWXSDKInstance, so it is set before the call.
                module.mWXSDKInstance = new WXSDKInstance(page);
                // Both callback kinds print the same way, so one-shot and kept-alive results look
                // alike in the output.
                JSCallback callback = new JSCallback() {
                    @Override
                    public void invoke(Object data) {
                        System.out.println(name + ": callback got " + data);
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        invoke(data);
                    }
                };
                call(name, module, callback);
                // getNextStartedActivity removes the intent it returns, so this report reads what
                // this module's call started, if anything.
                Intent started = shadowOf(page).getNextStartedActivity();
                System.out.println(name + ": " + (started == null ? "started no screen"
                        : "started " + started.getComponent().getClassName() + " " + started.getExtras()));
            }
        }
    }

    /** One call per module, with the arguments a page's JS would pass. */
    private static void call(String name, WXSDKEngine.DestroyableModule module, JSCallback callback) {
        // Switches on the registry's plugin name; a name with no case is printed as unknown
        // instead of failing the run.
        switch (name) {
            case "ModelView":
                ((ModelViewModule) module).view("{\"url\":\"model.json\"}", "/sdcard/esbim/model/index.html",
                        "http://localhost:8090", "test-token", "ms-1", "[\"101\",\"102\"]",
                        "{\"item-struct\":\"主楼\",\"item-arch\":\"附楼\"}", callback);
                break;
            case "Office":
                // Office takes a JSON object holding the file path rather than separate strings.
                JSONObject params = new JSONObject();
                params.put("path", "/sdcard/esbim/plan.docx");
                ((OfficeModule) module).openFile(params, callback);
                break;
            case "Scan":
                ((ScanModule) module).scan(callback);
                break;
            case "RebarCount":
                ((RebarCountModule) module).count("张三", callback);
                break;
            case "Rfid":
                ((RfidModule) module).isSupportRfid(callback);
                break;
            default:
                System.out.println(name + ": unknown module");
        }
    }
}
