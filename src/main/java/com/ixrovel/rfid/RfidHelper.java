/*
 * Drives a UHF RFID reader for a web page and reports scan state and new tags to one stored JS
 * callback. initRfid registers the tag receiver, creates the reader and power objects, and
 * connects on a background thread; connect then calls ConnectHandleUI to load stored parameters
 * and apply them to the reader. scan runs one of two modes: mode 0 polls through inventoryRunnable
 * on handler, and mode 1 starts background reading whose listener broadcasts each tag to
 * MyBroadcastReceiver. Both modes feed TagsBufferResh, which merges reads into TagsMap and the
 * parallel ListMs rows. The expected order is initCallback, initRfid, the "ok" report, then scan
 * and stopScan as needed, and finally destoryPage.
 */
package com.ixrovel.rfid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.pow.api.cls.RfidPower;
import com.taobao.weex.bridge.JSCallback;
import com.uhf.api.cls.BackReadOption;
import com.uhf.api.cls.ErrInfo;
import com.uhf.api.cls.ReadExceptionListener;
import com.uhf.api.cls.ReadListener;
import com.uhf.api.cls.Reader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Single shared bridge between the UHF reader and a JS callback. The callback gets type 1 with
 * StopHandle 2 on start and 1 on stop, type 2 on timeout, reader error or failed connect, type 3
 * per new tag, and "ok" on connect.
 */
public class RfidHelper {

    private static RfidHelper instance;
    private JSCallback jsCallback;
    public static final String BROADCAST_ACTION = "com.ixrovel.esbim.scan";

    /**
     * Creates the object on the first call and returns that same object afterwards, so every
     * caller shares the reader, the callback and the tag results. The null check and the creation
     * are not inside a synchronized block.
     */
    public static RfidHelper getInstance() {
        if (instance == null) {
            instance = new RfidHelper();
        }
        return instance;
    }

    /**
     * Every report in this class goes through the callback stored here, using invokeAndKeepAlive
     * so it can be called many times. It must be set before initRfid, because connect reports its
     * result on the background thread.
     */
    public void initCallback(JSCallback callback) {
        jsCallback = callback;
    }

    public static String Constr_sub1recfailed = "重新连接失败";
    public static String Constr_mainpu ="上电：";
    public static String Constr_nostopspreadfailed ="不停顿盘点停止失败";
    public static String Constr_nostopreadfailed ="开始盘点失败：";
    /**
     * Column keys for the rows in ListMs, always looked up by index: 0 row number, 1 displayed
     * EPC, 2 read count, 3 antenna, 5 RSSI, 6 frequency, 7 and 8 the bank1 and bank2 strings, 9
     * reserved hex, 10 timestamp and 11 embedded data hex.
     */
    public static String[] Coname ={"序号","EPC ID","次数","天线","协议","RSSI","频率","TID","BID","RFU","时间戳","附加数据 "};

    /**
     * connect fixes this at 1. ConnectHandleUI and reconnect build one power entry per port from
     * it, and reconnect passes it back to InitReader_Notype.
     */
    public int antportc;
    /**
     * Set when the reader reports too many resets. The next scan calls reconnect before starting
     * and gives up with a toast if that fails.
     */
    public boolean needreconnect;
    public SPconfig spf;
    /**
     * Null until ConnectHandleUI loads it. scan, inventoryRunnable, StartReadTags and reconnect
     * all read it without checking.
     */
    public ReaderParams Rparams;
    public Reader Mreader;
    /**
     * The device path saved after a successful connect; reconnect initializes the reader on the
     * same path.
     */
    public String Address;
    public RfidPower Rpower;
    /**
     * Keyed by the dedupe key built in TagsBufferResh. Insertion order is kept, and the map's size
     * after an insert becomes the new row's number.
     */
    public Map<String, Reader.TAGINFO> TagsMap = new LinkedHashMap<String, Reader.TAGINFO>();
    /**
     * Only 0 and 1 start anything in scan. With any other value scan still reports a started scan,
     * and stopScan only sends the stop report.
     */
    public int ThreadMODE = 0;//盘点方式
    public boolean isquicklymode = false;//不停顿快速盘点
    /**
     * inventoryRunnable compares the time since statenvtick with stoptimems. The check runs only
     * after a poll that did not take an early return.
     */
    public boolean isstoptime;//定时停止盘点
    public long stoptimems;
    public boolean haveinit;//初始化

    /**
     * When set, TagsBufferResh appends embedded data (or bank1 when nxpu8 is 2) to the dedupe key,
     * so the same EPC with different data gets its own row.
     */
    public boolean isUniByEmd ;
    /**
     * When set, the antenna ID is appended to the dedupe key, so one EPC seen on two antennas
     * gives two rows.
     */
    public boolean isUniByAnt ;
    /**
     * Makes the next mode 1 scan add the read and exception listeners. connect and destoryPage set
     * it and scan clears it after adding them, so the listeners are added once per connection.
     */
    public boolean needlisen=false;

    /**
     * 0 is the plain mode. 1, 2 and 3 make reconnect install a fixed filter and send the NXP
     * inventory command, and make TagsBufferResh split the hex EPC string into an EPC and a
     * trailing bank value.
     */
    public int nxpu8 = 0;//NXP_U8_InventoryMode

    /**
     * Start time in milliseconds, set by scan after the reading has started.
     */
    public long statenvtick;
    /**
     * Replaced only when GetHardwareDetails succeeds in ConnectHandleUI; otherwise it keeps its
     * earlier value.
     */
    public Reader.HardwareDetails myhd;

    /**
     * Reused on every StartReadTags call. Fields that call does not set keep their earlier values.
     */
    BackReadOption m_BROption = new BackReadOption();
    /**
     * isSupportRfid returns the index of the first entry matching the device model, so the order
     * of the entries decides the result.
     */
    String[] pdatypev = { "无", "CW", "trinea", "alps-konka77_cu_ics", "alps-kt45", "hd508","IDAT","JIEB","ekemp","alps-konka77_cu_ics_test","senter-st308w","senter-st907","alps-g86","HANDH_12","armor","CZ8800","XISI","XIBA","senter-907","alps-kt45Q","Urovo_SQ31","Urovo_SQ31Q","K06SS_A","HANDH_13","senter-907-T8939","senter-908","senter-907v2","IDAT-95w4g","mt6737","PAX","ST917","ST917_V2","ZoomSmart","SD60RT","C72","SD55"};

    /**
     * A no-argument Handler binds to the Looper of the thread that creates it. inventoryRunnable
     * runs there and reposts itself on the same handler.
     */
    Handler handler = new Handler();
    /**
     * initRfid replaces this receiver with a new one before registering it. destoryPage
     * unregisters whichever receiver is current.
     */
    MyBroadcastReceiver mBroadcastReceiver = new MyBroadcastReceiver();

    /**
     * One row per distinct key in TagsMap, holding the display strings. TagsBufferResh updates the
     * rows in place.
     */
    List<Map<String, String>> ListMs = new ArrayList<Map<String, String>>();//显示数据管理list

    /**
     * Message 2 comes from the read exception listener. The detailed error is fetched into a local
     * ErrInfo only, and JS gets type 2.
     */
    public Handler readExceptionHandler = new Handler()
    {
        @Override
        public void handleMessage (Message msg)
        {
            // The exception listener posts from the reader's thread. This Handler moves the report
            // onto its own Looper thread before calling JS, and the error text packed into the
            // message Bundle is not read here.
            if(msg.what==2)
            {
                ErrInfo mErrInfo=new ErrInfo();
                Mreader.GetLastDetailError(mErrInfo);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", 2);
                jsCallback.invokeAndKeepAlive(jsonObject);
            }
        }
    };

    /**
     * One poll pass. Each pass that should continue reposts itself after Rparams.sleep, so the
     * loop runs on the handler's thread until it returns without reposting or removeCallbacks
     * drops it.
     */
    private Runnable inventoryRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            JSONObject jsonObject;
            // One-element array that the reader fills with the number of tags found.
            int[] Tagcnt = { 0 };
            Reader.READER_ERR er;
            synchronized (this)
            {
                // In quick mode the reader is already reading asynchronously, started by scan, and
                // this call only counts the buffered tags. Otherwise a blocking inventory runs
                // over Rparams.uants for Rparams.readtime.
                if (isquicklymode)
                    er = Mreader.AsyncGetTagCount(Tagcnt);
                else
                    er = Mreader.TagInventory_Raw(Rparams.uants, Rparams.uants.length, (short) Rparams.readtime, Tagcnt);
                if (er == Reader.READER_ERR.MT_OK_ERR)
                {
                    // A pass that finds no tags falls through to the timeout check and reposts.
                    if (Tagcnt[0] > 0)
                    {
                        String tmpstr;
                        String[] EPCList = new String[Tagcnt[0]];
                        // Fetches the tags one at a time. The first non-OK result ends the loop,
                        // and tags already merged stay recorded.
                        for (int loop = 0; loop < Tagcnt[0]; loop++)
                        {
                            Reader.TAGINFO tfs = Mreader.new TAGINFO();
                            if (isquicklymode)
                                er = Mreader.AsyncGetNextTag(tfs);
                            else
                                er = Mreader.GetNextTag(tfs);
                            // The reset alarm flags a reconnect and reports type 2. Because the
                            // result is not OK, the loop then breaks and polling goes on.
                            if ( er == Reader.READER_ERR.MT_HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET )
                            {
                                needreconnect = true;
                                jsonObject = new JSONObject();
                                jsonObject.put("type", 2);
                                jsCallback.invokeAndKeepAlive(jsonObject);
                            }
                            if (er == Reader.READER_ERR.MT_OK_ERR)
                            {
                                // The hex EPC string is what TagsBufferResh splits and uses as its
                                // key.
                                tmpstr = Reader.bytes_Hexstr(tfs.EpcId);
                                EPCList[loop] = tmpstr;
                                TagsBufferResh(tmpstr, tfs);
                            } else
                            {
                                break;
                            }
                        }
                    }
                }
                else if (isquicklymode && er != Reader.READER_ERR.MT_OK_ERR && er != Reader.READER_ERR.MT_CMD_FAILED_ERR)
                {
                    jsonObject = new JSONObject();
                    jsonObject.put("type", 2);
                    jsCallback.invokeAndKeepAlive(jsonObject);
                    // Drops any queued copy of the runnable. StopHandleUI then tells JS the scan
                    // has ended.
                    handler.removeCallbacks(inventoryRunnable);
                    StopHandleUI();
                    return;
                } else if (er == Reader.READER_ERR.MT_HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET)
                {
                    needreconnect = true;
                    jsonObject = new JSONObject();
                    jsonObject.put("type", 2);
                    jsCallback.invokeAndKeepAlive(jsonObject);
                    return;
                } else
                {
                    // Retries after the usual delay and skips the timeout check for this pass.
                    handler.postDelayed(this, Rparams.sleep);
                    return;
                }
            }

            long isstoping = System.currentTimeMillis();
            // Example: statenvtick 1000 and now 6500 give goneed 5500. With stoptimems 5000 the
            // scan ends, and with 6000 it reposts.
            long goneed = isstoping - statenvtick;

            if (isstoptime && goneed > stoptimems) {
                jsonObject = new JSONObject();
                jsonObject.put("type", 2);
                // The timeout is reported to JS only as type 2; no StopHandle 1 report follows.
                jsCallback.invokeAndKeepAlive(jsonObject);
                // Not reposting ends the loop; removeCallbacks also drops any other queued copy.
                // Quick mode also stops the reader's async reading, so the next scan can start it.
                handler.removeCallbacks(inventoryRunnable);
                if (isquicklymode)
                    Mreader.AsyncStopReading();
            } else
                handler.postDelayed(this, Rparams.sleep);
        }
    };

    /**
     * Reports a one-shot result to the callback passed in, not the stored one. An entry matches
     * when either string contains the other; the search stops at the first match, and -1 means no
     * entry matched.
     */
    public void isSupportRfid(JSCallback jsCallback) {
        String type = android.os.Build.MODEL;
        int mType = -1;
        for (int i = 0; i < pdatypev.length; i++) {
            if (pdatypev[i].contains(type) || type.contains((pdatypev[i]))) {
                mType = i;
                break;
            }
        }

        JSONObject result = new JSONObject();
        result.put("deviceType", mType);
        jsCallback.invoke(result);
    }

    /**
     * mType must be a value RfidPower.PDATYPE.valueOf accepts. Connecting happens on a new thread,
     * and Rparams stays null until ConnectHandleUI has run. RfidModule.scan refuses a scan until
     * haveinit is set, after it.
     */
    public void initRfid(Activity activity, int mType) {
        // Starts with an empty map. ListMs is not cleared here.
        TagsMap = new LinkedHashMap<String, Reader.TAGINFO>();
        // A new receiver is created and registered on this activity. destoryPage must be given the
        // same activity, or unregistering fails.
        mBroadcastReceiver = new MyBroadcastReceiver();
        // 启动广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION);
        // Android 13 added the export flag for runtime receivers. Registering as not exported
        // limits delivery to this app's own broadcasts, which the read listener also targets with
        // setPackage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mBroadcastReceiver, filter);
        }
        spf = new SPconfig(activity.getApplication());
        Mreader = new Reader();
        RfidPower.PDATYPE pda_type = RfidPower.PDATYPE.valueOf(mType);
        Rpower = new RfidPower(pda_type);
        // connect runs on this new thread, so the caller is not held while the reader powers up
        // and initializes. All reports from connect come from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }).start();
    }

    /**
     * Mode 0 polls through inventoryRunnable. Mode 1 lets the reader read in the background
     * and forwards tags through broadcasts to MyBroadcastReceiver.
     */
    public void scan(Activity activity) {
        try {
            boolean isconned = true;
            // A reset alarm seen during polling is handled here before the next start.
            if (needreconnect) {
                isconned = reconnect(activity);
                if (!isconned )
                {
                    Toast.makeText(activity, Constr_sub1recfailed, Toast.LENGTH_SHORT).show();
                }
            }
            // A failed reconnect returns after the toast only; JS gets no report.
            if ( !isconned )
                return;

            if (ThreadMODE == 0) {
                // Quick mode starts the reader's own background reading first, and
                // inventoryRunnable then drains its buffer. If the start fails, nothing is posted.
                if (isquicklymode) {
                    if (Mreader.AsyncStartReading(Rparams.uants, Rparams.uants.length, Rparams.option) != Reader.READER_ERR.MT_OK_ERR) {
                        Toast.makeText(activity, Constr_nostopreadfailed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Removing before posting keeps a second scan from running two polling loops at
                // once.
                handler.removeCallbacks(inventoryRunnable);
                handler.postDelayed(inventoryRunnable, 0);
            } else if (ThreadMODE == 1) {
                // Listeners are added only once per connection, so a second mode 1 scan reuses the
                // ones added earlier.
                if (needlisen) {
                    Mreader.addReadListener(new ReadListener() {
                        @Override
                        public void tagRead(Reader r, Reader.TAGINFO[] t)
                        {
                            // One intent is reused for every tag in the batch. Its extras are
                            // overwritten and it is sent once per tag, and setPackage keeps
                            // delivery inside this app.
                            Intent intent = new Intent();
                            intent.setAction(BROADCAST_ACTION);
                            intent.setPackage(activity.getPackageName());
                            for (int p=0; p<t.length; p++)
                            {
                                // These keys and value types must match the getExtra calls in
                                // MyBroadcastReceiver, or the receiver falls back to its defaults.
                                intent.putExtra("ANT", t[p].AntennaID);
                                intent.putExtra("CRC", t[p].CRC);
                                intent.putExtra("EMD", t[p].EmbededData);
                                intent.putExtra("EML", t[p].EmbededDatalen);
                                intent.putExtra("EPC", t[p].EpcId);
                                intent.putExtra("EPL", t[p].Epclen);
                                intent.putExtra("FRQ", t[p].Frequency);
                                intent.putExtra("PC", t[p].PC);
                                intent.putExtra("PHA", t[p].Phase);
                                intent.putExtra("RDC", t[p].ReadCnt);
                                intent.putExtra("RES", t[p].Res);
                                intent.putExtra("RSI", t[p].RSSI);
                                intent.putExtra("TSP", t[p].TimeStamp);
                                activity.sendBroadcast(intent);
                            }
                        }
                    });
                    Mreader.addReadExceptionListener(new ReadExceptionListener() {
                        @Override
                        public void tagReadException(Reader r, Reader.READER_ERR er)
                        {
                            // Reader exceptions are handed to readExceptionHandler as message 2.
                            Message msg=new Message();
                            msg.what=2;
                            Bundle b=new Bundle();
                            b.putString("Msg_error_2",er.toString());
                            msg.setData(b);
                            readExceptionHandler.sendMessage(msg);
                        }
                    });

                    needlisen = false;
                }

                // Starts the reader's background reading with the options built in StartReadTags.
                // Tags then arrive through the read listener added above.
                if ( StartReadTags() != Reader.READER_ERR.MT_OK_ERR )
                {
                    Toast.makeText(activity, Constr_nostopreadfailed, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The timeout is measured from here. Only the mode 0 loop checks it.
            statenvtick = System.currentTimeMillis();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 1);
            jsonObject.put("StopHandle", 2 );
            jsCallback.invokeAndKeepAlive(jsonObject);
        } catch (Exception e) {
            Toast.makeText(activity, Constr_nostopreadfailed+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void stopScan(Activity activity) {
        // If stopping the reader fails, the method returns before removing the runnable, so
        // polling goes on and JS gets no stop report.
        if (ThreadMODE == 0) {
            if (isquicklymode) {
                // 关闭盘点
                Log.d("MYINFO", "stop---");
                if (Mreader.AsyncStopReading() != Reader.READER_ERR.MT_OK_ERR) {
                    Toast.makeText(activity, Constr_nostopspreadfailed, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            handler.removeCallbacks(inventoryRunnable);
        } else if (ThreadMODE == 1) {
            // Mode 1 stops the reader's background reading. The listeners stay attached for the
            // next scan.
            if (Mreader.StopReading() != Reader.READER_ERR.MT_OK_ERR) {
                Toast.makeText(activity, Constr_nostopspreadfailed, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Tells JS the scan has stopped (type 1, StopHandle 1).
        StopHandleUI();
    }

    /**
     * Ends the mode 0 polling, clears all results and closes the reader. Setting needlisen makes
     * the next mode 1 scan add listeners again.
     */
    public void destoryPage(Activity activity) {
        handler.removeCallbacks(inventoryRunnable);
        ListMs.clear();
        TagsMap.clear();
        TagsMap = new LinkedHashMap<String, Reader.TAGINFO>();
        // Throws IllegalArgumentException if this receiver is not registered on this activity.
        activity.unregisterReceiver(mBroadcastReceiver);
        if (Mreader != null) {
            // haveinit is cleared so no scan starts before a new initRfid and connect have
            // finished.
            Mreader.CloseReader();
            needlisen = true;
            haveinit = false;
        }
        if (Rpower != null) {
            Rpower.PowerDown();
        }
    }

    /**
     * Runs off the main thread. It calls back type 2 when power-up or init fails. Its GEN2-only
     * protocol setting is replaced by ConnectHandleUI.
     */
    public void connect() {
        // If power-up fails, JS gets type 2 and nothing else is set.
        boolean isconned = Rpower.PowerUp();
        if (!isconned) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 2);
            jsCallback.invokeAndKeepAlive(jsonObject);
            return;
        }

        // The second argument takes the value that reconnect later passes as antportc.
        if (Mreader.InitReader_Notype(Rpower.GetDevPath(), 1) == Reader.READER_ERR.MT_OK_ERR)
        {
            needlisen = true;
            needreconnect = false;
            Reader.Inv_Potls_ST ipl = Mreader.new Inv_Potls_ST();
            ipl.potlcnt = 1;
            ipl.potls = new Reader.Inv_Potl[ipl.potlcnt];
            for (int w=0; w<ipl.potlcnt; w++)
            {
                Reader.Inv_Potl ip = Mreader.new Inv_Potl();
                ip.weight = 30;
                ip.potl = Reader.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2;
                ipl.potls[w] = ip;
            }
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_INVPOTL, ipl);

            // Reads the available antenna ports into flags, but antportc is set to 1 next
            // regardless of the result.
            int[] flags = new int[1];
            Mreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_READER_AVAILABLE_ANTPORTS, flags);
            // With one port, ConnectHandleUI sets power only for antenna 1, from rpow[0] and
            // wpow[0].
            antportc = 1;
            ConnectHandleUI();
            // Saved for reconnect, which initializes the reader on this path again.
            Address = Rpower.GetDevPath();
            haveinit=true;
            // Only now, with Rparams loaded and applied, may JS start a scan.
            JSONObject jsonObject = new JSONObject();
            // Success is reported under the key "ok" rather than "type".
            jsonObject.put("ok", "连接成功");
            jsCallback.invokeAndKeepAlive(jsonObject);
        } else {
            // A failed init reports type 2 and leaves needreconnect and haveinit as they were.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 2);
            jsCallback.invokeAndKeepAlive(jsonObject);
        }
    }

    /**
     * Loads the stored parameters and applies each one to the reader in turn. Most ParamSet
     * results are ignored. An exception is only logged, and every setting after it is left
     * unapplied, while connect still goes on to set haveinit.
     */
    private void ConnectHandleUI() {
        try {
            Rparams = spf.ReadReaderParams();
            // The default is added to Rparams itself, so reconnect sees a non-empty list too.
            if (Rparams.invpro.size() < 1)
                Rparams.invpro.add("GEN2");

            List<Reader.SL_TagProtocol> protocols = new ArrayList<Reader.SL_TagProtocol>();
            // Names other than the four listed are skipped and duplicates are kept. For example,
            // ["GEN2","6B","XYZ"] gives two protocols.
            for (int pi = 0; pi < Rparams.invpro.size(); pi++) {
                if (Rparams.invpro.get(pi).equals("GEN2"))
                    protocols.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2);
                else if (Rparams.invpro.get(pi).equals("6B"))
                    protocols.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_ISO180006B);
                else if (Rparams.invpro.get(pi).equals("IPX64"))
                    protocols.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_IPX64);
                else if (Rparams.invpro.get(pi).equals("IPX256"))
                    protocols.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_IPX256);
            }

            Reader.Inv_Potls_ST ipl = Mreader.new Inv_Potls_ST();
            ipl.potlcnt = protocols.size();
            ipl.potls = new Reader.Inv_Potl[ipl.potlcnt];
            Object[] probj = protocols.toArray();
            // Converts the Object[] from toArray into the typed array the loop needs.
            Reader.SL_TagProtocol[] gpros = Arrays.copyOf(probj, probj.length, Reader.SL_TagProtocol[].class);
            for (int w = 0; w < ipl.potlcnt; w++) {
                Reader.Inv_Potl ip = Mreader.new Inv_Potl();
                ip.weight = 30;
                ip.potl = gpros[w];
                ipl.potls[w] = ip;
            }
            Reader.READER_ERR ret = Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_INVPOTL, ipl);
            Log.d("MYINFO", "Connected set pro:" + ret.toString());

            int[] ck = new int[1];
            ck[0] = Rparams.checkant;
            ret = Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT, ck);
            Log.d("MYINFO", "Connected set checkant:" + ret.toString());

            Reader.AntPowerConf apc = Mreader.new AntPowerConf();
            // Antenna IDs start at 1 while the power arrays start at 0: aps 0 sets antenna 1 from
            // rpow[0] and wpow[0].
            apc.antcnt = antportc;
            for (int aps = 0; aps < apc.antcnt; aps++) {
                Reader.AntPower ap1 = Mreader.new AntPower();
                ap1.antid = (byte) (aps + 1);
                ap1.readPower = (short) (Rparams.rpow[aps]);
                ap1.writePower = (short) (Rparams.wpow[aps]);
                apc.Powers[aps] = ap1;
            }
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, apc);

            // Codes 0, 1, 3 and 4 select a region. Code 2, and any code outside 0 to 4, leave
            // RG_NONE, so no region is sent and the reader keeps its current one.
            Reader.Region_Conf regon = Reader.Region_Conf.RG_NONE;
            switch (Rparams.region) {
                case 0:
                    regon = Reader.Region_Conf.RG_PRC;
                    break;
                case 1:
                    regon = Reader.Region_Conf.RG_NA;
                    break;
                case 2:
                    regon = Reader.Region_Conf.RG_NONE;
                    break;
                case 3:
                    regon = Reader.Region_Conf.RG_KR;
                    break;
                case 4:
                    regon = Reader.Region_Conf.RG_EU;
                    break;
            }
            if (regon != Reader.Region_Conf.RG_NONE)
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION, regon);

            // A hop table is sent only when frelen is positive; it uses frecys with frelen as its
            // length.
            if (Rparams.frelen > 0) {
                Reader.HoptableData_ST hopst = Mreader.new HoptableData_ST();
                hopst.lenhtb = Rparams.frelen;
                hopst.htb = Rparams.frecys;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, hopst);
            }

            //设置gen2参数
            int[] gp = new int[1];
            // Gen2 session, Q, write mode, maximum EPC length and target are each sent as a
            // one-element int array.
            gp[0] = Rparams.session;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, gp);
            gp = new int[1];
            gp[0] = Rparams.qv;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_Q, gp);
            gp = new int[1];
            gp[0] = Rparams.wmode;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE, gp);
            gp = new int[1];
            gp[0] = Rparams.maxlen;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN, gp);
            gp = new int[1];
            gp[0] = Rparams.target;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET, gp);

            if (Rparams.filenable == 1) {
                Reader.TagFilter_ST tfst = Mreader.new TagFilter_ST();
                tfst.bank = Rparams.filbank;
                // fildata is a hex string. Example: "ABC" has length 3, which rounds up to 4, so
                // fdata gets 2 bytes and flen is 12 bits.
                int tmpall = Rparams.fildata.length() % 2 != 0 ? Rparams.fildata.length() + 1 : Rparams.fildata.length();//逢单加一
                tfst.fdata = new byte[tmpall / 2];
                Mreader.Str2Hex(Rparams.fildata, Rparams.fildata.length(), tfst.fdata);
                tfst.flen = Rparams.fildata.length() * 4;
                tfst.startaddr = Rparams.filadr;
                tfst.isInvert = Rparams.filisinver;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, tfst);
            }
            // Embedded data read with each tag: bank, start address and byte count, with no access
            // password.
            if (Rparams.emdenable == 1) {
                Reader.EmbededData_ST embst = Mreader.new EmbededData_ST();
                embst.accesspwd = null;
                embst.bank = Rparams.emdbank;
                embst.startaddr = Rparams.emdadr;
                embst.bytecnt = Rparams.emdbytec;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, embst);
            }

            gp = new int[1];
            // Options sent to the reader: dedupe by embedded data, keep the highest RSSI, and the
            // search mode.
            gp[0] = Rparams.adataq;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA, gp);
            gp = new int[1];
            gp[0] = Rparams.rhssi;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI, gp);
            gp = new int[1];
            gp[0] = Rparams.invw;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE, gp);

            // Hardware details are kept only when the query succeeds.
            Reader.HardwareDetails hd = Mreader .new HardwareDetails();
            Reader.READER_ERR err = Mreader.GetHardwareDetails(hd);
            if (err == Reader.READER_ERR.MT_OK_ERR) {
                myhd = hd;
            }
        } catch (Exception e) {
            Log.d("MYINFO", e.getMessage() + e.toString() + e.getStackTrace());
        }
    }

    /**
     * Powers up and initializes the reader again on the saved Address and antportc, then applies
     * the in-memory Rparams without reading spf again. It returns true once init succeeds, even if
     * a later setting throws. It does not change needlisen or myhd.
     */
    private boolean reconnect(Activity activity) {
        Log.d("MYINFO", "reconenct");
        boolean ret = Rpower.PowerUp();
        if (!ret) {
            return ret;
        }
        // ret is always true at this point, so the toast shows the power-up text followed by
        // "true".
        Toast.makeText(activity, Constr_mainpu + ret, Toast.LENGTH_SHORT).show();
        Reader.READER_ERR er = Mreader.InitReader_Notype(Address, antportc);

        if (er == Reader.READER_ERR.MT_OK_ERR) {
            needreconnect = false;
            try {
                // Repeats ConnectHandleUI's settings from here on, except that the filter and
                // embedded data depend on nxpu8.
                if (Rparams.invpro.size() < 1)
                    Rparams.invpro.add("GEN2");

                List<Reader.SL_TagProtocol> protocols = new ArrayList<Reader.SL_TagProtocol>();
                for (int pi = 0; pi < Rparams.invpro.size(); pi++) {
                    if (Rparams.invpro.get(pi).equals("GEN2"))
                        protocols.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2);
                    else if (Rparams.invpro.get(pi).equals("6B"))
                        protocols.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_ISO180006B);
                    else if (Rparams.invpro.get(pi).equals("IPX64"))
                        protocols.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_IPX64);
                    else if (Rparams.invpro.get(pi).equals("IPX256"))
                        protocols.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_IPX256);
                }

                Reader.Inv_Potls_ST ipl = Mreader.new Inv_Potls_ST();
                ipl.potlcnt = protocols.size();
                ipl.potls = new Reader.Inv_Potl[ipl.potlcnt];
                Object[] probj = protocols.toArray();
                Reader.SL_TagProtocol[] gpros = Arrays.copyOf(probj, probj.length, Reader.SL_TagProtocol[].class);
                for (int w = 0; w < ipl.potlcnt; w++) {
                    Reader.Inv_Potl ip = Mreader.new Inv_Potl();
                    ip.weight = 30;
                    ip.potl = gpros[w];
                    ipl.potls[w] = ip;
                }
                Reader.READER_ERR ret2 = Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_INVPOTL, ipl);
                Log.d("MYINFO", "Connected set pro:" + ret2.toString());

                int[] ck = new int[1];
                ck[0] = Rparams.checkant;
                ret2 = Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT, ck);
                Log.d("MYINFO", "Connected set checkant:" + ret2.toString());

                Reader.AntPowerConf apc = Mreader.new AntPowerConf();
                apc.antcnt = antportc;
                for (int aps = 0; aps < apc.antcnt; aps++) {
                    Reader.AntPower ap1 = Mreader.new AntPower();
                    ap1.antid = (byte) (aps + 1);
                    ap1.readPower = (short) (Rparams.rpow[aps]);
                    ap1.writePower = (short) (Rparams.wpow[aps]);
                    apc.Powers[aps] = ap1;
                }
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, apc);

                Reader.Region_Conf regon = Reader.Region_Conf.RG_NONE;
                switch (Rparams.region) {
                    case 0:
                        regon = Reader.Region_Conf.RG_PRC;
                        break;
                    case 1:
                        regon = Reader.Region_Conf.RG_NA;
                        break;
                    case 2:
                        regon = Reader.Region_Conf.RG_NONE;
                        break;
                    case 3:
                        regon = Reader.Region_Conf.RG_KR;
                        break;
                    case 4:
                        regon = Reader.Region_Conf.RG_EU;
                        break;
                }
                if (regon != Reader.Region_Conf.RG_NONE)
                    Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION, regon);

                if (Rparams.frelen > 0) {
                    Reader.HoptableData_ST hopst = Mreader.new HoptableData_ST();
                    hopst.lenhtb = Rparams.frelen;
                    hopst.htb = Rparams.frecys;
                    Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, hopst);
                }

                //设置gen2参数
                int[] gp = new int[1];
                gp[0] = Rparams.session;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, gp);
                gp = new int[1];
                gp[0] = Rparams.qv;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_Q, gp);
                gp = new int[1];
                gp[0] = Rparams.wmode;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE, gp);
                gp = new int[1];
                gp[0] = Rparams.maxlen;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN, gp);
                gp = new int[1];
                gp[0] = Rparams.target;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET, gp);

                gp = new int[1];
                gp[0] = Rparams.adataq;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA, gp);
                gp = new int[1];
                gp[0] = Rparams.rhssi;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI, gp);
                gp = new int[1];
                gp[0] = Rparams.invw;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE, gp);

                // Mode[0] stays 0 for nxpu8 0 and for any value outside 1 to 3.
                Reader.NXP_U8_InventoryModePara nip = Mreader.new NXP_U8_InventoryModePara();
                nip.Mode[0] = 0;
                // nxpu8 0 applies the user's own filter and embedded data settings, as
                // ConnectHandleUI does.
                if (nxpu8 == 0) {
                    if (Rparams.filenable == 1) {
                        Reader.TagFilter_ST tfst = Mreader.new TagFilter_ST();
                        tfst.bank = Rparams.filbank;
                        int tmpall = Rparams.fildata.length() % 2 != 0 ? Rparams.fildata.length() + 1 : Rparams.fildata.length();//逢单加一
                        tfst.fdata = new byte[tmpall / 2];
                        Mreader.Str2Hex(Rparams.fildata, Rparams.fildata.length(), tfst.fdata);
                        tfst.flen = Rparams.fildata.length() * 4;
                        tfst.startaddr = Rparams.filadr;
                        tfst.isInvert = Rparams.filisinver;
                        Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, tfst);
                    }
                    if (Rparams.emdenable == 1) {
                        Reader.EmbededData_ST embst = Mreader.new EmbededData_ST();
                        embst.accesspwd = null;
                        embst.bank = Rparams.emdbank;
                        embst.startaddr = Rparams.emdadr;
                        embst.bytecnt = Rparams.emdbytec;
                        Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, embst);
                    }
                } else if (nxpu8 == 1) {
                    Reader.TagFilter_ST tfst = Mreader.new TagFilter_ST();
                    byte[] fda = new byte[1];
                    fda[0] = (byte) 0x80;
                    tfst.fdata = fda;
                    tfst.bank = 1;
                    tfst.flen = 1;
                    tfst.startaddr = 0x204;
                    tfst.isInvert = 0;
                    Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, tfst);

                    Reader.EmbededData_ST emds = Mreader.new EmbededData_ST();
                    emds.accesspwd = null;
                    emds.bank = 2;
                    emds.startaddr = 0;
                    emds.bytecnt = 12;
                    Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, emds);
                    nip.Mode[0] = 1;

                    nxpu8 = 1;
                } else if (nxpu8 == 2) {
                    Reader.TagFilter_ST tfst = Mreader.new TagFilter_ST();
                    byte[] fda = new byte[1];
                    fda[0] = (byte) 0x80;
                    tfst.fdata = fda;
                    tfst.bank = 1;
                    tfst.flen = 1;
                    tfst.startaddr = 0x203;
                    tfst.isInvert = 0;
                    Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, tfst);

                    nip.Mode[0] = 1;

                    nxpu8 = 2;
                } else if (nxpu8 == 3) {
                    Reader.TagFilter_ST tfst = Mreader.new TagFilter_ST();
                    byte[] fda = new byte[1];
                    fda[0] = (byte) 0x80;
                    tfst.fdata = fda;
                    tfst.bank = 1;
                    tfst.flen = 1;
                    tfst.startaddr = 0x204;
                    tfst.isInvert = 0;
                    Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, tfst);

                    nip.Mode[0] = 1;

                    nxpu8 = 3;
                }
                // The NXP inventory mode command is sent for every nxpu8 value, with Mode 0 or 1
                // as chosen above.
                Mreader.CustomCmd(0, Reader.CustomCmdType.NXP_U8_InventoryMode, nip, null);
            } catch (Exception e) {
                Log.d("MYINFO", e.getMessage() + e.toString() + e.getStackTrace());
            }

            return true;
        } else {
           return false;
        }

    }

    /**
     * Sends the scan-ended report. stopScan and the quick-mode error path in inventoryRunnable
     * call it.
     */
    private void StopHandleUI() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", 1);
        jsonObject.put("StopHandle", 1 );
        jsCallback.invokeAndKeepAlive(jsonObject);
    }

    /**
     * Merges one read into TagsMap and ListMs. tmpstr is the hex EPC; for nxpu8 1 to 3 a suffix is
     * split off it. The dedupe key is built from the EPC plus optional data and antenna. A new key
     * adds a row and reports type 3; a known key updates its matching row.
     */
    private void TagsBufferResh(String tmpstr, Reader.TAGINFO tfs) {
        String tagepc = "", bank1 = "", bank2 = "", reserved = "";
        String epctemp = tmpstr;
        if (nxpu8 == 1) {
            // Modes 1 and 3 split off the last 4 hex chars into bank2. Mode 2 splits off the last
            // 24. Example for mode 2: a 48-char string gives a 24-char EPC and a 24-char bank1.
            tagepc = tmpstr.substring(0, tmpstr.length() - 4);
            bank2 = tmpstr.substring(tmpstr.length() - 4);
            epctemp = tmpstr.substring(0, tmpstr.length() - 4);
        } else if (nxpu8 == 2) {
            tagepc = tmpstr.substring(0, tmpstr.length() - 24);
            bank1 = tmpstr.substring(tmpstr.length() - 24);//TID
            epctemp = tmpstr.substring(0, tmpstr.length() - 24);
        } else if (nxpu8 == 3) {
            tagepc = tmpstr.substring(0, tmpstr.length() - 4);
            bank2 = tmpstr.substring(tmpstr.length() - 4);
            epctemp = tmpstr.substring(0, tmpstr.length() - 4);
        } else {
            tagepc = tmpstr;
        }

        // 显示用的EPC补齐到24位，tagepc作为去重键
        if (epctemp.length() < 24)
            epctemp = String.format("%-24s", epctemp);
        String tm = "";
        if (tfs.EmbededDatalen > 0) {

            // Two hex chars per byte of embedded data. In mode 1 this hex string is also the bank1
            // value.
            char[] emdchar = new char[tfs.EmbededDatalen * 2];
            Mreader.Hex2Str(tfs.EmbededData, tfs.EmbededDatalen, emdchar);
            tm = String.valueOf(emdchar);
            if (nxpu8 == 1) bank1 = tm;
        }
        if (nxpu8 != 0) {
            // Reserved hex is taken from the first 2 bytes of Res, giving 4 chars.
            // MyBroadcastReceiver drops reads whose Res is shorter.
            char[] emdchar = new char[4];//this 4 is res
            Mreader.Hex2Str(tfs.Res, 2, emdchar);
            reserved = String.valueOf(emdchar);
        }

        // For modes other than 2, a read with no embedded data returns here, with no row and no
        // callback. Example: EPC "E200" with data "1234" gives the key "E2001234"; with isUniByAnt
        // and antenna 2 it becomes "E20012342".
        if (isUniByEmd) {
            if (nxpu8 == 2) {
                tagepc += bank1;
            } else {
                if (tm.isEmpty()) return;

                if (nxpu8 != 2) tagepc += tm;
            }
        }
        if (isUniByAnt)
            tagepc += String.valueOf(tfs.AntennaID);

        // A known key updates the first row whose displayed EPC matches and whose stored data and
        // antenna agree. If no row matches, neither the row nor the stored TAGINFO changes.
        if (TagsMap.containsKey(tagepc)) {
            Reader.TAGINFO ut = TagsMap.get(tagepc);
            for (int ncur = 0; ncur < ListMs.size(); ncur++) {
                Map<String, String> map = ListMs.get(ncur);

                boolean isgot = false;
                if (map.get(Coname[1]).equals(epctemp)) {
                    // A row matches when its displayed EPC equals epctemp, its embedded data or
                    // bank1 agrees when isUniByEmd is on, and its antenna (column 3) agrees when
                    // isUniByAnt is on.
                    isgot = !isUniByEmd || (
                            nxpu8 == 0 ?
                                    (map.get(Coname[11]) == null || map.get(Coname[11]).isEmpty() || tm.equals(map.get(Coname[11]))) :
                                    (map.get(Coname[7]) == null || map.get(Coname[7]).isEmpty() || bank1.equals(map.get(Coname[7])))
                    );
                    if (isUniByAnt && !String.valueOf(tfs.AntennaID).equals(map.get(Coname[3])))
                        isgot = false;
                } else isgot = false;

                if (isgot) {
                    // Counts add up and RSSI and frequency take the latest read. Example: stored
                    // count 3 plus a new read of 2 gives 5, which is written to column 2.
                    ut.ReadCnt += tfs.ReadCnt;
                    ut.RSSI = tfs.RSSI;
                    ut.Frequency = tfs.Frequency;
                    map.put(Coname[2], String.valueOf(ut.ReadCnt));
                    map.put(Coname[3], String.valueOf(tfs.AntennaID));
                    map.put(Coname[5], String.valueOf(ut.RSSI));
                    map.put(Coname[6], String.valueOf(ut.Frequency));
                    map.put(Coname[7], bank1);
                    map.put(Coname[9], reserved);
                    map.put(Coname[10], String.valueOf(tfs.TimeStamp));
                    // In mode 0 the data column is overwritten only with non-empty data, so an
                    // earlier value is kept.
                    if (nxpu8 == 0) {
                        if (!tm.isEmpty())
                            map.put(Coname[11], tm);
                    }
                    break;
                }
            }
        } else {
            // The TAGINFO object itself is stored and later updated through ut. The row number is
            // the map's size after the insert, so the first tag gets 1, and column 4 stays empty.
            TagsMap.put(tagepc, tfs);
            Map<String, String> add_temp = new HashMap<String, String>();
            add_temp.put(Coname[0], String.valueOf(TagsMap.size()));
            add_temp.put(Coname[1], epctemp);
            add_temp.put(Coname[2], String.valueOf(tfs.ReadCnt));
            add_temp.put(Coname[3], String.valueOf(tfs.AntennaID));
            add_temp.put(Coname[4], "");
            add_temp.put(Coname[5], String.valueOf(tfs.RSSI));
            add_temp.put(Coname[6], String.valueOf(tfs.Frequency));
            add_temp.put(Coname[7], bank1);
            add_temp.put(Coname[8], bank2);
            add_temp.put(Coname[9], reserved);
            add_temp.put(Coname[10], String.valueOf(tfs.TimeStamp));

            if (nxpu8 == 0) add_temp.put(Coname[11], tm);

            ListMs.add(add_temp);

            //每发现一个新标签回调一次
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 3);
            jsonObject.put("epcstr", epctemp);
            jsCallback.invokeAndKeepAlive(jsonObject);
        }
    }

    /**
     * 大容量盘存标记
     */
    Reader.READER_ERR StartReadTags() {
        if (isquicklymode)
            m_BROption.IsFastRead = true;
        else
            m_BROption.IsFastRead = false;

        // Duration is readtime times the antenna count, cast to short. Example: readtime 50 with 2
        // antennas gives 100, and the interval between reads is Rparams.sleep.
        m_BROption.ReadDuration = (short) (Rparams.readtime * Rparams.uants.length);
        m_BROption.ReadInterval = Rparams.sleep;

        // Fast reading asks the reader for the antenna ID only and turns every other metadata flag
        // off.
        if (m_BROption.IsFastRead) {
            m_BROption.FastReadDutyRation = 0;
            m_BROption.TMFlags.IsAntennaID = true;
            m_BROption.TMFlags.IsReadCnt = false;
            m_BROption.TMFlags.IsRSSI = false;
            m_BROption.TMFlags.IsTimestamp = false;
            m_BROption.TMFlags.IsFrequency = false;
            m_BROption.TMFlags.IsEmdData = false;
            m_BROption.TMFlags.IsRFU = false;
        }
        return Mreader.StartReading(Rparams.uants, Rparams.uants.length, m_BROption);
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread. It rebuilds a TAGINFO
     * from the extras sent by the mode 1 read listener, drops reads whose arrays cannot support
     * what TagsBufferResh needs, and merges the rest.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        public final static String TAG = "MyBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Reader.TAGINFO tfs = Mreader.new TAGINFO();
            // Missing extras fall back to defaults: antenna 1, zero for the numbers, and null for
            // the arrays.
            tfs.AntennaID = intent.getByteExtra("ANT", (byte) 1);
            tfs.CRC = intent.getByteArrayExtra("CRC");
            tfs.EmbededData = intent.getByteArrayExtra("EMD");
            tfs.EmbededDatalen = intent.getShortExtra("EML", (short) 0);
            tfs.EpcId = intent.getByteArrayExtra("EPC");
            tfs.Epclen = intent.getShortExtra("EPL", (short) 0);
            tfs.Frequency = intent.getIntExtra("FRQ", 0);
            tfs.PC = intent.getByteArrayExtra("PC");
            tfs.Phase = intent.getIntExtra("PHA", 0);
            tfs.ReadCnt = intent.getIntExtra("RDC", 0);
            tfs.Res = intent.getByteArrayExtra("RES");
            tfs.RSSI = intent.getIntExtra("RSI", 0);
            tfs.TimeStamp = intent.getIntExtra("TSP", 0);

            if (tfs.EpcId == null)
                return;
            // TagsBufferResh passes EmbededDatalen to Hex2Str as a byte count. Example: a length
            // of 4 with only 3 bytes present drops the read.
            int emdAvailable = tfs.EmbededData == null ? 0 : tfs.EmbededData.length;
            if (tfs.EmbededDatalen < 0 || tfs.EmbededDatalen > emdAvailable)
                return;
            // Modes other than 0 read 2 bytes of Res in TagsBufferResh.
            if (nxpu8 != 0 && (tfs.Res == null || tfs.Res.length < 2))
                return;

            TagsBufferResh(Reader.bytes_Hexstr(tfs.EpcId), tfs);
        }
    }
}
