// Stand-in for the UHF reader SDK (a device; not served by any registry): gets the tags of background reading.
package com.uhf.api.cls;

public interface ReadListener {
    void tagRead(Reader r, Reader.TAGINFO[] t);
}
