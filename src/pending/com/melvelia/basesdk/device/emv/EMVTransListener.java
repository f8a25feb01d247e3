/*
 * Defines the callbacks through which an EMV transaction reports its result and asks the
 * application for input. Most callbacks return an int or a PINResult to their caller. A subclass
 * must implement all eight abstract methods; the three card-detection hooks have empty bodies and
 * are optional to override.
 */
package com.melvelia.basesdk.device.emv;

import com.melvelia.basesdk.device.msr.MSRTrackData;

import java.util.List;

public abstract class EMVTransListener {
    /**
     * Prompt types are numbered 0 to 3. They overlap the REFER_TYPE values 0 and 1, so a value
     * from one set means something different in the other.
     */
    public static final int PROMPT_TYPE_ICC_WAIT = 0;
    public static final int PROMPT_TYPE_ICC_OFFLINE_PIN_ERR = 1;
    public static final int PROMPT_TYPE_ICC_OFFLINE_PIN_SUC = 2;
    public static final int PROMPT_TYPE_ICC_INPUT_PIN_AGAIN = 3;

    public static final int REFER_TYPE_ICC = 0;
    public static final int REFER_TYPE_ISSUER = 1;
    public abstract void onTransResult(int transResult);
    public abstract PINResult onInputPwd(int type, int count, byte[] message);
    public abstract int onCredentialVerify();
    public abstract int onWaitAppSelect(List<AIDSelect> aidList);
    public abstract int onShowPrompt(int type);
    public abstract int onRFCardRemove();
    public abstract int onEmvProcessRefer(int type);
    public abstract int onTornTransRecoverData(TornTransData tornTransData);

    public void onFindCPUCard(int kernelId){}
    public void onFindMagCard(MSRTrackData msrTrackData){}
    public void onReadCardError(int kernelId){}
}
