// Stand-in for the UHF reader SDK (a device; not served by any registry): options of background reading.
package com.uhf.api.cls;

public class BackReadOption {
    public boolean IsFastRead;
    public short ReadDuration;
    public int ReadInterval;
    public int FastReadDutyRation;
    public TagMetaFlags TMFlags = new TagMetaFlags();

    public static class TagMetaFlags {
        public boolean IsAntennaID, IsReadCnt, IsRSSI, IsTimestamp, IsFrequency, IsEmdData, IsRFU;
    }
}
