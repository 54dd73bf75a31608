package com.ixrovel.rfid;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * Reader settings kept in the app's SharedPreferences as one JSON string; the ReaderParams
 * defaults apply while nothing is stored.
 */
public class SPconfig {

    public static final String NAME = "rfid";
    public static final String KEY_PARAMS = "ReaderParams";

    private SharedPreferences sp;

    public SPconfig(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public ReaderParams ReadReaderParams() {
        String json = sp.getString(KEY_PARAMS, null);
        return json == null ? new ReaderParams() : JSON.parseObject(json, ReaderParams.class);
    }
}
