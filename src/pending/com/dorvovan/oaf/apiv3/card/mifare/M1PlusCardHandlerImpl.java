/*
 * Wraps the CardsJni MIFARE Plus operations, turning each native result into this API's return
 * codes. The native calls report success as 1; most int methods map that to 0, any other result to
 * -1 and rejected arguments to -2, while the byte-array methods return the filled buffer or null.
 * Small integer flags and block counts are passed to native code as decimal digit chars made by
 * Character.forDigit, after range checks where a method has them. The handler keeps no state, so
 * the order of calls, such as authenticating before reading, is left to the caller and the card.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;

import com.dorvovan.common.LogUtils;
import com.dorvovan.libcards.CardsJni;

import java.util.Arrays;

public class M1PlusCardHandlerImpl implements M1PlusCardHandler {
    M1PlusCardHandlerImpl(Context context) {
    }

    @Override
    public byte[] MPGetVersion() {
        byte[] version = new byte[128];
        // dstLen[0] receives the number of bytes the native call wrote and the result is trimmed
        // to it; the second element is never read.
        int[] dstLen = new int[2];
        int result = CardsJni.getInstance().sdkRFMFPGetVersion(version, dstLen);
        LogUtils.debug("sdkRFMFPGetVersion ret:{}  dstLen:{}", result, dstLen[0]);
        if (result == 1) {
            return Arrays.copyOf(version, dstLen[0]);
        }
        return null;
    }

    @Override
    public byte[] MPGetOriginalitySig() {
        byte[] originalitySig = new byte[128];
        int[] dstLen = new int[2];
        int result = CardsJni.getInstance().sdkRFMFPGetOriginalitySig(originalitySig, dstLen);
        LogUtils.debug("sdkRFMFPGetOriginalitySig ret:{}  dstLen:{}", result, dstLen[0]);
        if (result == 1) {
            return Arrays.copyOf(originalitySig, dstLen[0]);
        }
        return null;
    }

    @Override
    public int MPAuthFirst(short keyNo, byte[] authKey, int blockNr) {
        // blockNr may only be 0 or 1, which reaches native code as the char '0' or '1'.
        if (authKey == null || !(blockNr == 0 || blockNr == 1)) {
            return -2;
        }
        int result = CardsJni.getInstance().sdkRFMFPAuthFirst(keyNo, authKey, Character.forDigit(blockNr, 10));
        LogUtils.debug("MPAuthFirst ret:{}", result);
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPAuthNonFirst(short keyNo, byte[] authKey) {
        if (authKey == null) {
            return -2;
        }
        int result = CardsJni.getInstance().sdkRFMFPAuthNonFirst(keyNo, authKey);
        LogUtils.debug("sdkRFMFPAuthNonFirst ret:{}", result);
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPResetAuth() {
        int result = CardsJni.getInstance().sdkRFMFPResetAuth();
        LogUtils.debug("MPResetAuth ret:{}", result);
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPWritePersonal(short writeMemSel, byte[] keys) {
        if (keys == null) {
            return -2;
        }
        // The whole keys array is sent, with its length taken from keys.length.
        int result = CardsJni.getInstance().sdkRFMFPWritePerso(writeMemSel, keys, keys.length);
        LogUtils.debug("MPWritePersonal ret:{}", result);
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPCommitPersonal(int commitMode) {
        // Only commit modes 1 and 3 are accepted; any other mode returns -2 without a native call.
        if (!(commitMode == 1 || commitMode == 3)) {
            return -2;
        }
        int result = CardsJni.getInstance().sdkRFMFPCommitPerso(Character.forDigit(commitMode,10));
        LogUtils.debug("MPCommitPersonal ret:{}", result);
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public byte[] MPRead(short BNr, int blockNum, int cmdNoMac, int plain, int respMac) {
        // Keeping blockNum within 1..9 means Character.forDigit with radix 10 yields a digit,
        // since it returns the null char for 10 or more; each flag must be 0 or 1.
        if (blockNum < 1 || blockNum > 9 || !(cmdNoMac == 0 || cmdNoMac == 1) || !(plain == 0 || plain == 1)
                || !(respMac == 0 || respMac == 1)) {
            LogUtils.debug("Parameters error");
            return null;
        }
        // 16 bytes per block, so blockNum 3 reads into a 48-byte buffer that is returned whole on
        // success.
        byte[] out = new byte[16 * blockNum];
        LogUtils.debug("BNr:{} blockNum:{} cmdNoMac:{} plain:{} respMac:{}", BNr, Character.forDigit(blockNum, 10), Character.forDigit(cmdNoMac, 10)
                , Character.forDigit(plain, 10), Character.forDigit(respMac, 10));
        int result = CardsJni.getInstance().sdkRFMFPRead(BNr, Character.forDigit(blockNum, 10), Character.forDigit(cmdNoMac, 10), Character.forDigit(plain, 10), Character.forDigit(respMac, 10), out, out.length);
        LogUtils.debug("sdkRFMFPRead ret:{}", result);
        if (result == 1) {
            return out;
        }
        return null;
    }

    @Override
    public int MPWrite(short BNr, int blockNum, int cmdNoMac, int plain, byte[] in) {
        // Same checks as MPRead without respMac; the written length is in.length.
        if (blockNum < 1 || blockNum > 9 || !(cmdNoMac == 0 || cmdNoMac == 1) || !(plain == 0 || plain == 1)) {
            LogUtils.debug("Parameters error");
            return -2;
        }
        int result = CardsJni.getInstance().sdkRFMFPWrite(BNr, Character.forDigit(blockNum, 10), Character.forDigit(cmdNoMac, 10), Character.forDigit(plain, 10), in, in.length);
        LogUtils.debug("sdkRFMFPWrite ret:{}", result);
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPIncValue(short BNr, int value, int cmdNoMac, int plain) {
        // The value goes to native code as a plain int; only the two flags are range-checked.
        if (!(cmdNoMac == 0 || cmdNoMac == 1) || !(plain == 0 || plain == 1)) {
            return -2;
        }
        int result = CardsJni.getInstance().sdkRFMFPIncValue(BNr, value, Character.forDigit(cmdNoMac, 10), Character.forDigit(plain, 10));
        LogUtils.debug("sdkRFMFPIncValue ret:{}", result);
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPDecValue(short BNr, int value, int cmdNoMac, int plain) {
        if (!(cmdNoMac == 0 || cmdNoMac == 1) || !(plain == 0 || plain == 1)) {
            return -2;
        }
        int result = CardsJni.getInstance().sdkRFMFPDecValue(BNr, value, Character.forDigit(cmdNoMac, 10), Character.forDigit(plain, 10));
        LogUtils.debug("sdkRFMFPDecValue ret:{}", result);
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPTransfer(short BNr, int cmdNoMac) {
        // Only cmdNoMac is checked; BNr is passed through unchanged.
        if (!(cmdNoMac == 0 || cmdNoMac == 1)) {
            return -2;
        }
        int result = CardsJni.getInstance().sdkRFMFPTransfer(BNr, Character.forDigit(cmdNoMac, 10));
        LogUtils.debug("MPTransfer ret:{}", result);
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPWriteValue(short BNr, int value) {
        // No argument checks here; BNr and value go straight to native code.
        int result = CardsJni.getInstance().sdkRFMFPWriteValue(BNr, value);
        LogUtils.debug("sdkRFMFPWriteValue ret:{}", result);
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPReadValue(short BNr) {
        // The native call places the read value in value[0], which is returned on success, and -1
        // otherwise.
        int[] value = new int[2];
        int result = CardsJni.getInstance().sdkRFMFPReadValue(BNr, value);
        LogUtils.debug("sdkRFMFPWriteValue ret:{}", result);
        if (result == 1) {
            return value[0];
        }
        return -1;
    }

    @Override
    public int MPVcSupportLast(byte[] RndCard, byte[] RndReader, char PcdType, byte[] SvcCmd, byte[] Rsp, byte[] Rspmac) {
        // Every argument is passed through unchanged, PcdType as the caller's char; a native 1
        // becomes 0.
        int result = CardsJni.getInstance().sdkRFMFPVcSupportLast(RndCard, RndReader, PcdType, SvcCmd, Rsp, Rspmac);
        LogUtils.debug("sdkRFMFPVcSupportLast ret:{}", result);
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPDeselect() {
        int result = CardsJni.getInstance().sdkRFMFPDeselect();
        LogUtils.debug("sdkRFMFPDeselect ret:{}", result);
        if (result == 1) {
            return 0;
        }
        return -1;
    }
}
