// Stand-in for the Newland ME SDK's com.newland.sdk.me.DeviceManager (connection to the terminal's
// device services), as NewlandReader calls it: init and connect succeed on a terminal with no card
// presented.
package com.newland.sdk.me;

import android.content.Context;

public class DeviceManager {
    DeviceManager() {
    }

    public void init(Context context) {
    }

    public void connect() {
    }
}
