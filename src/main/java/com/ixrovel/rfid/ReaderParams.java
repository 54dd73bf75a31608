package com.ixrovel.rfid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reader settings applied by RfidHelper on connect. The defaults work for a single-antenna
 * handheld: GEN2 only, antenna 1 at 30 dBm, China band, session 0 with a dynamic Q, no filter
 * and no embedded data.
 */
public class ReaderParams {

    public List<String> invpro = new ArrayList<String>(Arrays.asList("GEN2"));//盘点协议
    public int[] uants = {1};//盘点天线
    public int readtime = 50;//单次盘点时长 ms
    public int sleep = 10;//盘点间隔 ms
    public int option = 0;//不停顿盘点选项
    public int checkant = 1;
    public int[] rpow = {3000, 3000, 3000, 3000};//读功率 0.01dBm
    public int[] wpow = {3000, 3000, 3000, 3000};//写功率 0.01dBm
    public int region = 0;//0 PRC, 1 NA, 2 不设置, 3 KR, 4 EU
    public int frelen = 0;
    public int[] frecys = new int[0];//跳频表 kHz
    public int session = 0;
    public int qv = -1;
    public int wmode = 0;
    public int maxlen = 96;
    public int target = 0;
    public int filenable = 0;//过滤
    public int filbank = 1;
    public String fildata = "";
    public int filadr = 32;
    public int filisinver = 0;
    public int emdenable = 0;//附加数据
    public int emdbank = 1;
    public int emdadr = 0;
    public int emdbytec = 0;
    public int adataq = 0;
    public int rhssi = 0;
    public int invw = 0;
}
