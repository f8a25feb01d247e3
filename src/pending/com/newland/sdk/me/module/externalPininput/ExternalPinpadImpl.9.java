/*
 * Drives an external PIN pad over a PinpadChannel by packing requests into byte frames and reading
 * the pad's replies. showMessage renders up to two text lines as 16x16 dot bitmaps and sends them
 * in one frame. startExternalPinInput returns at once and does its work on a new thread, reporting
 * finish, cancel, timeout or error only through the PinInputListener. The pinpadModel field picks
 * the path: on SP, PIN entry is handed to startExternalPinInput2 and showMessage is refused, while
 * on SP_OVERSEAS both frames are built here, with PIN entry optionally preceded by a
 * password-range frame. Both calls use the shared channel, and the PIN path also keeps its params
 * and PAN in the extParams and lastError fields for the worker thread to read.
 */
package com.newland.sdk.me.module.externalPininput;

import android.content.Context;
import android.util.Log;
import com.newland.sdk.module.externalPin.ExtPinpadModule;
import com.newland.sdk.module.externalPin.MessageExtParams;
import com.newland.sdk.module.externalPin.PinpadExtParams;
import com.newland.sdk.module.font.FontUtils;
import com.newland.sdk.module.pin.AccountInputType;
import com.newland.sdk.module.pin.AlgorithmMode;
import com.newland.sdk.module.pin.KeyManagement;
import com.newland.sdk.module.pin.PinInputListener;
import com.newland.sdk.module.serialport.PinpadModel;
import com.newland.sdk.mtype.DeviceRTException;
import com.newland.sdk.mtype.log.DeviceLogger;
import com.newland.sdk.mtype.log.DeviceLoggerFactory;
import com.newland.sdk.mtype.util.InnerUtils;
import com.newland.sdk.mtypex.AbstractDeviceModule;
import com.newland.sdk.utils.ISOUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Every exchange goes through channel.transmit; on the success path channel.endTransmit is called
 * once the null and failure checks on the reply have passed, before the rest of the reply is
 * interpreted.
 */
public class ExternalPinpadImpl extends AbstractDeviceModule implements ExtPinpadModule {

    /**
     * Passed to FontUtils when showMessage renders text into dot bitmaps.
     */
    private Context context;
    /**
     * Set by startExternalPinInput from its pinpadParams argument and read by the worker thread;
     * when null, the worker replaces it with a default built from the account type plus 0 and 6.
     */
    private PinpadExtParams extParams;
    /**
     * Selects the protocol path in both public methods; it starts as SP, where showMessage is
     * refused.
     */
    private PinpadModel pinpadModel = PinpadModel.SP;
    /**
     * Holds the PAN string given to startExternalPinInput; the SP_OVERSEAS path replaces a null or
     * empty value with sixteen '0' characters before sending it.
     */
    private String lastError;
    private DeviceLogger logger = DeviceLoggerFactory.getLogger("MEExternalPinInput");
    /**
     * Carries every frame to the pad; transmit takes a two-byte command, the request body, a wait
     * in milliseconds and a flag, and its reply is checked for null before use.
     */
    private PinpadChannel channel;
    private int lastKeyIndex = -1;
    private static final String PARAMETER_FILE_DIR = "data" + File.separator
            + "share" + File.separator + "ParameterFile" + File.separator;
    private static final int DEFAULT_KEK_INDEX = 1;

    /**
     * Pairs the text that will be rendered for one display line with the number that showMessage
     * writes as that line's length byte in the frame.
     */
    private class LineInfo {
        private String text;
        private int code;

        public LineInfo(String text, int code) {
            this.text = text;
            this.code = code;
        }

        public String getText() {
            return this.text;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Accepts one or two lines; with more than two, neither branch fills a line, so both go out
     * empty. Any exception, including the UnsupportedOperationException thrown for SP or for an
     * older SP_OVERSEAS firmware, is caught and printed and the call returns false, as it also
     * does for any other model.
     */
    @Override
    public boolean showMessage(List<String> inputData, MessageExtParams messageExtParams) {

        try {
            // A null or empty list is refused before the model is checked, so it returns false on
            // every model without reaching the throw.
            if (inputData == null || inputData.size() < 1) {
                logger.error("[showMessage] inputData should not be null.");
                return false;
            }
            if (pinpadModel == PinpadModel.SP) {
                throw new UnsupportedOperationException(
                        "Don't support this method [showMessage2].");
            } else if (pinpadModel == PinpadModel.SP_OVERSEAS) {
                String version = getVersion();
                // compareTo is a plain string comparison, ordered character by character:
                // V04.00.02 is rejected while V04.00.03 or V04.01.00 pass; a null version skips
                // the check entirely.
                if (version != null && "V04.00.03".compareTo(version) > 0) {
                    throw new UnsupportedOperationException(
                            "Don't support this method [showMessage2], the version must be greater than or equal to V04.00.03.");
                }
                byte[] cmd = {(byte) 0x33, (byte) 0x36};
                byte[] line1Dot = new byte[0];
                byte[] line2Dot = new byte[0];
                int line1Len = 0;
                int line2Len = 0;
                FontUtils fontUtils = new FontUtils();
                // A null or empty line leaves its bitmap empty and its length byte 0, which the
                // frame then encodes as a bare separator.
                if (inputData.size() == 1) {
                    if (inputData.get(0) != null && inputData.get(0).length() > 0) {
                        // The LineInfo returned here supplies both the rendered text and the code
                        // sent as the length byte, so the bitmap and its length byte come from the
                        // same value.
                        LineInfo lineInfo1 = truncateForDisplay(inputData.get(0));
                        line1Dot = fontUtils.getDot_16x16(context,
                                lineInfo1.getText());
                        line1Len = lineInfo1.getCode();
                        logger.debug("[showMessage] line1Len:" + line1Len
                                + ", line1:" + lineInfo1.getText() + ", dot:"
                                + ISOUtils.hexString(line1Dot));
                    } else {
                        line1Dot = new byte[0];
                        line1Len = 0;
                    }
                } else if (inputData.size() == 2) {
                    if (inputData.get(0) != null && inputData.get(0).length() > 0) {
                        LineInfo lineInfo1 = truncateForDisplay(inputData.get(0));
                        line1Dot = fontUtils.getDot_16x16(context,
                                lineInfo1.getText());
                        line1Len = lineInfo1.getCode();
                        logger.debug("[showMessage] line1Len:" + line1Len
                                + ", line1:" + lineInfo1.getText() + ", dot:"
                                + ISOUtils.hexString(line1Dot));
                    } else {
                        line1Dot = new byte[0];
                        line1Len = 0;
                    }
                    if (inputData.get(1) != null && inputData.get(1).length() > 0) {
                        LineInfo lineInfo2 = truncateForDisplay(inputData.get(1));
                        line2Dot = fontUtils.getDot_16x16(context,
                                lineInfo2.getText());
                        line2Len = lineInfo2.getCode();
                        logger.debug("[showMessage] line2Len:" + line2Len
                                + ", line2Len:" + lineInfo2.getText() + ", dot:"
                                + ISOUtils.hexString(line2Dot));
                    } else {
                        line2Dot = new byte[0];
                        line2Len = 0;
                    }
                }
                byte[] reqData = new byte[line1Dot.length + 3 + line2Dot.length
                        + 1];
                // The casts keep only the low 8 bits of each code.
                reqData[0] = (byte) line1Len;
                reqData[1] = (byte) line2Len;

                if (line1Dot.length == 0) {
                    reqData[2] = 0x1C;
                } else {
                    System.arraycopy(line1Dot, 0, reqData, 2, line1Dot.length);
                    reqData[line1Dot.length + 2] = 0x1C;
                }

                if (line2Dot.length == 0) {
                    reqData[line1Dot.length + 3 + line2Dot.length] = 0x1C;
                } else {
                    System.arraycopy(line2Dot, 0, reqData, line1Dot.length + 3,
                            line2Dot.length);
                    reqData[line1Dot.length + 3 + line2Dot.length] = 0x1C;
                }

                // Waits up to 2000 ms; only a reply whose first byte is 6 counts as success, and
                // only then is endTransmit called and true returned.
                byte[] resp = channel.transmit(cmd, reqData,
                        2000, true);
                if (resp == null || resp[0] != 6) {
                    logger.error("[showMessage] Show message failure, the result:"
                            + (resp == null ? "null" : InnerUtils.hexString(resp)));
                    return false;
                }
                channel.endTransmit();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores pinpadParams in extParams and extPan in lastError, then returns at once; a new thread
     * does all transmitting, so no result exists when this method returns. masterKeyIndex is used
     * only on the SP path and workingKeyIndex only on SP_OVERSEAS.
     */
    @Override
    public void startExternalPinInput(final KeyManagement keyManagement,
                                      final AlgorithmMode algorithmMode, final int masterKeyIndex,
                                      final int workingKeyIndex,
                                      String extPan,
                                      final int timeOut,
                                      final PinInputListener listener,
                                      final PinpadExtParams pinpadParams) {
        // The worker reads the PAN and params from these fields (the line messages are read from
        // pinpadParams itself), and it may overwrite both fields.
        extParams = pinpadParams;
        lastError = extPan;

        new Thread(new Runnable() {

            @Override
            public void run() {
                logger.debug("[startExternalPinInput] pinpadModel:" + pinpadModel);
                logger.debug("[startExternalPinInput] keyManagement:"
                        + keyManagement + "; algorithmMode:" + algorithmMode
                        + "; masterKeyIndex:" + masterKeyIndex
                        + "; workingKeyIndex:" + workingKeyIndex);
                // Only the PAN's length is logged, not its digits.
                logger.debug("[startExternalPinInput] extPan length:" + (lastError == null ? null : lastError.length())
                        + "; timeOut:" + timeOut + ": pinInputListener:"
                        + listener + "; pinpadExtParams:" + extParams);
                // A missing params object is replaced by one built with USE_ACCOUNT when a PAN was
                // given and UNUSE_ACCOUNT when not, with 0 and 6 as the other two constructor
                // arguments.
                if (extParams == null) {
                    if (lastError == null) {
                        extParams = new PinpadExtParams(
                                AccountInputType.UNUSE_ACCOUNT, 0, 6);
                    } else {
                        extParams = new PinpadExtParams(
                                AccountInputType.USE_ACCOUNT, 0, 6);
                    }
                }
                // On SP only MKSK with DES or SM4 is accepted; the first argument to
                // startExternalPinInput2 is 49 for DES and 50 for SM4, and the PAN is passed only
                // for USE_ACCOUNT. Any exception it throws becomes onError(-1, message).
                if (pinpadModel == PinpadModel.SP) {
                    if (keyManagement == KeyManagement.MKSK
                            && algorithmMode == AlgorithmMode.DES) {
                        if (extParams.getAcctInputType() == AccountInputType.USE_ACCOUNT) {
                            try {
                                startExternalPinInput2(49, extParams.getInputMinLen(),
                                        extParams.getInputMaxLen(),
                                        masterKeyIndex, lastError, timeOut, listener);
                            } catch (Exception e) {
                                listener.onError(-1, e.getMessage());
                            }
                        } else if (extParams.getAcctInputType() == AccountInputType.UNUSE_ACCOUNT) {
                            try {
                                startExternalPinInput2(49, extParams.getInputMinLen(),
                                        extParams.getInputMaxLen(),
                                        masterKeyIndex, null, timeOut, listener);
                            } catch (Exception e) {
                                listener.onError(-1, e.getMessage());
                            }
                        } else {
                            // Any account type other than USE_ACCOUNT and UNUSE_ACCOUNT ends here
                            // with error code -1.
                            logger.error("--------Don`t support this account type.----------");
                            listener.onError(-1,
                                    "Don`t support this account type.");
                        }

                    } else if (keyManagement == KeyManagement.MKSK
                            && algorithmMode == AlgorithmMode.SM4) {
                        if (extParams.getAcctInputType() == AccountInputType.USE_ACCOUNT) {
                            try {
                                startExternalPinInput2(50, extParams.getInputMinLen(),
                                        extParams.getInputMaxLen(),
                                        masterKeyIndex, lastError, timeOut, listener);
                            } catch (Exception e) {
                                listener.onError(-1, e.getMessage());
                            }
                        } else if (extParams.getAcctInputType() == AccountInputType.UNUSE_ACCOUNT) {
                            try {
                                startExternalPinInput2(50, extParams.getInputMinLen(),
                                        extParams.getInputMaxLen(),
                                        masterKeyIndex, null, timeOut, listener);
                            } catch (Exception e) {
                                listener.onError(-1, e.getMessage());
                            }
                        } else {
                            logger.error("--------Don`t support this account type.----------");
                            listener.onError(-1,
                                    "Don`t support this account type.");
                        }
                    } else {
                        // This runs on the worker thread, so the case is reported through the
                        // listener.
                        logger.error("--------Don`t support this key manage type or algorithm.----------");
                        listener.onError(-1,
                                "Don`t support this key manage type or algorithm");
                    }
                } else if (pinpadModel == PinpadModel.SP_OVERSEAS) {
                    //set pwdrange
                    if (extParams != null && extParams.getPwdRange() != null) {
                        // The password range goes in its own frame: a count byte followed by at
                        // most 12 range bytes. A 15-byte range gives a 13-byte body with count 12
                        // and only the first 12 bytes copied.
                        byte[] cmd = {(byte) 0x42, (byte) 0x48};
                        byte[] pwdrange = extParams.getPwdRange();
                        byte[] reqData = new byte[1 + (pwdrange.length > 12 ? 12 : pwdrange.length)];
                        reqData[0] = (byte) (pwdrange.length > 12 ? 12 : pwdrange.length);
                        System.arraycopy(pwdrange, 0, reqData, 1, reqData[0]);

                        // The wait is timeOut seconds plus one second, e.g. 31000 ms for timeOut
                        // 30.
                        byte[] res = channel.transmit(cmd, reqData, timeOut * 1000 + 1000, true);
                        Log.d("[][]", "startExternalPinInput: reqData=" + InnerUtils.hexString(reqData));
                        // A null reply or one starting with 0x15 aborts the whole PIN entry with
                        // -103 before the PIN frame is sent.
                        if (res == null || res[0] == 0x15) {
                            listener.onError(-103,
                                    "set pwd range,res=" + (res == null ? "null" : InnerUtils
                                            .hexString(res)));
                            return;
                        }
                        logger
                                .debug("set pwdrange ....."
                                        + (res == null ? "null" : ISOUtils
                                        .hexString(res)));
                        channel.endTransmit();
                        // Past that check, a failed range setting is only logged and PIN entry
                        // goes on. Success needs 0x42 0x49 at [0..1] and ASCII "00" at [3..4].
                        if (Arrays.equals(new byte[]{res[0], res[1]},
                                new byte[]{(byte) 0x42, (byte) 0x49})) {
                            if (Arrays
                                    .equals(new byte[]{res[3], res[4]},
                                            new byte[]{(byte) 0x30, (byte) 0x30})) {
                                logger.debug("set pwdrange succ");
                            } else {
                                logger.debug("set pwdrange fail..");
                            }
                        } else {
                            logger.debug("set pwdrange fail");
                        }

                        try {
                            // A 10 ms pause separates the range frame from the PIN frame.
                            Thread.sleep(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //set pwdrange end
                    if (lastError == null || "".equals(lastError)) {
                        logger.debug("[startExternalPinInput]Don't have pan.");
                        lastError = "0000000000000000";
                    }
                    // getBytes uses the platform default charset; for a digit-only PAN that is one
                    // byte per digit, so a 16-digit PAN takes 16 bytes.
                    byte[] clearPan = lastError.getBytes();
                    byte[] cmd = {(byte) 0x33, (byte) 0x32};

                    byte[] reqData;
                    byte[] line1 = null;
                    byte[] line2 = null;
                    byte[] line3 = null;
                    byte[] line4 = null;
                    // Each line message is encoded as GB2312 and left null when absent. An
                    // exception here, for example from a null pinpadParams, is printed and leaves
                    // the lines not yet assigned as null, so the frame still goes out with those
                    // fields empty.
                    try {
                        line1 = pinpadParams.getFirstLineMessage() != null ? pinpadParams
                                .getFirstLineMessage().getBytes("GB2312")
                                : null;
                        line2 = pinpadParams.getSecondLineMessage() != null ? pinpadParams
                                .getSecondLineMessage().getBytes("GB2312")
                                : null;
                        line3 = pinpadParams.getThirdLineMessage() != null ? pinpadParams
                                .getThirdLineMessage().getBytes("GB2312")
                                : null;
                        line4 = pinpadParams.getFourthLineMessage() != null ? pinpadParams
                                .getFourthLineMessage().getBytes("GB2312")
                                : null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int lineLen = 0;
                    lineLen += line1 != null ? line1.length : 0;
                    lineLen += line2 != null ? line2.length : 0;
                    lineLen += line3 != null ? line3.length : 0;
                    lineLen += line4 != null ? line4.length : 0;

                    // Fixed bytes are 10 before the messages plus 4 separators, hence 14. Layout:
                    // [0] working key index, [1] key-scheme byte, [2] 0, PAN from [3], then 0x1C,
                    // 0x01, 0x00, max length, 0x00, timeout, algorithm byte, then four message
                    // fields each closed by 0x1C. A 16-digit PAN and no messages give 30 bytes,
                    // with separators at 26, 27, 28 and 29.
                    reqData = new byte[14 + clearPan.length + lineLen];
                    reqData[0] = (byte) workingKeyIndex;
                    // Scheme byte: MKSK and IBM3624 send 0x03 for SM4, 0x02 for AES and 0x00
                    // otherwise; DUKPT sends 0x01 whatever the algorithm; any other scheme ends
                    // with onError(-1) before the PIN frame is sent.
                    switch (keyManagement) {
                        case MKSK:
                        case IBM3624:
                            reqData[1] = (byte) 0x00;
                            switch (algorithmMode) {
                                case SM4:
                                    reqData[1] = (byte) 0x03;
                                    break;
                                case AES:
                                    reqData[1] = (byte) 0x02;
                                    break;
                                default:
                                    reqData[1] = (byte) 0x00;
                            }
                            break;
                        case DUKPT:
                            reqData[1] = (byte) 0x01;
                            break;
                        default:
                            logger.error("--------Don`t support this key manage type.---------");
                            listener.onError(-1, "Don`t support this key manage type.");
                            return;

                    }
                    reqData[2] = (byte) 0x00;
                    logger.debug("[startExternalPinInput] clearPan length：" + clearPan.length);
                    System.arraycopy(clearPan, 0, reqData, 3, clearPan.length);
                    reqData[clearPan.length + 3] = 0x1C;
                    reqData[clearPan.length + 4] = (byte) 0x01;
                    reqData[clearPan.length + 5] = (byte) 0x00;
                    reqData[clearPan.length + 6] = (byte) extParams.getInputMaxLen(); //max len
                    reqData[clearPan.length + 7] = (byte) 0x00;
                    logger.debug("[startExternalPinInput] timeOut：" + timeOut);
                    // The timeout travels in one byte, so only its low 8 bits survive: 30 is sent
                    // as 30, 300 as 44, while the transmit wait still uses the full value.
                    reqData[clearPan.length + 8] = (byte) timeOut;//Timeout

                    // Algorithm byte at PAN+9: SM4 sends 0x08 with IBM3624 and 0x06 otherwise;
                    // every other algorithm sends 0x07 with IBM3624 and 0x00 otherwise, so DUKPT
                    // sends 0x06 with SM4 and 0x00 for the rest.
                    switch (algorithmMode) {
                        case SM4:
                            if (keyManagement.equals(KeyManagement.IBM3624)) {
                                reqData[clearPan.length + 9] = (byte) 0x08;
                            } else {
                                reqData[clearPan.length + 9] = (byte) 0x06;
                            }
                            break;
                        default:
                            if (keyManagement.equals(KeyManagement.IBM3624)) {
                                reqData[clearPan.length + 9] = (byte) 0x07;
                            } else {
                                reqData[clearPan.length + 9] = (byte) 0x00;
                            }
                    }

                    // offset counts message bytes written so far; each separator index also adds
                    // one for every earlier separator, which is why the base grows from PAN+10 to
                    // PAN+13.
                    int offset = 0;
                    if (line1 != null) {
                        System.arraycopy(line1, 0, reqData, clearPan.length + 10,
                                line1.length);
                        offset += line1.length;
                    }
                    reqData[clearPan.length + 10 + offset] = 0x1C;

                    if (line2 != null) {
                        System.arraycopy(line2, 0, reqData, clearPan.length + 11
                                + offset, line2.length);
                        offset += line2.length;
                    }
                    reqData[clearPan.length + 11 + offset] = 0x1C;

                    if (line3 != null) {
                        System.arraycopy(line3, 0, reqData, clearPan.length + 12
                                + offset, line3.length);
                        offset += line3.length;
                    }
                    reqData[clearPan.length + 12 + offset] = 0x1C;

                    if (line4 != null) {
                        System.arraycopy(line4, 0, reqData, clearPan.length + 13
                                + offset, line4.length);
                        offset += line4.length;
                    }
                    reqData[clearPan.length + 13 + offset] = 0x1C;

                    // Same wait rule as the range frame; a null reply or one starting with 0x15 is
                    // reported as onError(-1) with the reply in hex.
                    byte[] response = channel.transmit(cmd, reqData,
                            timeOut * 1000 + 1000, true);

                    if (response == null || response[0] == 0x15) {
                        logger.error("Input pin failure,res=" + (response == null ? "null" : InnerUtils
                                .hexString(response)));
                        listener.onError(-1, "Input pin failure,res=" + (response == null ? "null" : InnerUtils
                                .hexString(response)));
                        return;
                    }
                    channel.endTransmit();
                    // A reply is read as: [0..1] 0x33 0x33, [3..4] a two-character ASCII status,
                    // [5] the key that ended entry, [6] the PIN length, then the PIN block and,
                    // for DUKPT, the KSN. Any other header gives onError(-103).
                    if (Arrays.equals(new byte[]{response[0], response[1]},
                            new byte[]{(byte) 0x33, (byte) 0x33})) {
                        // Status "00" falls through to the key check; "01" maps to onTimeout and
                        // "04" to onCancel; "02", "42" and "43" get their own text and any other
                        // status the text "Error", each sent with -103.
                        if (Arrays.equals(new byte[]{response[3], response[4]},
                                new byte[]{0x30, 0x30})) {
                        } else {
                            logger.error("[startExternalPinInput] Input pin failure");
                            String errorInfo = "Error";
                            byte[] infoBytes = new byte[2];
                            infoBytes[0] = response[3];
                            infoBytes[1] = response[4];
                            String str = new String(infoBytes);
                            if ("02".equals(str)) {
                                errorInfo = "General error";
                            } else if ("04".equals(str)) {
                                listener.onCancel();
                                return;
                            } else if ("42".equals(str)) {
                                errorInfo = " Bad Key Tag";
                            } else if ("43".equals(str)) {
                                errorInfo = "Bad Key Index";
                            } else if ("01".equals(str)) {
                                listener.onTimeout();
                                return;
                            }
                            logger.error("[startExternalPinInput] Input pin failure,errorInfo:"
                                    + errorInfo);
                            listener.onError(-103, errorInfo);
                            return;
                        }
                        logger.debug("[startExternalPinInput] Input pin successful，key value"
                                + response[5]);

                        // Key 0x36 ends with onCancel; key 0x30 with length 0 ends with
                        // onFinish(0, empty array, null), so an entry confirmed with no digits is
                        // reported as a finish, not an error.
                        byte[] key = new byte[1];
                        key[0] = response[5];
                        if (Arrays.equals(key,
                                new byte[]{(byte) 0x36})) {
                            logger.info("[startExternalPinInput] Press cancel key");
                            listener.onCancel();
                            return;
                        }
                        if (Arrays.equals(key,
                                new byte[]{0x30}) && response[6] == 0x00) {
                            logger.debug("[startExternalPinInput] Press confirmation key");
                            listener.onFinish(0, new byte[0], null);
                            return;
                        }
                        // The block size depends only on the algorithm: 16 bytes for SM4, 8 for
                        // the rest, copied from index 7 whatever pinLen says; a pinLen of zero or
                        // below yields an empty array instead.
                        int pinLen = response[6];
                        logger.debug("[startExternalPinInput] Password length:"
                                + pinLen);
                        byte[] pinData = null;
                        if (algorithmMode == AlgorithmMode.SM4) {
                            pinData = new byte[16];
                        } else {
                            pinData = new byte[8];
                        }

                        if (pinLen > 0) {
                            System.arraycopy(response, 7, pinData, 0,
                                    pinData.length);
                            logger.debug("[startExternalPinInput] Get pin，response"
                                    + InnerUtils.hexString(pinData));
                        } else {
                            pinData = new byte[0];
                        }
                        // For DUKPT the 10-byte KSN follows the block, e.g. bytes 15..24 after an
                        // 8-byte block, or 7..16 when the block is empty.
                        byte[] ksn = null;
                        if (keyManagement == KeyManagement.DUKPT) {
                            ksn = new byte[10];
                            System.arraycopy(response, 7 + pinData.length, ksn, 0,
                                    10);
                        }
                        // The length passed to onFinish is the block size (0, 8 or 16), not the
                        // digit count from [6].
                        listener.onFinish(pinData.length, pinData, ksn);
                    } else {
                        logger.error("[startExternalPinInput] input pin  failed,res="
                                + (response == null ? "null" : InnerUtils
                                .hexString(response)));
                        listener.onError(-103,
                                "input pin  failed,res="
                                        + (response == null ? "null" : InnerUtils
                                        .hexString(response)));
                    }
                }

            }
        }).start();
    }
}
