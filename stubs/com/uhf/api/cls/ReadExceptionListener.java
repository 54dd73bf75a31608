// Stand-in for the UHF reader SDK (a device; not served by any registry): gets the error that ends background reading.
package com.uhf.api.cls;

public interface ReadExceptionListener {
    void tagReadException(Reader r, Reader.READER_ERR er);
}
