// Stand-in for the Jaltedex smart-POS SDK entry point (com.jaltedex.smartpos.JalteDexSdk), which no
// registry serves. It behaves as a terminal with no card presented: initialisation succeeds and its
// card reader finds no card.
package com.jaltedex.smartpos;

import android.content.Context;
import com.jaltedex.smartpos.cardreader.CardReader;

public class JalteDexSdk {
    private static JalteDexSdk instance;
    private final CardReader cardReader = new CardReader();

    public static synchronized JalteDexSdk getInstance() {
        if (instance == null) {
            instance = new JalteDexSdk();
        }
        return instance;
    }

    public CardReader getCardReader() {
        return cardReader;
    }

    public void initPosSdk(Context context, InitPosSdkListener listener) {
        listener.onInitPosSdkStart();
        listener.onInitPosSdkFinish(true);
        listener.onInitPosSuccess();
    }
}
