// Stand-in for the UHF reader SDK's power switch (a device; not served by any registry). System property
// rfid.dev names the reader's device path (here a file listing the tags in the field); rfid.power, when
// set, names a file that gets the power state, 1 or 0, as a handheld's switch file does.
package com.pow.api.cls;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class RfidPower {

    public static class PDATYPE {
        public final int value;

        private PDATYPE(int value) {
            this.value = value;
        }

        public static PDATYPE valueOf(int value) {
            if (value < 0)
                throw new IllegalArgumentException("no PDA type " + value);
            return new PDATYPE(value);
        }
    }

    private final PDATYPE type;

    public RfidPower(PDATYPE type) {
        this.type = type;
    }

    public String GetDevPath() {
        return System.getProperty("rfid.dev", "/dev/ttyS4");
    }

    public boolean PowerUp() {
        return power("1");
    }

    public boolean PowerDown() {
        return power("0");
    }

    private boolean power(String state) {
        String file = System.getProperty("rfid.power");
        try {
            if (file != null)
                Files.write(Paths.get(file), state.getBytes());
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
