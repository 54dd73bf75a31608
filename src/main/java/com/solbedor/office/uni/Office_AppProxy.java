/*
 * Hooks application creation to initialize the TBS file-reader engine and to set the FileProvider
 * class name that the engine is given.
 */
package com.solbedor.office.uni;

import android.app.Application;

import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import io.dcloud.weex.AppHookProxy;

/**
 * @Description: 应用代理
 */
public class Office_AppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
        //初始化引擎
        TbsFileInterfaceImpl.initEngine(application);
        //设置FileProvider类名
        TbsFileInterfaceImpl.setProviderSetting("android.support.v4.content.FileProvider");
    }

}
