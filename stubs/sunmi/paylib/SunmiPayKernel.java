// Stand-in for the Sunmi pay SDK entry point (sunmi.paylib.SunmiPayKernel), which no registry
// serves. It behaves as a terminal with no card presented: binding the pay service succeeds and
// hands out a card-reading service whose searches find no card.
package sunmi.paylib;

import android.content.Context;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

public class SunmiPayKernel {
    /** Told when the pay service is bound or lost. */
    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    private static SunmiPayKernel instance;

    /** The card-reading service; set once the pay service is connected. */
    public ReadCardOptV2 mReadCardOptV2;

    private ConnectCallback callback;

    public static synchronized SunmiPayKernel getInstance() {
        if (instance == null) {
            instance = new SunmiPayKernel();
        }
        return instance;
    }

    public boolean initPaySDK(Context context, ConnectCallback connectCallback) {
        callback = connectCallback;
        mReadCardOptV2 = new NoCardReadCardOpt();
        if (connectCallback != null) {
            connectCallback.onConnectPaySDK();
        }
        return true;
    }

    public void destroyPaySDK() {
        mReadCardOptV2 = null;
        ConnectCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onDisconnectPaySDK();
        }
    }

    /** A card reader with no card in its field or slots. */
    private static final class NoCardReadCardOpt implements ReadCardOptV2 {
        private CheckCardCallbackV2 pending;

        @Override
        public void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) {
            // The search runs until it is cancelled; no card ever answers.
            pending = callback;
        }

        @Override
        public void cancelCheckCard() {
            pending = null;
        }

        @Override
        public void cardOff(int cardType) {
        }

        @Override
        public int smartCardExchange(int cardType, byte[] apduSend, byte[] apduRecv) {
            return -1;
        }

        @Override
        public int transmitApdu(int cardType, byte[] apduSend, byte[] apduRecv) {
            return -1;
        }
    }
}
