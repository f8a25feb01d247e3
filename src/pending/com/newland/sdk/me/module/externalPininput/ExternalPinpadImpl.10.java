/*
 * Drives an external PIN pad over a serial channel: it builds byte commands, parses the pad's
 * status replies and reports every outcome to a PinInputListener rather than returning a value.
 * Offline PIN entry runs on a new thread and picks one of two command formats from the pad model
 * and from whether getVersion returns a version. The second format passes the pad's encrypted PIN
 * and key to the NDK security API to get a PIN block. Plain PIN entry is delegated on the caller's
 * thread. The two methods accept opposite models: SP rejects offline entry, and every other model
 * rejects plain entry.
 */
package com.newland.sdk.me.module.externalPininput;

import android.content.Context;

import com.newland.ndk.NdkApiManager;
import com.newland.ndk.struct.ST_SEC_RSA_KEY;
import com.newland.sdk.module.externalPin.ExtPinpadModule;
import com.newland.sdk.module.externalPin.PinpadExtParams;
import com.newland.sdk.module.pin.AlgorithmMode;
import com.newland.sdk.module.pin.PinInputListener;
import com.newland.sdk.module.serialport.PinpadModel;
import com.newland.sdk.mtype.DeviceRTException;
import com.newland.sdk.mtype.log.DeviceLogger;
import com.newland.sdk.mtype.log.DeviceLoggerFactory;
import com.newland.sdk.mtype.util.InnerUtils;
import com.newland.sdk.mtypex.AbstractModule;
import com.newland.sdk.utils.ISOUtils;

import java.io.File;
import java.util.Arrays;

public class ExternalPinpadImpl extends AbstractModule implements ExtPinpadModule {
    /**
     * Built with the platform separator as "data/share/ParameterFile/"; it has no leading
     * separator, so as a File path it is relative rather than rooted.
     */
    private static final String PARAMETER_FILE_DIR = "data"+ File.separator+"share"+File.separator+"ParameterFile"+File.separator;
    /**
     * Both offline command formats exchange bytes through sendAndReceive and then
     * clearReceiveBuffer on this channel. It must be set before startOfflinePinInput runs; a null
     * channel throws inside the worker's try and is reported as onError(-1).
     */
    private PinpadChannel channel;
    private Context context;
    /**
     * Starts as SP. Under SP, startOfflinePinInput only ever reports onError(-1) and
     * startPlainPinInput is the path that proceeds. SP_OVERSEAS selects the two offline command
     * formats.
     */
    private PinpadModel pinpadModel = PinpadModel.SP;
    private DeviceLogger logger =
            DeviceLoggerFactory.getLogger("MEExternalPinInput");
    private static final int DEFAULT_KEK_INDEX = 1;
    private int lastKeyIndex = -1;

    /**
     * Returns at once. All work and every listener callback happen on a newly started thread, and
     * any exception there, including the unsupported-model case, reaches the listener as
     * onError(-1, exception text) instead of the caller. The channel wait is timeout*1000+1000, so
     * a timeout of 30 waits 31000.
     */
    @Override
    public void startOfflinePinInput(final int keyIndex, final AlgorithmMode algorithmMode,
                                     final int timeout, final byte[] modulus, final byte[] exponent,
                                     final PinInputListener pinInputListener ,
                                     final PinpadExtParams pinpadExtParams) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    logger.debug("[startOfflinePinInput] algorithmMode:"+algorithmMode);
                    logger.debug("[startOfflinePinInput],keyIndex:" + keyIndex
                            + ";timeout:" + timeout + ";pinInputListener:" + pinInputListener
                            + ";pinpadExtParams:" + pinpadExtParams + ";modulus:"
                            + (modulus==null?null:ISOUtils.hexString(modulus)+";exponent:"
                            +(exponent==null?null:ISOUtils.hexString(exponent))));
                    // The throw is caught by the outer catch below, so the caller never sees it
                    // and the listener gets onError(-1, ...).
                    if (pinpadModel == PinpadModel.SP) {
                        logger.error("[startOfflinePinInput] unsupport this operation");
                        throw new UnsupportedOperationException("unsupport this operation");
                    } else if (pinpadModel == PinpadModel.SP_OVERSEAS) {
                        // A non-null version selects the 0x64 0x41 format, which carries optional
                        // RSA modulus and exponent. Otherwise the else branch sends the 0x64 '8'
                        // format, whose reply holds an encrypted PIN.
                        String version = getVersion();
                        if(version!=null&& "".compareTo(version)<=0){
                            logger.debug("[startOfflinePinInput]version:" + version);
                            // Request command; a valid reply must start with 0x64 0x42.
                            byte[] carmdcla = new byte[]{0x64, 0x41};
                            byte[] reqData = null;
                            byte[] data3 = null;
                            // Six fixed bytes: the max PIN length, two timeout bytes, and three
                            // length bytes for modulus, exponent and tip message. The tip
                            // message's own bytes are added on top.
                            int length = 6;
                            if (pinpadExtParams != null && pinpadExtParams.getTipMsg() != null) {
                                data3 = pinpadExtParams.getTipMsg();
                                length = length + data3.length;
                            }
                            reqData = new byte[length];
                            // Zero is written for every length byte whose field is absent.
                            byte bypasInputLength = 0;
                            // Twelve unless the extras give a positive maximum. The cast keeps
                            // only the low 8 bits, so 300 would be sent as 44.
                            byte maxPinLen = 12;
                            if (pinpadExtParams != null && pinpadExtParams.getInputMaxLen() > 0) {
                                maxPinLen = (byte) pinpadExtParams.getInputMaxLen();
                            }
                            byte[] timeOutBytes = InnerUtils.intToBytes(timeout, 2, true);

                            // Default frame used when neither modulus nor exponent is given: max
                            // length, timeout at offsets 1 and 2, then three zero length bytes.
                            reqData[0] = maxPinLen;
                            System.arraycopy(timeOutBytes, 0, reqData, 1, 2);
                            reqData[3] = bypasInputLength;
                            reqData[4] = bypasInputLength;
                            reqData[5] = bypasInputLength;
                            logger.debug("[startOfflinePinInput] timeOutBytes:" + (timeOutBytes == null ? null : ISOUtils.hexString(timeOutBytes)));
                            logger.debug("[startOfflinePinInput] modulus:" +
                                    (modulus == null ? null : ISOUtils.hexString(modulus)) + "; exponent:" + (exponent == null ? null : ISOUtils.hexString(exponent)));
                            // Both keys: [0] max length, [1-2] timeout, [3] modulus length,
                            // modulus, exponent length, exponent, tip length, tip. For a 128-byte
                            // modulus, a 3-byte exponent and no tip, the frame is 137 bytes:
                            // modulus at 4..131, exponent length at 132, exponent at 133..135, tip
                            // length 0 at 136. Lengths are cast to byte, so a 256-byte modulus is
                            // sent with length byte 0.
                            if (exponent != null && modulus != null) {
                                logger.debug("[startOfflinePinInput] modulus.length:" + modulus.length + "; exponent.length:" + exponent.length);
                                byte exponentLength = (byte) exponent.length;
                                byte modulusLength = (byte) modulus.length;
                                reqData = new byte[length + modulus.length + exponent.length];
                                reqData[0] = maxPinLen;
                                System.arraycopy(timeOutBytes, 0, reqData, 1, 2);
                                reqData[3] = modulusLength;
                                System.arraycopy(modulus, 0, reqData, 4, modulus.length);
                                reqData[4 + modulus.length] = exponentLength;
                                System.arraycopy(exponent, 0, reqData, 5 + modulus.length, exponent.length);
                                if (data3 != null && data3.length > 0) {
                                    reqData[5 + modulus.length + exponent.length] = (byte) data3.length;
                                    System.arraycopy(data3, 0, reqData, 6 + modulus.length + exponent.length, data3.length);
                                } else {
                                    reqData[5 + modulus.length + exponent.length] = bypasInputLength;
                                }
                            } else if (exponent != null && (modulus == null || modulus.length <= 0)) {
                                logger.debug("[startOfflinePinInput] exponent.length:" + exponent.length);
                                byte exponentLength = (byte) exponent.length;
                                reqData = new byte[length + exponent.length];
                                reqData[0] = maxPinLen;
                                System.arraycopy(timeOutBytes, 0, reqData, 1, 2);
                                reqData[3] = bypasInputLength;
                                reqData[4] = (byte) exponentLength;
                                System.arraycopy(exponent, 0, reqData, 5, exponent.length);
                                if (data3 != null && data3.length > 0) {
                                    reqData[5 + exponent.length] = (byte) data3.length;
                                    System.arraycopy(data3, 0, reqData, 6 + exponent.length, data3.length);
                                } else {
                                    reqData[5 + exponent.length] = bypasInputLength;
                                }
                            } else if (modulus != null && (exponent == null || exponent.length <= 0)) {
                                logger.debug("[startOfflinePinInput] modulus.length:" + modulus.length);
                                byte modulusLength = (byte) modulus.length;
                                reqData = new byte[length + modulus.length];
                                reqData[0] = maxPinLen;
                                System.arraycopy(timeOutBytes, 0, reqData, 1, 2);
                                reqData[3] = modulusLength;
                                System.arraycopy(modulus, 0, reqData, 4, modulus.length);
                                reqData[4 + modulus.length] = bypasInputLength;
                                if (data3 != null && data3.length > 0) {
                                    reqData[5 + modulus.length] = (byte) data3.length;
                                    System.arraycopy(data3, 0, reqData, 6 + modulus.length, data3.length);
                                } else {
                                    reqData[5 + modulus.length] = bypasInputLength;
                                }
                            }
                            logger.debug("[startOfflinePinInput] reqData :" + ISOUtils.hexString(reqData));
                            // A null reply or a first byte of 0x15 raises DeviceRTException -103.
                            // The outer catch reports that as onError with code -1, not -103.
                            byte[] res = channel.sendAndReceive(carmdcla, reqData, timeout * 1000 + 1000, true);
                            if (res == null || res[0] == 0x15) {
                                throw new DeviceRTException(-103, "Input pin failure,res="
                                        + (res == null ? "null" : InnerUtils.hexString(res)));
                            }
                            // Cleared after a usable reply so leftover bytes are not read as part
                            // of a later reply.
                            channel.clearReceiveBuffer();
                            // Reply layout read here: bytes 0-1 echo the response command, bytes
                            // 3-4 hold a two-character ASCII status where "00" is success, and
                            // byte 5 onward holds the key result. A reply too short for these
                            // offsets throws and ends in onError(-1).
                            if (!Arrays.equals(new byte[]{res[0], res[1]}, new byte[]{0x64, 0x42})) {
                                String errorinfo = "input pin  failed,res="
                                        + (res == null ? "null" : InnerUtils.hexString(res));
                                pinInputListener.onError(-2, errorinfo);
                            } else {
                                byte[] res3 = new byte[]{res[3], res[4]};
                                // "03" is reported as onTimeout and "05" as onCancel; each returns
                                // without calling onError. Every other status except "00",
                                // including codes not listed, which keep the text "Error", goes to
                                // onError(-2, text).
                                if (!Arrays.equals(res3, new byte[]{0x30, 0x30})) {
                                    logger.debug("[startOfflinePinInput] Input pin failure");
                                    String code = new String(res3);
                                    String errorInfo = "Error";
                                    if ("01".equals(code)) {
                                        errorInfo = "Parameter Error";
                                    } else if ("03".equals(code)) {
                                        pinInputListener.onTimeout();
                                        return;
                                    } else if ("04".equals(code)) {
                                        errorInfo = "Other Error";
                                    } else if ("05".equals(code)) {
                                        pinInputListener.onCancel();
                                        return;
                                    } else if ("42".equals(code)) {
                                        errorInfo = " Bad Key Tag";
                                    } else if ("43".equals(code)) {
                                        errorInfo = "Bad Key Index";
                                    } else if ("45".equals(code)) {
                                        errorInfo = "Command Len Error";
                                    }
                                    logger.error("[startOfflinePinInput] errorInfo:" + errorInfo);
                                    pinInputListener.onError(-2, errorInfo);
                                } else {
                                    logger.debug("[startOfflinePinInput]Input pin successful，key value" + res[5]);
                                    // Byte 5 equal to 0x36 means the cancel key. 0x30 with byte 6
                                    // zero means confirm with no digits, reported as onFinish(0,
                                    // empty array). Anything else passes bytes 5-6 to onFinish
                                    // with code 0x02.
                                    if (!Arrays.equals(new byte[]{res[5]}, new byte[]{0x36})) {
                                        byte[] tmpRes = null;
                                        if (Arrays.equals(new byte[]{res[5]}, new byte[]{0x30}) && res[6] == 0) {
                                            logger.debug("[startOfflinePinInput]Press confirmation key");
                                            tmpRes = new byte[]{};
                                            pinInputListener.onFinish(0, tmpRes, null);
                                        } else {
                                            logger.debug("[startOfflinePinInput]Password length:" + 2);
                                            tmpRes = new byte[2];
                                            System.arraycopy(res, 5, tmpRes, 0, tmpRes.length);
                                            logger.debug("[startOfflinePinInput]Get pin，response length:" + tmpRes.length);
                                            pinInputListener.onFinish(0x02, tmpRes, null);
                                        }
                                    } else {
                                        logger.info("[startOfflinePinInput]Press cancel key");
                                        pinInputListener.onCancel();
                                    }
                                }
                            }
                        }else{
                            // Second format: command 0x64 '8', and the reply is expected to start
                            // with 0x64 '9'.
                            byte[] carmdcla = new byte[]{100, '8'};
                            // ASCII digits, not binary
                            byte[] pmDefPanData = "1111111111111111111".getBytes();
                            // 33 bytes: 6 fixed, the 19 PAN digits and 8 trailing. Layout: [0] key
                            // mode, [1] key index, [2] algorithm, [3] PAN length 19, [4-22] PAN,
                            // [23] max length, [24] 0, [25] timeout, [26] 0, [27-30] 0x1C. Bytes
                            // 31 and 32 are never written and stay 0.
                            byte[] reqData = new byte[6 + pmDefPanData.length + 8];
                            // The mode byte is 0x01 by default and 0x00 when the extras ask to use
                            // the PIN key.
                            reqData[0] = 0x01;
                            if (pinpadExtParams != null && pinpadExtParams.getUsePinKey()) {
                                reqData[0] = 0x00;
                            }
                            // Only the low 8 bits of keyIndex are sent.
                            reqData[1] = (byte) keyIndex;
                            // javaAlgMode mirrors the algorithm byte (0 DES, 1 AES, 2 SM4) for the
                            // later NDK_SecVerifyPIN call. Any other mode, including null, throws
                            // and ends in onError(-1).
                            int javaAlgMode = 0;
                            if (algorithmMode == AlgorithmMode.DES) {
                                reqData[2] = (byte) 0x00;
                            } else if (algorithmMode == AlgorithmMode.AES) {
                                reqData[2] = (byte) 0x01;
                                javaAlgMode = 1;
                            } else if (algorithmMode == AlgorithmMode.SM4) {
                                reqData[2] = (byte) 0x02;
                                javaAlgMode = 2;
                            } else {
                                throw new UnsupportedOperationException(
                                        "unsupport this AlgorithmMode");
                            }
                            reqData[3] = (byte) pmDefPanData.length;
                            System.arraycopy(pmDefPanData, 0, reqData, 4, pmDefPanData.length);
                            byte pmMaxLength = 12;
                            if (pinpadExtParams != null && pinpadExtParams.getInputMaxLen() > 0) {
                                pmMaxLength = (byte) pinpadExtParams.getInputMaxLen();
                            }
                            reqData[4 + pmDefPanData.length] = pmMaxLength;
                            reqData[5 + pmDefPanData.length] = 0;
                            // This format gives the timeout a single byte, so a timeout of 300 is
                            // sent as 44 while the channel still waits 301000.
                            reqData[6 + pmDefPanData.length] = (byte) timeout;
                            reqData[7 + pmDefPanData.length] = 0;
                            reqData[8 + pmDefPanData.length] = 0x1C;
                            reqData[9 + pmDefPanData.length] = 0x1C;
                            reqData[10 + pmDefPanData.length] = 0x1C;
                            reqData[11 + pmDefPanData.length] = 0x1C;
                            logger.debug("[startOfflinePinInput] reqData:" + (reqData == null ? null : ISOUtils.hexString(reqData)));
                            byte[] res = channel.sendAndReceive(carmdcla, reqData, timeout * 1000 + 1000, true);
                            if (res == null || res[0] == 0x15) {
                                throw new DeviceRTException(-103, "Input pin failure,res="
                                        + (res == null ? "null" : InnerUtils.hexString(res)));
                            }
                            channel.clearReceiveBuffer();
                            // The same reply checks as the first format, but here "04" is the
                            // cancel status and no status maps to onTimeout. An unlisted code ends
                            // as onError(-2, "Error").
                            if (!Arrays.equals(new byte[]{res[0], res[1]}, new byte[]{100, '9'})) {
                                String errorinfo = "input pin  failed,res="
                                        + (res == null ? "null" : InnerUtils.hexString(res));
                                pinInputListener.onError(-2, errorinfo);
                            } else {
                                byte[] res3 = new byte[]{res[3], res[4]};
                                if (!Arrays.equals(res3, new byte[]{0x30, 0x30})) {
                                    logger.debug("[startOfflinePinInput] Input pin failure");
                                    String code = new String(res3);
                                    String errorInfo = "Error";
                                    //0x30 0x30 Successful
                                    if ("02".equals(code)) {
                                        errorInfo = "General error";
                                    } else if ("04".equals(code)) {
                                        pinInputListener.onCancel();
                                        return;
                                    } else if ("42".equals(code)) {
                                        errorInfo = " Bad Key Tag";
                                    } else if ("43".equals(code)) {
                                        errorInfo = "Bad Key Index";
                                    }
                                    logger.error("[startOfflinePinInput] errorInfo:" + errorInfo);
                                    pinInputListener.onError(-2, errorInfo);
                                } else {
                                    logger.debug("[startOfflinePinInput]Input pin successful，key value" + res[5]);
                                    if (!Arrays.equals(new byte[]{res[5]}, new byte[]{0x36})) {
                                        byte[] tmpRes = null;
                                        if (Arrays.equals(new byte[]{res[5]}, new byte[]{0x30}) && res[6] == 0) {
                                            logger.debug("[startOfflinePinInput]Press confirmation key");
                                            tmpRes = new byte[]{};
                                            pinInputListener.onFinish(0, tmpRes, null);
                                        } else {
                                            // res[6] is only logged. The encrypted PIN length is
                                            // fixed by algorithm, 8 bytes for DES and 16 for AES
                                            // or SM4, and is copied from offset 7.
                                            byte resLen = res[6];
                                            logger.debug("[startOfflinePinInput]Password length:" + resLen);
                                            //获取返回的加密后的PIN
                                            tmpRes = new byte[8];
                                            if (algorithmMode != null && (algorithmMode == AlgorithmMode.AES || algorithmMode == AlgorithmMode.SM4)) {
                                                tmpRes = new byte[16];
                                            }
                                            System.arraycopy(res, 7, tmpRes, 0, tmpRes.length);
                                            logger.debug("[startOfflinePinInput]Get pin，response length:" + tmpRes.length);
                                            // After the PIN come one key-length byte and the
                                            // encrypted key. For DES the length is at 15 and the
                                            // key starts at 16; for AES or SM4 they are at 23 and
                                            // 24. The length is a signed byte, so a value above
                                            // 127 gives a negative array size, and that exception
                                            // ends in onError(-1).
                                            byte encryptedPinKeyLen = res[7 + tmpRes.length];
                                            logger.debug("encryptedPinKeyLen:" + encryptedPinKeyLen);
                                            int offset = 7 + tmpRes.length + 1;
                                            byte[] encryptedPinKey = new byte[encryptedPinKeyLen];
                                            System.arraycopy(res, offset, encryptedPinKey, 0, encryptedPinKey.length);
                                            logger.debug("[startOfflinePinInput]encryptedPinKey:" + ISOUtils.hexString(encryptedPinKey));
                                            // With an exponent, an RSA public key is built and
                                            // keyType is 1. modulus must then be non-null, since
                                            // its length sets usBits (128 bytes gives 1024).
                                            // Without an exponent, rsaKey stays null and keyType
                                            // stays 0.
                                            ST_SEC_RSA_KEY rsaKey = null;
                                            int keyType = 0;
                                            if (exponent != null) {//指数不为null，那就应该是公钥
                                                rsaKey = new ST_SEC_RSA_KEY();
                                                rsaKey.usBits = modulus.length * 8;//单位是bit，
                                                rsaKey.sExponent = exponent;
                                                rsaKey.sModulus = modulus;
                                                keyType = 1;
                                            }
                                            byte[] cPinBlock = new byte[16];
                                            byte[] cPan = "".getBytes();
                                            logger.debug("[startOfflinePinInput] cipherPan:" + ISOUtils.hexString(cPan) + ";offlinePinType:" + keyType);
                                            logger.debug("[startOfflinePinInput] rsaKey:" + rsaKey);
                                            // Passes the key index, algorithm byte, encrypted key,
                                            // an empty PAN, the encrypted PIN, the optional RSA
                                            // key and the key type. The result is written into the
                                            // 16-byte cPinBlock. On return 0 only its first 8
                                            // bytes go to onFinish with code 0x08; any other
                                            // return value goes to onError(-1) with that value in
                                            // the text.
                                            int i = NdkApiManager.getNdkApiManager().getSecN()
                                                    .NDK_SecVerifyPIN((byte) keyIndex, (byte) javaAlgMode,
                                                            (byte) encryptedPinKey.length, encryptedPinKey
                                                            , cPan, tmpRes.length, tmpRes
                                                            , rsaKey, cPinBlock
                                                            , (byte) keyType);
                                            if (i == 0) {
                                                byte[] finalPinBlock = new byte[8];
                                                System.arraycopy(cPinBlock, 0, finalPinBlock, 0, 8);
                                                logger.debug("[startOfflinePinInput] finalPinBlock length:" + finalPinBlock.length);
                                                pinInputListener.onFinish(0x08, finalPinBlock, null);
                                            } else {
                                                logger.error("[startOfflinePinInput] NDK_SecVerifyPIN failed,ret=" + i);
                                                pinInputListener.onError(-1, "NDK_SecVerifyPIN failed,ret=" + i);
                                            }
                                        }
                                    } else {
                                        logger.info("[startOfflinePinInput]Press cancel key");
                                        pinInputListener.onCancel();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // One catch covers the whole worker. Every exception, including the
                    // unsupported-model and unsupported-algorithm throws, becomes onError(-1,
                    // exception text).
                    e.printStackTrace();
                    pinInputListener.onError(-1, "" + e);
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread, unlike offline input. Any model but SP throws
     * UnsupportedOperationException straight to the caller. For SP, exceptions from
     * startPlainPinInput2 are caught and reported as onError(-1, "Exception:" + text).
     */
    @Override
    public void startPlainPinInput(final int timeout,
                                   final PinInputListener pinInputListener ,
                                   final PinpadExtParams pinpadExtParams) {
        logger.debug("[startPlainPinInput] pinpadModel:"+
                pinpadModel+"; timeout:" + timeout
                +";pinInputListener:"+ pinInputListener
                +";pinpadExtParams:"+ pinpadExtParams);
        if (pinpadModel != PinpadModel.SP) {//海外版无此功能
            throw new UnsupportedOperationException(
                    "The overseas of sp100 does not support this method");
        }else{
            //启动输入PIN
            try {
                startPlainPinInput2(timeout,pinInputListener,pinpadExtParams);
            } catch (Exception e) {
                e.printStackTrace();
                pinInputListener.onError(-1, "Exception:" + e);
            }
        }
    }

    /**
     * Pairs a text with an integer code. Both fields are set only in the constructor and have no
     * setters, so an instance does not change after creation.
     */
    private class LineInfo {
        private String text;
        private int code;

        public LineInfo(String text, int code) {
            this.text = text;
            this.code = code;
        }

        public String getText() {
            return text;
        }

        public int getCode() {
            return code;
        }
    }
}
