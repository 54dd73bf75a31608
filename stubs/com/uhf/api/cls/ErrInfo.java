// Stand-in for the UHF reader SDK (a device; not served by any registry): the detail of the last error.
package com.uhf.api.cls;

public class ErrInfo {
    public Reader.READER_ERR derrcode;
}
