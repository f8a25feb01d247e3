// Stand-in for the Telpo device SDK's NFC reader com.common.apiutil.nfc.Nfc, as TelpoReader uses it:
// the reader only builds it and reaches its members by reflection through its hidden programs, so
// the stand-in is the bare reader of a terminal with no card presented.
package com.common.apiutil.nfc;

import android.content.Context;

public class Nfc {
    public Nfc() {
    }

    public Nfc(Context context) {
    }
}
