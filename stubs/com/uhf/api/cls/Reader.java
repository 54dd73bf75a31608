// Stand-in for the UHF reader SDK (a device; not served by any registry): simulates a reader whose field is
// the file at the device path, one tag a line: EPC hex, antenna, RSSI (e.g. "E2000017221101441890ABCD,1,-60").
// Each inventory round reads the file again and reports the tags seen by the antennas asked for.
package com.uhf.api.cls;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Reader {

    public enum READER_ERR {MT_OK_ERR, MT_IO_ERR, MT_CMD_FAILED_ERR, MT_HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET}

    public enum SL_TagProtocol {SL_TAG_PROTOCOL_GEN2, SL_TAG_PROTOCOL_ISO180006B, SL_TAG_PROTOCOL_IPX64, SL_TAG_PROTOCOL_IPX256}

    public enum Region_Conf {RG_NONE, RG_PRC, RG_NA, RG_KR, RG_EU}

    public enum CustomCmdType {NXP_U8_InventoryMode}

    public enum Mtr_Param {
        MTR_PARAM_TAG_INVPOTL, MTR_PARAM_READER_AVAILABLE_ANTPORTS, MTR_PARAM_READER_IS_CHK_ANT, MTR_PARAM_RF_ANTPOWER,
        MTR_PARAM_FREQUENCY_REGION, MTR_PARAM_FREQUENCY_HOPTABLE, MTR_PARAM_POTL_GEN2_SESSION, MTR_PARAM_POTL_GEN2_Q,
        MTR_PARAM_POTL_GEN2_WRITEMODE, MTR_PARAM_POTL_GEN2_MAXEPCLEN, MTR_PARAM_POTL_GEN2_TARGET, MTR_PARAM_TAG_FILTER,
        MTR_PARAM_TAG_EMBEDEDDATA, MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA, MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI,
        MTR_PARAM_TAG_SEARCH_MODE
    }

    public class TAGINFO {
        public byte AntennaID;
        public byte[] CRC, EmbededData, EpcId, PC, Res;
        public short EmbededDatalen, Epclen;
        public int Frequency, Phase, ReadCnt, RSSI, TimeStamp;
    }

    public class HardwareDetails {
    }

    public class Inv_Potl {
        public int weight;
        public SL_TagProtocol potl;
    }

    public class Inv_Potls_ST {
        public int potlcnt;
        public Inv_Potl[] potls;
    }

    public class AntPower {
        public byte antid;
        public short readPower, writePower;
    }

    public class AntPowerConf {
        public int antcnt;
        public AntPower[] Powers = new AntPower[16];
    }

    public class HoptableData_ST {
        public int lenhtb;
        public int[] htb;
    }

    public class TagFilter_ST {
        public int bank, flen, startaddr, isInvert;
        public byte[] fdata;
    }

    public class EmbededData_ST {
        public int bank, startaddr, bytecnt;
        public byte[] accesspwd;
    }

    public class NXP_U8_InventoryModePara {
        public byte[] Mode = new byte[1];
    }

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private static final int ASYNC_ROUND_MS = 50;

    private volatile String path;
    private int antcnt;
    private long opened;
    private READER_ERR lastErr = READER_ERR.MT_OK_ERR;
    private final Map<Mtr_Param, Object> params = new EnumMap<Mtr_Param, Object>(Mtr_Param.class);
    private final Deque<String[]> found = new ArrayDeque<String[]>();
    private final Deque<String[]> buffer = new ArrayDeque<String[]>();
    private final List<ReadListener> listeners = new CopyOnWriteArrayList<ReadListener>();
    private final List<ReadExceptionListener> exListeners = new CopyOnWriteArrayList<ReadExceptionListener>();
    private Thread reading;

    public READER_ERR InitReader_Notype(String path, int antcnt) {
        if (!new File(path).isFile())
            return err(READER_ERR.MT_IO_ERR);
        this.path = path;
        this.antcnt = antcnt;
        opened = System.currentTimeMillis();
        return READER_ERR.MT_OK_ERR;
    }

    public void CloseReader() {
        stop();
        listeners.clear();
        exListeners.clear();
        path = null;
    }

    public READER_ERR ParamSet(Mtr_Param key, Object val) {
        if (path == null)
            return err(READER_ERR.MT_IO_ERR);
        params.put(key, val);
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR ParamGet(Mtr_Param key, Object val) {
        if (path == null)
            return err(READER_ERR.MT_IO_ERR);
        Object v = key == Mtr_Param.MTR_PARAM_READER_AVAILABLE_ANTPORTS ? new int[]{antcnt} : params.get(key);
        if (!(v instanceof int[]) || !(val instanceof int[]))
            return err(READER_ERR.MT_CMD_FAILED_ERR);
        System.arraycopy(v, 0, val, 0, Math.min(((int[]) v).length, ((int[]) val).length));
        return READER_ERR.MT_OK_ERR;
    }

    /**
     * In this stub the handle, command type, parameters and result holder are all ignored, and the
     * call only reports whether the reader has been opened. The reader SDK instead passes the
     * custom command to the reader module.
     */
    public READER_ERR CustomCmd(int hant, CustomCmdType type, Object para, Object ret) {
        return path == null ? err(READER_ERR.MT_IO_ERR) : READER_ERR.MT_OK_ERR;
    }

    /**
     * In this stub hd is left as it was, and the call only reports whether the reader has been
     * opened. The reader SDK instead fills the holder with the module's hardware details.
     */
    public READER_ERR GetHardwareDetails(HardwareDetails hd) {
        return path == null ? err(READER_ERR.MT_IO_ERR) : READER_ERR.MT_OK_ERR;
    }

    public READER_ERR GetLastDetailError(ErrInfo ei) {
        ei.derrcode = lastErr;
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR TagInventory_Raw(int[] ants, int antcnt, short timeout, int[] tagcnt) {
        List<String[]> tags = field(ants, antcnt);
        if (tags == null)
            return err(READER_ERR.MT_IO_ERR);
        found.clear();
        found.addAll(tags);
        tagcnt[0] = tags.size();
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR GetNextTag(TAGINFO tfs) {
        return next(found.poll(), tfs);
    }

    public READER_ERR AsyncStartReading(int[] ants, int antcnt, int option) {
        return start(ants, antcnt, ASYNC_ROUND_MS, true);
    }

    public READER_ERR AsyncGetTagCount(int[] tagcnt) {
        if (path == null)
            return err(READER_ERR.MT_IO_ERR);
        synchronized (buffer) {
            tagcnt[0] = buffer.size();
        }
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR AsyncGetNextTag(TAGINFO tfs) {
        synchronized (buffer) {
            return next(buffer.poll(), tfs);
        }
    }

    public READER_ERR AsyncStopReading() {
        return stop();
    }

    public READER_ERR StartReading(int[] ants, int antcnt, BackReadOption option) {
        return start(ants, antcnt, option.ReadDuration + option.ReadInterval, false);
    }

    public READER_ERR StopReading() {
        return stop();
    }

    public void addReadListener(ReadListener l) {
        listeners.add(l);
    }

    public void addReadExceptionListener(ReadExceptionListener l) {
        exListeners.add(l);
    }

    public static String bytes_Hexstr(byte[] b) {
        char[] c = new char[b.length * 2];
        Hex2Str(b, b.length, c);
        return new String(c);
    }

    public static void Hex2Str(byte[] buf, int len, char[] out) {
        for (int i = 0; i < len; i++) {
            out[2 * i] = HEX[(buf[i] >> 4) & 15];
            out[2 * i + 1] = HEX[buf[i] & 15];
        }
    }

    /** Odd digit counts fill the last byte's high half. */
    public static void Str2Hex(String buf, int len, byte[] hexbuf) {
        for (int i = 0; i < len; i++) {
            int d = Character.digit(buf.charAt(i), 16);
            if (d < 0)
                throw new NumberFormatException("not hex: " + buf);
            hexbuf[i / 2] = (byte) (i % 2 == 0 ? d << 4 : hexbuf[i / 2] | d);
        }
    }

    private READER_ERR err(READER_ERR e) {
        lastErr = e;
        return e;
    }

    /** One inventory round: the field's lines whose antenna is among ants, or null when the device can't be read. */
    private List<String[]> field(int[] ants, int cnt) {
        String p = path;
        if (p == null)
            return null;
        List<String[]> tags = new ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(Paths.get(p))) {
                String[] t = line.trim().split("[,\\s]+");
                if (t[0].isEmpty())
                    continue;
                for (int i = 0; i < cnt; i++)
                    if (ants[i] == (t.length > 1 ? Integer.parseInt(t[1]) : 1)) {
                        tags.add(t);
                        break;
                    }
            }
        } catch (IOException e) {
            return null;
        }
        return tags;
    }

    private READER_ERR next(String[] t, TAGINFO tfs) {
        if (t == null)
            return err(READER_ERR.MT_CMD_FAILED_ERR);
        tfs.EpcId = new byte[(t[0].length() + 1) / 2];
        Str2Hex(t[0], t[0].length(), tfs.EpcId);
        tfs.Epclen = (short) tfs.EpcId.length;
        // PC word: EPC length in 16-bit words in its top 5 bits.
        tfs.PC = new byte[]{(byte) (((tfs.Epclen + 1) / 2) << 3), 0};
        tfs.AntennaID = (byte) (t.length > 1 ? Integer.parseInt(t[1]) : 1);
        tfs.RSSI = t.length > 2 ? Integer.parseInt(t[2]) : 0;
        tfs.ReadCnt = 1;
        tfs.TimeStamp = (int) (System.currentTimeMillis() - opened);
        return READER_ERR.MT_OK_ERR;
    }

    /** Background reading: a round every period ms, to the listeners or, for async reading, into the buffer. */
    private synchronized READER_ERR start(final int[] ants, final int antcnt, final int period, final boolean async) {
        if (path == null || reading != null)
            return err(READER_ERR.MT_CMD_FAILED_ERR);
        reading = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    List<String[]> tags = field(ants, antcnt);
                    if (tags == null) {
                        // A read cut short by StopReading is no device error.
                        if (!Thread.currentThread().isInterrupted())
                            for (ReadExceptionListener l : exListeners)
                                l.tagReadException(Reader.this, err(READER_ERR.MT_IO_ERR));
                        return;
                    }
                    if (async) {
                        synchronized (buffer) {
                            buffer.addAll(tags);
                        }
                    } else {
                        // One call per tag read, as the reader reports them.
                        for (String[] tag : tags) {
                            TAGINFO t = new TAGINFO();
                            next(tag, t);
                            for (ReadListener l : listeners)
                                l.tagRead(Reader.this, new TAGINFO[]{t});
                        }
                    }
                    try {
                        Thread.sleep(Math.max(period, 1));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        reading.start();
        return READER_ERR.MT_OK_ERR;
    }

    private synchronized READER_ERR stop() {
        Thread t = reading;
        if (t == null)
            return err(READER_ERR.MT_CMD_FAILED_ERR);
        reading = null;
        t.interrupt();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return READER_ERR.MT_OK_ERR;
    }
}
