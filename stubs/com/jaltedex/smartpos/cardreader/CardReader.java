// Stand-in for the Jaltedex card reader (com.jaltedex.smartpos.cardreader.CardReader), which no
// registry serves. It behaves as a reader with no card presented: starting and stopping succeed,
// and an APDU fails for want of a card.
package com.jaltedex.smartpos.cardreader;

import android.app.Activity;
import java.io.IOException;

public class CardReader {
    private boolean started;

    public void start(Activity activity) {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public byte[] transceive(byte[] apdu) throws IOException {
        throw new IOException("no card");
    }
}
