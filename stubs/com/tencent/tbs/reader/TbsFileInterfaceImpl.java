// Stand-in for the TBS file reader SDK (not served by any registry): the engine calls record what
// the app hook set.
package com.tencent.tbs.reader;

import android.content.Context;

public class TbsFileInterfaceImpl {
    public static Context engineContext;
    public static String providerSetting;

    public static void initEngine(Context context) {
        engineContext = context;
    }

    public static void setProviderSetting(String provider) {
        providerSetting = provider;
    }
}
