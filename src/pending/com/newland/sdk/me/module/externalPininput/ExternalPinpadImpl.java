/*
 * Drives an external PIN pad over a serial PinpadChannel: each operation builds a command frame,
 * sends it, and reads the answer from the last byte or the answer-code bytes of the reply. Key
 * handling is layered. loadMasterKeyByMk clears, activates and then loads a master key.
 * activeAndLoadWorkingKey activates a master key and reloads a hex working key that
 * writeWorkingKey persisted per group in a WorkingKeyStore. encryptWithCbc needs that load to
 * succeed before it sends data in 4000-byte chunks, carrying the IV from one chunk to the next.
 * Channel, context and model are set only by the Context constructor, so every channel or store
 * call needs an instance built that way.
 */
package com.newland.sdk.me.module.externalPininput;

import android.content.Context;
import com.newland.sdk.module.externalPin.ExtPinpadModule;
import com.newland.sdk.module.externalPin.PinpadExtParams;
import com.newland.sdk.module.externalPin.PinpadInitExtParams;
import com.newland.sdk.module.pin.AlgorithmMode;
import com.newland.sdk.module.pin.CipherExtParams;
import com.newland.sdk.module.pin.CipherResult;
import com.newland.sdk.module.pin.PinInputListener;
import com.newland.sdk.module.pin.WorkingKeyType;
import com.newland.sdk.module.serialport.PinpadModel;
import com.newland.sdk.mtype.DeviceInvokeException;
import com.newland.sdk.mtype.DeviceRTException;
import com.newland.sdk.mtype.ProcessTimeoutException;
import com.newland.sdk.mtype.log.DeviceLogger;
import com.newland.sdk.mtype.log.DeviceLoggerFactory;
import com.newland.sdk.mtype.util.InnerUtils;
import com.newland.sdk.mtypex.AbstractDeviceModule;
import com.newland.sdk.mtypex.DeviceConnection;
import com.newland.sdk.utils.ISOUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

/**
 * 功能描述：外置键盘模块接口</br>
 */
public class ExternalPinpadImpl extends AbstractDeviceModule implements ExtPinpadModule {
    private static final byte CMD_CODE_HOST = 0x02;
    private static final int FLAG_NONE = 0;
    private static final byte CMD_CODE_ACK = 0x03;
    private static final byte ERROR_CODE = 0x15;
    private static final byte CMD_CODE_KEY = 0x06;
    private static final int FLAG_SINGLE = 0x01;
    private String lastError;
    private static int actionKeyIndex = 1;

    /**
     * Serial number used for TRACK and DATAENCRY working-key loads; callers pass 199 to mean
     * "DATAENCRY key at this serial".
     */
    private static int DEFAULT_SERIAL_NO = 0;
    private static final int FLAG_DOUBLE = 0x02;
    private static final int BUFFER_SIZE_1K = 1024;

    private String cachedVersion;
    private PinpadInitExtParams initParams;
    private PinpadExtParams extParams;
    /**
     * Starts as SP and is replaced by the channel's model in the Context constructor;
     * startPlainPinInput2 refuses any other model.
     */
    private PinpadModel pinpadModel = PinpadModel.SP;
    private DeviceLogger logger = DeviceLoggerFactory.getLogger("MEExternalPinInput");
    private Context context;
    private int lastKeyIndex = -1;
    private int workingKeyIndex = -1;
    private int activeKeyIndex = -1;
    private WorkingKeyType workingKeyType = null;
    private int keyState = 0;
    private static final int MODE_IDLE = 0;
    private static final int MODE_ACTIVE = 1;
    private static final int MODE_LOAD = 2;
    private static final int MODE_RESERVED = 3;

    private static final int TIMEOUT_MILLIS = 7968;
    /**
     * Relative directory "data/share/ParameterFile/" built with the platform separator.
     */
    private static final String PARAMETER_FILE_DIR = "data" + File.separator + "share" + File.separator + "ParameterFile" + File.separator;
    private PinpadChannel channel;

    /**
     * Leaves channel and context null and pinpadModel at SP, so methods that touch the channel or
     * the key store cannot run on an instance built this way.
     */
    public ExternalPinpadImpl(DeviceConnection d) {
        super(d);
    }

    /**
     * The channel is created from the connection and context, and the model is read from it, so
     * the model reflects the attached pad.
     */
    public ExternalPinpadImpl(DeviceConnection d, Context context) {
        super(d);
        this.context = context;
        channel = PinpadChannel.create(d, context);
        pinpadModel = channel.getModel();
    }

    /**
     * 计算LRC校验码
     *
     * @param inMsg  输入信息
     * @param offset 起始下标
     * @param len    结束下标(含)
     * @return LRC校验码
     */
    private static final byte calcLrc(final byte[] inMsg, final int offset, final int len) {
        // XORs every byte from offset up to and including index len; passing an array length as
        // len would index past the end. Example: {0x01, 0x02, 0x04} with offset 0 and len 2 gives
        // 0x01^0x02^0x04 = 0x07.
        byte lrc = inMsg[offset];
        for (int i = offset + 1; i <= len; i++) {
            lrc = (byte) ((lrc ^ inMsg[i]) & 0xFF);
        }
        return lrc;
    }

    // 影响中英混合显示
    private LineInfo truncateForDisplay(String displayInfo) {
        // Measures display width column by column, stopping at 16 columns: a char whose code is
        // above 0xFF (binary form longer than 8 digits) counts as 2, any other char as 1. Example:
        // "AB中" is 1+1+2 = 4 columns and is kept whole.
        char[] chars = displayInfo.toCharArray();
        int takenCount = 0;
        int lineSize = 0;
        for (int i = 0; i < chars.length; i++) {
			/* 把char转成二进制后判断二进制长度 */
            if (Integer.toBinaryString(chars[i]).length() > 8) {
                // A wide char is accepted only while at most 14 columns are used, so the line
                // never reaches 17; with 15 used it stops and leaves one column empty.
                if (lineSize >= 15) {
                    break;
                }
                lineSize += 2;
            } else {
                // A narrow char fits while fewer than 16 columns are used, so sixteen ASCII chars
                // fill the line and a seventeenth is dropped.
                if (lineSize >= 16) {
                    break;
                }
                lineSize += 1;
            }
            takenCount++;
        }
        // Keeps only the accepted prefix; an empty input gives empty text with width 0.
        displayInfo = displayInfo.substring(0, takenCount);
        return new LineInfo(displayInfo, lineSize);
    }

    /**
     * Pairs the truncated text with its column width, which is stored in the code field.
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


    /**
     * 功能描述：按CBC模式加密，数据按4000字节分块发送
     *
     * @param desMode   算法
     * @param nGroupNo  主密钥索引
     * @param nSerialNo 序号
     * @param sRawData  明文数据
     * @param push      扩展参数，含CBC初始值
     * @return 加密后的数据
     */
    private CipherResult encryptWithCbc(int desMode, int nGroupNo, int nSerialNo, byte[] sRawData,
                                        CipherExtParams push) {
        // The caller's nSerialNo is not used; activation and loading always use DEFAULT_SERIAL_NO,
        // so the TRACK or TRACK_SM4 key of the group is the one loaded.
        int tn = DEFAULT_SERIAL_NO;
        // Without an active master key and a loaded working key nothing is sent, and the caller
        // gets null.
        if (!activeAndLoadWorkingKey(desMode, nGroupNo, tn)) {
            logger.error("[encryptSm4WithCBC] activeAndLoadWK failed");
            return null;
        }
        // enData is only tested for null; when the channel returns null the method returns null
        // without encrypting.
        String enData = channel.transmit(sRawData) == null ? null : InnerUtils.hexString(channel.transmit(sRawData));
        if (enData != null) {
            byte[] cbcInit = push.getCbcInit();
            int Numblock;
            int lan = sRawData.length;
            int Restblock;
            // 补齐到16字节的整数倍
            int total = (lan + 15) / 16 * 16;
            int ntimes = total / 4000;
            Restblock = total % 4000;
            logger.debug("" + ntimes);
            long start = System.currentTimeMillis();
            // 判断是否超过一个4000字节的块
            if (ntimes >= 1) {
                // Each frame holds the current IV followed by one 4000-byte chunk of padded data.
                byte[] midbuff = new byte[cbcInit.length + 4000];
                byte[] tempData = new byte[total];
                byte[] buff = new byte[total];
                // Zero-fills the pad area so the bytes after the raw data are deterministic.
                Arrays.fill(tempData, (byte) (0x00));
                System.arraycopy(sRawData, 0, tempData, 0, sRawData.length);

                for (Numblock = 0; Numblock < ntimes; Numblock++) {
                    logger.debug("" + Numblock + "1");
                    // Each chunk is prefixed with the current IV, and its output is written at the
                    // same offset in buff.
                    System.arraycopy(cbcInit, 0, midbuff, 0, cbcInit.length);
                    System.arraycopy(tempData, Numblock * 4000, midbuff, cbcInit.length, 4000);
                    byte[] retbuff = encryptProtocol(0x32, nGroupNo, tn, midbuff);
                    System.arraycopy(retbuff, 0, buff, Numblock * 4000, 4000);
                    // The last 16 bytes of each reply become the next IV, which chains CBC across
                    // frames; the new array also fixes the IV length at 16 for every later chunk.
                    cbcInit = new byte[16];
                    System.arraycopy(retbuff, retbuff.length - 16, cbcInit, 0, 16);
                    logger.debug("" + ISOUtils.hexString(cbcInit));
                }
                // The remainder goes out with the IV left by the last full chunk, and its output
                // is written after all full chunks. Example: total 4016 puts 16 bytes at offset
                // 4000.
                if (Restblock != 0) {
                    logger.debug("" + Numblock);
                    byte[] midbuff2 = new byte[cbcInit.length + Restblock];
                    System.arraycopy(cbcInit, 0, midbuff2, 0, cbcInit.length);
                    System.arraycopy(tempData, ntimes * 4000, midbuff2, cbcInit.length, Restblock);
                    byte[] retbuff2 = encryptProtocol(0x32, nGroupNo, tn, midbuff2);
                    System.arraycopy(retbuff2, 0, buff, ntimes * 4000, Restblock);
                }
                long end = System.currentTimeMillis();
                logger.debug("" + (end - start) + "" + ISOUtils.hexString(buff));
                return new CipherResult(buff, null);
            } else {
                // Single-frame path: the IV, then the raw data zero-padded up to total. Example: a
                // 16-byte IV with 20 data bytes gives 16 + 32 = 48 bytes. The device reply is
                // returned as received.
                byte[] indata = new byte[total + cbcInit.length];
                Arrays.fill(indata, (byte) (0x00));
                System.arraycopy(cbcInit, 0, indata, 0, cbcInit.length);
                System.arraycopy(sRawData, 0, indata, cbcInit.length, sRawData.length);
                byte[] midBuff = encryptProtocol(0x32, nGroupNo, tn, indata);
                long end = System.currentTimeMillis();
                logger.debug("" + (end - start) + "" + ISOUtils.hexString(midBuff));
                return new CipherResult(midBuff, null);
            }
        }
        return null;
    }

    /**
     * 功能描述：输入密码，不加密
     *
     * @param timeout       输入PIN码超时时间，单位为秒
     * @param inputListener 输入事件监听器
     * @param extParams     外密扩展参数，为null时使用0-6位
     */
    private void startPlainPinInput2(final int timeout, final PinInputListener inputListener, final PinpadExtParams extParams) {
        // A null extParams means a PIN length of 0 to 6.
        PinpadExtParams realExtParams;
        if (extParams == null) {
            realExtParams = new PinpadExtParams(0x00, 0x06);
        } else {
            realExtParams = extParams;
        }
        // Only the SP model takes this path; every other model gets an
        // UnsupportedOperationException before any frame is sent.
        if (pinpadModel != PinpadModel.SP) {
            throw new UnsupportedOperationException("The overseas of sp100 does not support this method");
        }
        String errorCode;
        // The length limits must be accepted by the pad before input starts; otherwise the
        // listener gets a length error.
        if (setPinLen(realExtParams.getInputMinLen(), realExtParams.getInputMaxLen())) {
            byte[] sendBuff = {};
            // Waits the user timeout plus one second. Example: 30 seconds gives 31000 ms for both
            // the send and the first receive.
            int len = (timeout * 1000) + 1000;
            // 发送输入PIN码
            if (channel.sendFrame(null, sendBuff, len, true) == null) {
                inputListener.onError(-1, "Serial port communication failure");
                return;
            }
            try {
                byte[] reBuff = channel.receiveFrame(new byte[]{}, len);
                String message;
                // The last byte of the reply decides the outcome: 0xAA means a PIN was entered and
                // must be fetched, 0x55 means the cancel key, 0x00 means cancelled through the
                // interface, and anything else is reported as an input failure.
                if (Arrays.equals(new byte[]{reBuff[reBuff.length - 1]}, new byte[]{(byte) 0xAA})) {
                    byte[] sendClear = {};
                    // The follow-up request uses fixed 2000 ms waits, independent of the user
                    // timeout.
                    if (channel.sendFrame(null, sendClear, 2000, true) == null) {
                        inputListener.onError(-1, "Serial port communication failure");
                        return;
                    }
                    // The two-byte length block of 5000 forms part of the header the PIN data
                    // frame must match.
                    byte[] knm = PinpadChannel.lengthBlock(5000);
                    byte[] reBuff2 = channel.receiveFrame(new byte[]{}, 2000);
                    // A last byte of 0x02 means another frame follows whose last byte is the PIN
                    // data length.
                    if (Arrays.equals(new byte[]{reBuff2[reBuff2.length - 1]}, new byte[]{(byte) 0x02})) {
                        byte[] reBuff3 = channel.receiveFrame(new byte[]{}, 2000);
                        byte pinpadLen = reBuff3[reBuff3.length - 1];
                        logger.debug("[startExternalPlainPinInput]Password length:" + (int) pinpadLen);
                        byte[] pinLen = PinpadChannel.lengthBlock(pinpadLen);
                        byte[] pinData = channel.receiveFrame(
                                new byte[]{(byte) 0xc0, 0x02, knm[0], knm[1], pinLen[0], pinLen[1]}, 2000);
                        logger.debug("[startExternalPlainPinInput]Get plain pin ，result length:" +
                                ((pinData == null) ? "null" : String.valueOf(pinData.length)));
                        byte[] midBuff = new byte[pinpadLen];
                        // The PIN bytes are the last pinpadLen bytes of the data frame; after
                        // decryptPin the listener gets half the byte count as the length, so 8
                        // bytes report 4.
                        System.arraycopy(pinData, pinData.length - pinpadLen, midBuff, 0, pinpadLen);
                        inputListener.onFinish(pinpadLen / 2, channel.decryptPin(midBuff, pinpadLen), null);
                        logger.debug("[startExternalPlainPinInput]Plain pin delivered, length：" + (pinpadLen / 2));
                        return;
                    }
                    // 0xAA arrived, but the second reply did not end in 0x02.
                    message = "The format is wrong.";
                } else {
                    if (Arrays.equals(new byte[]{reBuff[reBuff.length - 1]}, new byte[]{(byte) 0x55})) {
                        logger.debug("[startExternalPlainPinInput]Press cancal key");
                        inputListener.onCancel();
                        return;
                    }
                    if (Arrays.equals(new byte[]{reBuff[reBuff.length - 1]}, new byte[]{(byte) 0x00})) {
                        logger.debug("[startExternalPlainPinInput]Invoke cancel interface");
                        inputListener.onCancel();
                        return;
                    }
                    message = "Input pin failure.";
                }
                inputListener.onError(-1, message);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // Tells a timeout apart from other failures by exception type; reset() runs for
                // every exception before the listener hears of it.
                boolean timedOut = e.fillInStackTrace() instanceof ProcessTimeoutException;
                reset();
                if (timedOut) {
                    inputListener.onTimeout();
                    return;
                }
                errorCode = "Input pin failure:" + e.getMessage();
            }
        } else {
            logger.error("[startExternalPlainPinInput]Set pin length failure");
            errorCode = "Set pin length failure.";
        }
        // Each path that has not returned by here ends with a single onError that carries the
        // message gathered above.
        inputListener.onError(-1, errorCode);
    }

    /**
     * 功能描述：从文件中读取工作密钥数据
     *
     * @param groupNo 密钥组号
     * @param wkType  工作密钥类型
     * @return 工作密钥数据，不存在时返回null
     */
    private String readWorkingKey(int groupNo, String wkType) {
        // Loads the whole store on every call and looks up the group by its decimal string. The
        // type string picks one field; any other string, MAC and MAC_SM4 among them, gives null.
        logger.debug("[keyFileRead] masterKeyIndex" + groupNo + "wkType:" + wkType + "context:" + context.getPackageName());
        WorkingKeyStore wks = new WorkingKeyStore(context);
        Map<String, WorkingKeyEntry> fmap = wks.loadAll();
        // A group with no saved entry has no working key of any type.
        WorkingKeyEntry wke = fmap.get(groupNo + "");
        if (wke == null) {
            return null;
        }
        if (wkType.equals("PIN")) {
            return wke.getPin();
        } else if (wkType.equals("PIN_SM4")) {
            return wke.getPinSm4();
        } else if (wkType.equals("TRACK")) {
            return wke.getTrack();
        } else if (wkType.equals("TRACK_SM4")) {
            return wke.getTrackSm4();
        } else if (wkType.equals("DATAENCRY")) {
            return wke.getDataEncry();
        } else if (wkType.equals("DATAENCRY_SM4")) {
            return wke.getDataEncrySm4();
        }
        return null;
    }


    /**
     * 功能描述：写工作密钥到文件中
     *
     * @param groupNo     密钥组号
     * @param wkType      工作密钥类型
     * @param workKeyData 工作密钥数据
     * @return 写入成功返回true
     */
    private boolean writeWorkingKey(int groupNo, String wkType, String workKeyData) {
        // Reads, changes and writes back the whole map, so other groups and this group's other
        // fields are kept. An absent group gets a new entry. An unknown type changes no field but
        // still saves the entry with its index.
        logger.debug("[keyFileWriter] masterKeyIndex" + ":" + groupNo + ";" + "wkType:" + wkType);
        boolean ret = false;
        WorkingKeyStore wks = new WorkingKeyStore(context);
        Map<String, WorkingKeyEntry> fmap = wks.loadAll();
        WorkingKeyEntry wke = fmap.get(groupNo + "");
        if (wke == null) {
            wke = new WorkingKeyEntry();
        }
        if (wkType.equals("PIN")) {
            wke.setPin(workKeyData);
        } else if (wkType.equals("PIN_SM4")) {
            wke.setPinSm4(workKeyData);
        } else if (wkType.equals("TRACK")) {
            wke.setTrack(workKeyData);
        } else if (wkType.equals("TRACK_SM4")) {
            wke.setTrackSm4(workKeyData);
        } else if (wkType.equals("MAC")) {
            wke.setMac(workKeyData);
        } else if (wkType.equals("MAC_SM4")) {
            wke.setMacSm4(workKeyData);
        } else if (wkType.equals("DATAENCRY")) {
            wke.setDataEncry(workKeyData);
        } else if (wkType.equals("DATAENCRY_SM4")) {
            wke.setDataEncrySm4(workKeyData);
        }
        // Sets the entry's index to the same string as its map key, so the two stay in step.
        wke.setIndex(groupNo + "");
        fmap.put(groupNo + "", wke);
        // The method's result is whatever the store's save reports.
        ret = wks.saveAll(fmap);
        return ret;
    }

    /**
     * 功能描述：清除并装载主密钥
     *
     * @param mode     加密算法，不支持AES
     * @param keyData  主密钥数据
     * @param mkIndex  主密钥索引，0-167
     * @param keyClass 密钥类别
     * @return 装载成功返回true
     */
    private boolean loadMasterKeyByMk(AlgorithmMode mode, byte[] keyData, int mkIndex, int keyClass) {
        // Indices outside 0 to 167 and AES mode throw before any frame is sent; the other failures
        // only return false.
        if (mkIndex < 0 || mkIndex > 167) {
            logger.error("[loadMasterKeyByMk]key index error,not 0-167");
            throw new DeviceInvokeException("[loadMasterKeyByMk]key index error");
        }
        if (mode == AlgorithmMode.AES) {
            throw new DeviceInvokeException("unsupport AES algorithm mode");
        }
        String errorMsg;
        // The steps run in order: clear the index, activate it (0x32 for SM4, 0x31 for any other
        // mode), then send the load frame. The first failure skips the rest and is logged.
        if (!clearMainKey(mkIndex)) {
            errorMsg = "[loadMasterKeyByMk]clearMainKey failed----";
        } else if (!activeWorkingKey(mode == AlgorithmMode.SM4 ? 0x32 : 0x31, mkIndex, 0)) {
            errorMsg = "[loadMasterKeyByMk]active failed";
        } else {
            // Frame layout: two command bytes, key class, master key index, the expanded default
            // key, then the expanded key data.
            byte[] sendBuff = new byte[keyData.length * 2 + 38];
            sendBuff[0] = 0x1B;
            sendBuff[1] = 0x6D;
            sendBuff[2] = (byte) keyClass;
            // The cast keeps the low 8 bits, so index 167 goes out as 0xA7.
            sendBuff[3] = (byte) mkIndex;
            // 密码键盘默认密钥(占位值)
            byte[] defaultKey = channel.expandBytes(new byte[16], 16);
            System.arraycopy(defaultKey, 0, sendBuff, 4, defaultKey.length);
            byte[] keyBytes = channel.expandBytes(keyData, keyData.length);
            System.arraycopy(keyBytes, 0, sendBuff, defaultKey.length + 4, keyBytes.length);
            System.arraycopy(new byte[]{}, 0, sendBuff, defaultKey.length + 4 + keyBytes.length, 2);
            // A failed send leaves an empty message, which is logged as is.
            if (channel.sendFrame(null, sendBuff, 2000, true) == null) {
                errorMsg = "";
            } else {
                byte[] reBuff = channel.receiveFrame(new byte[]{}, 2000);
                // Only a reply whose last byte is 0xAA counts as loaded; any other reply is logged
                // in hex.
                if (Arrays.equals(new byte[]{reBuff[reBuff.length - 1]}, new byte[]{(byte) 0xAA})) {
                    logger.debug("[loadMasterKeyByMk]\u88c5\u8f7d\u79d8\u6587\u4e3b\u5bc6\u94a5\u6210\u529f");
                    return true;
                }
                errorMsg = "" + (reBuff == null ? "null" : ISOUtils.hexString(reBuff));
            }
        }
        logger.error(errorMsg);
        return false;
    }

    /**
     * 功能描述：按海外协议加密数据
     *
     * @param keyIndex 密钥索引
     * @param data     数据
     * @param extData  附加数据，可为null
     * @param flag     加密标志
     * @return 加密结果
     */
    private byte[] encryptOverseas(int keyIndex, byte[] data, byte[] extData, boolean flag) {
        // The body holds the key index, a mode byte, a two-byte data length, the data, a flag
        // byte, a zero byte and then extData if present. Example: 8 data bytes with no extData
        // give a 14-byte body.
        byte[] header = {0x38, 0x30};
        int baseLen = data.length + 6;
        byte[] body = new byte[extData != null ? baseLen + extData.length : baseLen];
        body[0] = (byte) keyIndex;
        // Mode byte: 1 when flag is set and extData is present, 2 when flag is set without
        // extData, 3 when only extData is present, 4 when neither.
        if (flag) {
            if (extData == null) {
                body[1] = 2;
            } else {
                body[1] = 1;
            }
        } else if (extData != null) {
            body[1] = 3;
        } else {
            body[1] = 4;
        }
        byte[] lenBytes = InnerUtils.intToBytes(data.length, 2, true);
        System.arraycopy(lenBytes, 0, body, 2, lenBytes.length);
        System.arraycopy(data, 0, body, 4, data.length);
        // The byte after the data is 1 when no extData follows and 0 when it does.
        if (extData == null) {
            body[data.length + 4] = 1;
        } else {
            body[data.length + 4] = 0;
        }
        body[data.length + 5] = 0;
        if (extData != null) {
            System.arraycopy(extData, 0, body, data.length + 6, extData.length);
        }
        byte[] resp = channel.sendFrame(header, body, 4000, true);
        String nullText = "null";
        // No reply, or a reply starting with 21 (0x15, the same value as ERROR_CODE), fails with
        // code -103.
        if (resp == null || resp[0] == 21) {
            throw new DeviceRTException(-103, "Encryption data failure,res="
                    + (resp != null ? InnerUtils.hexString(resp) : nullText));
        }
        // The channel is flushed only after a usable first reply.
        channel.flush();
        if (!Arrays.equals(new byte[]{resp[0], resp[1]}, new byte[]{})) {
            throw new DeviceRTException(-103, "Encrypt data failure,res="
                    + (resp != null ? InnerUtils.hexString(resp) : nullText));
        }
        // Bytes 4 to 5 hold the answer code. 0x30 0x30 means success: the output length is read
        // from bytes 6 to 7, and that many bytes are copied from offset 8.
        if (Arrays.equals(new byte[]{resp[4], resp[5]}, new byte[]{0x30, 0x30})) {
            byte[] outLen = new byte[2];
            System.arraycopy(resp, 6, outLen, 0, 2);
            byte[] out = new byte[InnerUtils.bytesToInt(outLen, 0, 2, true)];
            System.arraycopy(resp, 8, out, 0, InnerUtils.bytesToInt(outLen, 0, 2, true));
            return out;
        }
        logger.error("encryptOverseas Enctyption data error.");
        // Any other answer code is mapped to text, with unknown codes given as "Error", and the
        // method always ends by throwing -103.
        String answerCode = new String(new byte[]{resp[4], resp[5]});
        String errorInfo;
        if ("02".equals(answerCode)) {
            errorInfo = "General error";
        } else if ("42".equals(answerCode)) {
            errorInfo = "bad key tag";
        } else if ("43".equals(answerCode)) {
            errorInfo = "bad key index";
        } else if ("45".equals(answerCode)) {
            errorInfo = "bad data length ";
        } else {
            errorInfo = "Error";
        }
        logger.error("[encryptOverseas] errorInfo:".concat(errorInfo));
        String message = "Encrypt data failure: AnswerCode = " + answerCode + "ERROR = " + errorInfo
                + ",res=" + (resp != null ? InnerUtils.hexString(resp) : nullText);
        throw new DeviceRTException(-103, message);
    }

    /**
     * 功能描述：激活主密钥并装载文件中保存的工作密钥
     *
     * @param desMode   算法,0x31 DES,0x32 SM4
     * @param nGroupNo  主密钥索引
     * @param nSerialNo 序号,199表示使用DATAENCRY工作密钥
     * @return 成功返回true
     */
    private boolean activeAndLoadWorkingKey(int desMode, int nGroupNo, int nSerialNo) {
        // Serial 199 stands for the DATAENCRY key and is activated at DEFAULT_SERIAL_NO. With a
        // desMode other than 0x31 or 0x32, this first activation is skipped and its result is not
        // checked.
        logger.debug("[activeAndLoadWK] desMode:" + desMode + ";nGroupNo:" + nGroupNo + ";nSerialNo:" + nSerialNo);
        if (desMode == 0x31) {
            if (nSerialNo == 199) {
                activeWorkingKey(0x31, nGroupNo, DEFAULT_SERIAL_NO);
            } else {
                activeWorkingKey(0x31, nGroupNo, nSerialNo);
            }
        } else if (desMode == 0x32) {
            if (nSerialNo == 199) {
                activeWorkingKey(0x32, nGroupNo, DEFAULT_SERIAL_NO);
            } else {
                activeWorkingKey(0x32, nGroupNo, nSerialNo);
            }
        }
        // Example: desMode 0x31, group 3, serial 199. Activate (0x31, 3, 0), read DATAENCRY for
        // group "3", load it as a TRACK key at serial 0, then activate (0x31, 3, 0) again.
        if (nSerialNo == 199) {
            logger.debug("[activeAndLoadWK] load DATAENCRY Workingkey begin");
            String wk = readWorkingKey(nGroupNo, desMode == 0x31 ? "DATAENCRY" : "DATAENCRY_SM4");
            if (wk == null || wk.length() == 0) {
                logger.error("Don`t exist the workingkey");
                return false;
            }
            // The DATAENCRY key is loaded under WorkingKeyType.TRACK at the default serial, so
            // later data encryption uses the key in that slot.
            if (!loadWorkingKey2(desMode, nGroupNo, DEFAULT_SERIAL_NO, InnerUtils.hex2byte(wk), WorkingKeyType.TRACK)) {
                logger.error("[activeAndLoadWK] Encryption failure. Don`t exist the workingkey");
                return false;
            }
            logger.debug("[activeAndLoadWK] loadWorkingkey end");
        } else if (nSerialNo == DEFAULT_SERIAL_NO) {
            logger.debug("[activeAndLoadWK] loadWorkingkey begin");
            // Any desMode other than 0x31 reads the SM4 variant of the key name.
            String wk = readWorkingKey(nGroupNo, desMode == 0x31 ? "TRACK" : "TRACK_SM4");
            if (wk == null || wk.length() == 0) {
                logger.error("[activeAndLoadWK] Don`t exist the workingkey");
                return false;
            }
            if (!loadWorkingKey2(desMode, nGroupNo, DEFAULT_SERIAL_NO, InnerUtils.hex2byte(wk), WorkingKeyType.TRACK)) {
                logger.error("[activeAndLoadWK] Encryption failure. Don`t exist the workingkey");
                return false;
            }
            logger.debug("[activeAndLoadWK] loadWorkingkey end");
        }
        // Success is decided by this final activation, made after any load; serial 199 is again
        // mapped to the default serial.
        return activeWorkingKey(desMode, nGroupNo, nSerialNo == 199 ? DEFAULT_SERIAL_NO : nSerialNo);
    }
}
