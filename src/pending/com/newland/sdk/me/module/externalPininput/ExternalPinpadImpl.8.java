/*
 * Drives an external PIN pad over a serial channel by building byte-level request packets for
 * three jobs: loading working keys, running RSA processing under a stored key index, and putting
 * text lines on the pad's display. Each public method first branches on pinpadModel. The SP form
 * uses escape-prefixed packets or named key writes. The SP_OVERSEAS form passes a two-byte ASCII
 * command code with each request and places a big-endian length field inside it. Requests go
 * through the shared channel with a timeout argument of 2000. The overseas key and RSA paths
 * discard any remaining input after a non-null reply, then check the command echo and a two-byte
 * ASCII answer code. Failures are mostly logged and reported as false or null, except that an
 * overseas RSA exchange with no reply or a leading 0x15 throws DeviceRTException.
 */
package com.newland.sdk.me.module.externalPininput;

import android.content.Context;
import com.newland.sdk.module.externalPin.ExtPinpadModule;
import com.newland.sdk.module.pin.AlgorithmMode;
import com.newland.sdk.module.pin.WorkingKeyType;
import com.newland.sdk.module.serialport.PinpadModel;
import com.newland.sdk.mtype.DeviceRTException;
import com.newland.sdk.mtype.log.DeviceLogger;
import com.newland.sdk.mtype.log.DeviceLoggerFactory;
import com.newland.sdk.mtype.util.InnerUtils;
import com.newland.sdk.mtypex.AbstractModule;
import com.newland.sdk.utils.ISOUtils;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements ExtPinpadModule on top of AbstractModule. Its per-instance state is the channel, the
 * selected pad model and the key-tracking fields, while the MAC working-key index is a static
 * shared by every instance.
 */
public class ExternalPinpadImpl extends AbstractModule implements ExtPinpadModule {

    /**
     * Passed as the working-key index for every SP MAC load, in place of the caller's
     * workingKeyIndex argument; because it is static, any change to it is seen by all instances at
     * once.
     */
    private static int workKeyIndex = 1;

    private static final int DEFAULT_KEK_INDEX = 1;
    private DeviceLogger logger = DeviceLoggerFactory.getLogger("MEExternalPinInput");

    /**
     * Serial link to the pad. It must be non-null before any path that calls exchange, receive or
     * discardInput, since those calls are made on it directly without a check.
     */
    private PinpadChannel channel;

    /**
     * Selects which packet format each public method builds; it starts as SP, so the SP paths are
     * taken unless the model is changed.
     */
    private PinpadModel pinpadModel = PinpadModel.SP;
    private int lastKeyIndex = -1;
    private int workingKeyIndex = -1;
    private int activeKeyIndex = -1;
    private WorkingKeyType workingKeyType = null;
    private Context context;

    /**
     * Loads an encrypted working key under a master key. For SP it validates the master index and
     * writes the key under a name chosen from type and algorithm. For SP_OVERSEAS it sends one
     * binary key-load packet and inspects the reply.
     */
    @Override
    public boolean loadWorkingKey(final WorkingKeyType wkType,
                                  final AlgorithmMode algorithmMode,
                                  final int masterKeyIndex,
                                  final int workingKeyIndex,
                                  final byte[] data,
                                  final byte[] checkValue) {

        logger.debug("[loadWorkingKey] wkType:" + wkType + "; algorithmMode:" + algorithmMode + ";masterKeyIndex:" + masterKeyIndex + ";workingKeyIndex:" + workingKeyIndex);
        if (pinpadModel == PinpadModel.SP) {
            // Master indexes outside 0..167 are rejected before any key state is touched, so for
            // example 168 logs an error and returns false with the fields below unchanged.
            if (masterKeyIndex >= 0 && masterKeyIndex <= 167) {
                String keyName;
                // Clears the remembered key indexes and type at the start of every SP load that
                // passed the range check.
                this.lastKeyIndex = -1;
                this.workingKeyIndex = -1;
                this.activeKeyIndex = -1;
                this.workingKeyType = null;
                boolean loadRes = false;

                // The key type and algorithm together choose the key name. A wkType other than
                // TRACK, MAC or PIN leaves loadRes false, so the call returns false, while an
                // unsupported algorithm throws UnsupportedOperationException instead.
                switch (wkType) {
                    case TRACK:
                        switch (algorithmMode) {
                            case DES:
                                keyName = "TRACK";
                                // Index 199 redirects a TRACK key to the data-encryption name,
                                // e.g. DES with index 199 writes under DATAENCRY rather than
                                // TRACK; any other index keeps the TRACK name.
                                if (workingKeyIndex == 199) {
                                    keyName = "DATAENCRY";
                                }
                                break;

                            case SM4:
                                keyName = "TRACK_SM4";
                                if (workingKeyIndex == 199) {
                                    keyName = "DATAENCRY_SM4";
                                }
                                break;

                            default:
                                throw new UnsupportedOperationException("Don`t support the algorithmMode");
                        }
                        // The key bytes are handed over as a hex string, and for TRACK keys the
                        // result of this single write decides success.
                        loadRes = writeWorkingKey(masterKeyIndex, keyName, InnerUtils.hexString(data));
                        break;

                    case MAC:
                        switch (algorithmMode) {
                            case DES:
                                // MAC keys take two steps: loadWorkingKey2 with 49 as its first
                                // argument for DES (50 for SM4) and the static workKeyIndex, then
                                // a named write. Only the first step's result is kept in loadRes;
                                // the write's return value is not checked.
                                loadRes = this.loadWorkingKey2(49, masterKeyIndex, workKeyIndex, data, WorkingKeyType.MAC);
                                keyName = "MAC";
                                writeWorkingKey(masterKeyIndex, keyName, InnerUtils.hexString(data));
                                break;
                            case SM4:
                                loadRes = this.loadWorkingKey2(50, masterKeyIndex, workKeyIndex, data, WorkingKeyType.MAC);
                                keyName = "MAC_SM4";
                                writeWorkingKey(masterKeyIndex, keyName, InnerUtils.hexString(data));

                                break;
                            default:
                                throw new UnsupportedOperationException("Don`t support the algorithmMode");
                        }
                        break;
                    case PIN:
                        switch (algorithmMode) {
                            case DES:
                                keyName = "PIN";
                                break;
                            case SM4:
                                keyName = "PIN_SM4";
                                break;
                            default:
                                throw new UnsupportedOperationException("Don`t support the algorithmMode");
                        }
                        // PIN keys, like TRACK keys, succeed or fail on the named write alone, and
                        // the workingKeyIndex argument plays no part on this path.
                        loadRes = writeWorkingKey(masterKeyIndex, keyName, InnerUtils.hexString(data));
                        break;
                    default:
                        break;
                }

                if (loadRes) {
                    return true;
                }

                logger.error("[loadWorkingKey] Load working key failure.");
                return false;
            } else {
                logger.error("[loadWorkingKey] Parameter error, master key is beyond the scope of 0-167.");
                return false;
            }
        } else if (pinpadModel == PinpadModel.SP_OVERSEAS) {
            // Overseas key-load command code, passed to exchange separately from the request body.
            byte[] CMD = {0x35, 0x30};
            // Request layout: master index, algorithm code, key-type code, working index, two-byte
            // key length, key bytes, then three check bytes only when checkValue holds at least
            // three. For example, a 16-byte key with a 4-byte checkValue gives 9 + 16 = 25 bytes,
            // and only the first 3 check bytes are copied.
            byte[] reqData = new byte[6 + data.length];
            if (checkValue != null && checkValue.length >= 3) {
                reqData = new byte[9 + data.length];
            }

            // Indexes are narrowed to one byte, so values above 255 wrap around, e.g. 256 is sent
            // as 0.
            reqData[0] = (byte) masterKeyIndex;
            // AES maps to 1 and SM4 to 3; DES and any other mode share the default case and map to
            // 2.
            switch (algorithmMode) {
                case AES:
                    reqData[1] = 0x01;
                    break;
                case DES:
                default:
                    reqData[1] = 0x02;
                    break;
                case SM4:
                    reqData[1] = 0x03;
                    break;
            }

            // Type codes are 0 for PIN, 1 for MAC and 2 for TRACK; any other type throws before
            // anything is sent to the pad.
            switch (wkType) {
                case PIN:
                    reqData[2] = 0x00;
                    break;
                case MAC:
                    reqData[2] = 0x01;
                    break;
                case TRACK:
                    reqData[2] = 0x02;
                    break;
                default:
                    throw new UnsupportedOperationException("The overseas  of sp100 does not support this workingkey type");
            }

            reqData[3] = (byte) workingKeyIndex;

            // The key length is written high byte first, e.g. a 16-byte key becomes 0x00 0x10 at
            // offsets 4 and 5.
            byte[] bytesLen = InnerUtils.intToBytes(data.length, 2, true);

            System.arraycopy(bytesLen, 0, reqData, 4, bytesLen.length);

            System.arraycopy(data, 0, reqData, 6, data.length);

            if (checkValue != null && checkValue.length >= 3) {

                System.arraycopy(checkValue, 0, reqData, data.length + 6, 3);
            }

            byte[] rspData = channel.exchange(CMD, reqData, 2000, true);

            // A missing reply or a first byte of 0x15 counts as failure; after logging, the method
            // falls through to return false.
            if (rspData == null || rspData[0] == 0x15) {
                logger.error("[loadWorkingKey]load working key failed,res=" + (rspData == null ? "null" : InnerUtils.hexString(rspData)));
            } else {
                channel.discardInput();
                byte[] rspCMD = new byte[]{rspData[0], (rspData[1])};

                if (Arrays.equals(rspCMD, new byte[]{})) {
                    byte[] rsaRspCode = new byte[]{rspData[3], (rspData[4])};

                    if (Arrays.equals(rsaRspCode, new byte[]{0x30, 0x30})) {
                        logger.debug("[loadWorkingKey] Load workingkey success.");
                        return true;
                    } else {
                        logger.error("Load workingkey failure.");
                        String errorANSWERCODE = new String(new byte[]{rspData[3], (rspData[4])});
                        String errorInfo = "Error";
                        if ("02".equals(errorANSWERCODE)) {
                            errorInfo = "General error";
                        } else if ("42".equals(errorANSWERCODE)) {
                            errorInfo = "bad key tag";
                        } else if ("43".equals(errorANSWERCODE)) {
                            errorInfo = "bad key index";
                        } else if ("45".equals(errorANSWERCODE)) {
                            errorInfo = "bad data length ";
                        } else if ("46".equals(errorANSWERCODE)) {
                            errorInfo = "Invalid block";
                        }
                        logger.error("[loadWorkingKey] load working key failed: AnswerCode = " + errorANSWERCODE + "ERROR = " + errorInfo + ",res=" + (rspData == null ? "null" : InnerUtils.hexString(rspData)));
                    }
                } else {
                    logger.error("[loadWorkingKey] load working key failed,res=" + (rspData == null ? "null" : InnerUtils.hexString(rspData)));
                }
            }
        } else {
            // Models other than SP and SP_OVERSEAS report success without sending anything to the
            // pad.
            return true;
        }
        return false;
    }

    /**
     * rsa算法加解密
     */
    @Override
    public byte[] rsaEncryDecry(final int index, final byte[] data) {
        logger.debug("[rsaEncryDecry] index:" + index + ";data:" + (data == null ? null : ISOUtils.hexString(data)));
        if (pinpadModel == PinpadModel.SP) {
            // Only the SP path rejects null or empty input up front; a zero-length array returns
            // null without touching the channel.
            if (data == null || data.length < 1) {
                logger.error("[rsaEncryDecry] input data shouldn't be null");
                return null;
            }

            logger.debug("[rsaEncryDecry] data.length:" + data.length);
            // SP packet layout is ESC, 'i', the index byte, a two-byte length, the data, then two
            // trailing check bytes. That is 7 + n bytes in total, e.g. 128 bytes of data gives
            // 135.
            byte[] sendData = new byte[7 + data.length];

            // 封装sendData数据包
            sendData[0] = 0x1B; // ESC
            sendData[1] = 0x69; // i
            sendData[2] = (byte) index;

            // 数据长度转为2位byte，高字节在前，低字节在后
            byte[] dataLen = InnerUtils.intToBytes(data.length, 2, true);
            System.arraycopy(dataLen, 0, sendData, 3, 2);
            // 拷贝数据
            System.arraycopy(data, 0, sendData, 5, data.length);

            // 拷贝校验数据
            System.arraycopy(new byte[]{}, 0, sendData, 5 + data.length, 2);

            logger.debug("[rsaEncryDecry] sendData:" + ISOUtils.hexString(sendData));

            // 串口发送数据
            byte[] respData1 = channel.exchange(null, sendData, 2000, true);
            if (respData1 == null) {
                logger.error("[rsaEncryDecry] Serial port communication failure");
            } else {
                logger.debug("[rsaEncryDecry] rsa-respData1:" + ISOUtils.hexString(respData1));
                // 接收密码键盘返回数据
                byte[] respData2 = channel.receive(new byte[]{}, 2000);

                logger.debug("[rsaEncryDecry] rsa-respData2:" + ISOUtils.hexString(respData2));

                logger.debug("[rsaEncryDecry] the result：" + (respData2 == null ? "null" : InnerUtils.hexString(respData2)));
                // 相应报文为空，交易失败
                if (respData2 == null) {
                    return null;
                }
                // 取出相应码，若不为“响应密文加解密请求”直接返回null
                byte[] response = new byte[2];
                System.arraycopy(respData2, 0, response, 0, 2);
                // C0 02 is the only response code accepted; any other code returns null without
                // logging.
                if (!Arrays.equals(response, new byte[]{(byte) 0xC0, 0x02})) {
                    return null;
                }

                // 取出返回状态字，若不为“处理成功”，直接返回null
                byte[] rspCode = new byte[2];
                System.arraycopy(respData2, 2, rspCode, 0, 2);
                // A non-zero status is logged and the method falls through to return null.
                if (!Arrays.equals(rspCode, new byte[]{0x00, 0x00})) {
                    logger.error("[rsaEncryDecry]  failed,status:" + ISOUtils.hexString(response));
                } else {
                    // 取出加密数据长度
                    byte[] dataLen1 = new byte[2];
                    System.arraycopy(respData2, 4, dataLen1, 0, 2);
                    int reqDataLen = InnerUtils.bytesToInt(dataLen1, 0, 2, true);

                    // 取出加密加密后的数据
                    byte[] encryData = new byte[reqDataLen];
                    // The payload must fill the rest of the reply exactly, e.g. a declared length
                    // of 0x0083 requires a reply of 6 + 131 = 137 bytes.
                    if (respData2.length - 6 == reqDataLen)
                    {
                        System.arraycopy(respData2, 6, encryData, 0, reqDataLen);

                        logger.debug("[rsaEncryDecry] the result：" + InnerUtils.hexString(encryData));
                        if (reqDataLen == 1 && Arrays.equals(encryData, new byte[]{0x55})) {
                            encryData = null;
                        }
                        // 取出加解密数据长度
                        byte[] encryDataLen = new byte[2];
                        // Inside the payload, bytes 1 and 2 hold a second big-endian length and
                        // the result starts at byte 3. So a 131-byte payload must declare 128 for
                        // 128 result bytes to be returned.
                        System.arraycopy(encryData, 1, encryDataLen, 0, 2);
                        reqDataLen = InnerUtils.bytesToInt(encryDataLen, 0, 2, true);
                        if (encryData.length - 3 == reqDataLen) {
                            // 取出加解密后数据
                            byte[] result = new byte[reqDataLen];
                            System.arraycopy(encryData, 3, result, 0, reqDataLen);
                            logger.debug("[rsaEncryDecry] the result：" + InnerUtils.hexString(result));
                            return result;
                        } else {
                            logger.error("[rsaEncryDecry] RSrspEncryDecryCode.lengthAEncryDecry failed, expected:" + reqDataLen
                                    + ", but received:" + (respData2.length - 6));
                        }
                    } else {
                        logger.error("[rsaEncryDecry] RSrspEncryDecryCode.lengthAEncryDecry failed,encrypt data length error,expected:"
                                + reqDataLen + ", but received:" + (respData2.length - 6));
                    }

                }

            }

        } else {
            // Overseas RSA command code; the reply checked below must echo 0x37 0x6C.
            byte[] CMD = new byte[]{0x37, 0x6B};

            // Request body is the index byte, a two-byte length and the data, 3 + n bytes in all,
            // e.g. 256 bytes of data gives 259.
            byte[] reqData = new byte[3 + data.length];
            reqData[0] = (byte) index;

            // 数据长度转为2位byte，高字节在前，低字节在后
            byte[] dataLen = InnerUtils.intToBytes(data.length, 2, true);
            System.arraycopy(dataLen, 0, reqData, 1, 2);
            // 拷贝数据
            System.arraycopy(data, 0, reqData, 3, data.length);

            logger.debug("[rsaEncryDecry] rsa encry reqData:" + ISOUtils.hexString(reqData));
            byte[] rspDate = channel.exchange(CMD, reqData, 2000, true);
            logger.debug("[rsaEncryDecry] rsa encry rspCode:" + (rspDate == null ? null : ISOUtils.hexString(rspDate)));
            // Unlike the SP path, a missing reply or a leading 0x15 throws DeviceRTException with
            // code -103 rather than returning null.
            if (rspDate == null || rspDate[0]==0x15) {
                throw new DeviceRTException(-103, "RSA Encryption data failure," + "res=" + (rspDate == null ? "null" : InnerUtils.hexString(rspDate)));
            }

            channel.discardInput();
            // At least seven bytes are needed to read the command echo (bytes 0-1), the answer
            // code (3-4) and the result length (5-6); byte 2 is not inspected.
            if (rspDate.length < 7) {
                logger.error("[rsaEncryDecry] response length error:" + ISOUtils.hexString(rspDate));
                return null;
            }
            byte[] rspCMD = new byte[]{rspDate[0], (rspDate[1])};

            if (!Arrays.equals(rspCMD, new byte[]{0x37, 0x6c})) {
                logger.error("[rsaEncryDecry] message type error---");
                return null;
            }
            byte[] rspRsaEncryCode = new byte[]{rspDate[3], (rspDate[4])};

            // The answer code must be ASCII "00" (0x30 0x30); any other code is logged and yields
            // null.
            if (!Arrays.equals(rspRsaEncryCode, new byte[]{0x30, 0x30})) {
                logger.error("[rsaEncryDecry] error code:" + ISOUtils.hexString(rspRsaEncryCode));
                return null;
            }
            byte[] encryRspData = null;
            byte[] dataLen1 = new byte[]{rspDate[5], (rspDate[6])};
            int rsaRspLen = InnerUtils.bytesToInt(dataLen1, 0, 2, true);
            logger.debug("[rsaEncryDecry] rsa len :" + rsaRspLen);
            // Only a declared length larger than what arrived is rejected, so extra trailing bytes
            // are ignored. For example, length 256 with 270 bytes after the header returns the
            // first 256.
            if (rsaRspLen > rspDate.length - 7) {
                logger.error("[rsaEncryDecry] rsa data length error,expected:" + rsaRspLen + ", but received:" + (rspDate.length - 7));
                return null;
            }
            encryRspData = new byte[rsaRspLen];
            System.arraycopy(rspDate, 7, encryRspData, 0, rsaRspLen);
            logger.debug("[rsaEncryDecry] rsa encry/decry result:" + ISOUtils.hexString(encryRspData));
            return encryRspData;
        }
        return null;
    }

    /**
     * Writes lines to the pad display and reports the outcome as a boolean. Any exception raised
     * inside the body is printed and the method returns false.
     */
    @Override
    public boolean showMessage(List<byte[]> listData) {
        try {
            // A null or empty list is rejected before any model-specific packet is built.
            if (listData == null || listData.size() < 1) {
                logger.error("[showMessage] inputData should not be null");
                return false;
            }
            byte[] reqData = null;
            if (pinpadModel == PinpadModel.SP) {
                // 封装发送数据包（分行发送）
                int index = 1;
                for (byte[] bytesData : listData) {
                    if (bytesData != null && bytesData.length > 0) {
                        // 封装字节码
                        reqData = new byte[5 + bytesData.length];
                        reqData[0] = 0x1B;// ESC
                        reqData[1] = 0x44;// D
                        reqData[2] = ((index++) + "").getBytes("")[0];
                        System.arraycopy(bytesData, 0, reqData, 3, bytesData.length);
                        reqData[3 + bytesData.length] = 0x0D;
                        reqData[4 + bytesData.length] = 0x0a;
                        // 串口收发密码键盘数据
                        byte[] respData1 = channel.exchange(null, reqData, 2000, true);
                        // 没有响应，交易失败
                        if (respData1 == null) {
                            logger.error("[showMessage] Serial port communication failure");
                            return false;
                        }
                        byte[] respData2 = channel.receive(new byte[]{}, 2000);
                        logger.debug("[showMessage] rspShowMsgCode=" + (respData2 == null ? null : InnerUtils.hexString(respData2)));
                        // Each line needs a second read whose last byte is 0xAA. A null second
                        // read is not treated as a failure, and the first bad acknowledgement
                        // stops the loop with false, leaving later lines unsent.
                        if (respData2 != null && !Arrays
                                .equals(new byte[]{respData2[respData2.length - 1]}, new byte[]{(byte) 0xAA})) {
                            {
                                return false;
                            }
                        }
                    }
                }
                return true;

            } else if ((pinpadModel == PinpadModel.SP_OVERSEAS)) {

                if (!Locale.getDefault().getCountry().equalsIgnoreCase("")) {
                    // All lines are packed into one buffer, each followed by a 0x1C separator, and
                    // a null or empty entry contributes just the separator. For example, lines
                    // "AB" and "C" give A B 1C C 1C, 5 bytes.
                    byte[] CMD = new byte[]{0x33, 0x43};

                    byte[] sendData = null;
                    byte[] lastData = null;
                    int offset = 0;

                    // offset keeps the running total, so each pass allocates a buffer of the full
                    // size so far and copies the previous buffer in front of the new line.
                    for (byte[] listData111 : listData) {
                        byte[] showMessage;
                        if (listData111 != null && listData111.length > 0) {

                            showMessage = new byte[listData111.length + 1];
                            System.arraycopy(listData111, 0, showMessage, 0, listData111.length);
                            offset += listData111.length;

                            System.arraycopy(new byte[]{0x1C}, 0, showMessage, listData111.length, 1);
                            offset += 1;
                        } else {
                            showMessage = new byte[]{0x1C};
                            offset += 1;
                        }

                        // Append this line to the data collected so far
                        if (lastData != null && lastData.length > 0) {
                            logger.debug("[showMessage] offset2======" + offset);
                            int num = lastData.length;
                            byte[] finalReqData1 = new byte[num];
                            System.arraycopy(lastData, 0, finalReqData1, 0, lastData.length);
                            logger.debug("[showMessage] lastData=" + InnerUtils.hexString(finalReqData1));
                            sendData = new byte[offset];
                            System.arraycopy(finalReqData1, 0, sendData, 0, num);
                            logger.debug("[showMessage] finalReqData1=" + InnerUtils.hexString(sendData));
                            System.arraycopy(showMessage, 0, sendData, num, showMessage.length);
                            logger.debug("[showMessage] finalReqData2=" + InnerUtils.hexString(sendData));
                        } else {
                            logger.debug("[showMessage] offset2======" + offset);
                            sendData = new byte[offset];
                            System.arraycopy(showMessage, 0, sendData, 0, showMessage.length);
                            logger.debug("[showMessage] finalReqData=" + InnerUtils.hexString(sendData));
                        }

                        lastData = sendData;

                    }
                    byte[] rspDate = channel.exchange(CMD, sendData, 2000, true);
                    if (rspDate != null || rspDate[0] == 0x06) {
                        return true;
                    }
                    logger.error("[showMessage] Show message failure, the result:" + (rspDate == null ? "null" : InnerUtils.hexString(rspDate)));
                    return false;
                } else {
                    // This format uses command 0x38 0x34 and takes one or two lines. The body is a
                    // header of 01 00 00, a two-byte big-endian length, then the text, with 0x1C
                    // between two lines.
                    byte[] CMD;
                    if (listData == null) {
                        return false;
                    }
                    // A single line gives a 5 + n byte request, e.g. 10 characters produce length
                    // 0x000A and 15 bytes in total.
                    if (1 == listData.size()) {

                        if (listData.get(0) != null && listData.get(0).length >= 0) {
                            CMD = new byte[]{0x38, 0x34};
                            reqData = new byte[5 + listData.get(0).length];
                            reqData[0] = 0x01;
                            reqData[1] = 0x00;
                            reqData[2] = 0x00;
                            byte[] bytesToLen = InnerUtils.intToBytes(listData.get(0).length, 2, true);
                            System.arraycopy(bytesToLen, 0, reqData, 3, 2);
                            System.arraycopy(listData.get(0), 0, reqData, 5, listData.get(0).length);

                        } else {
                            return false;
                        }
                    } else if (2 == listData.size()) {
                        CMD = new byte[]{0x38, 0x34};
                        if (listData.get(0) != null && listData.get(0).length >= 0) {

                            if (listData.get(1) != null && listData.get(1).length >= 0) {
                                // Two lines are joined by one 0x1C that is counted in the length,
                                // e.g. lines of 4 and 6 bytes give length 11 and a 16-byte
                                // request.
                                reqData = new byte[5 + listData.get(0).length + listData.get(1).length + 1];
                                reqData[0] = 0x01;
                                reqData[1] = 0x00;
                                reqData[2] = 0x00;
                                byte[] bytesToLen = InnerUtils.intToBytes(listData.get(0).length + listData.get(1).length + 1, 2, true);
                                System.arraycopy(bytesToLen, 0, reqData, 3, 2);
                                System.arraycopy(listData.get(0), 0, reqData, 5, listData.get(0).length);
                                reqData[5 + listData.get(0).length] = 0x1C;
                                System.arraycopy(listData.get(1), 0, reqData, 6 + listData.get(0).length, listData.get(1).length);

                            } else {
                                // A null second line sends the first line alone, with no
                                // separator.
                                reqData = new byte[5 + listData.get(0).length];
                                reqData[0] = 0x01;
                                reqData[1] = 0x00;
                                reqData[2] = 0x00;
                                byte[] bytesToLen = InnerUtils.intToBytes(listData.get(0).length, 2, true);
                                System.arraycopy(bytesToLen, 0, reqData, 3, 2);
                                System.arraycopy(listData.get(0), 0, reqData, 5, listData.get(0).length);
                            }
                        } else {
                            if (listData.get(1) != null && listData.get(1).length >= 0) {
                                // A null first line still sends the separator ahead of the second
                                // line, so the length is one more than the text, e.g. 6 bytes of
                                // text gives length 7.
                                reqData = new byte[6 + listData.get(1).length];
                                reqData[0] = 0x01;
                                reqData[1] = 0x00;
                                reqData[2] = 0x00;
                                byte[] bytesToLen = InnerUtils.intToBytes(listData.get(1).length + 1, 2, true);
                                System.arraycopy(bytesToLen, 0, reqData, 3, 2);
                                reqData[5] = 0x1C;
                                System.arraycopy(listData.get(1), 0, reqData, 6, listData.get(1).length);
                            } else {
                                return false;
                            }
                        }

                    } else {
                        // Lists of more than two lines are refused by this format and return
                        // false.
                        return false;
                    }
                    byte[] rspDate = channel.exchange(CMD, reqData, 2000, true);
                    if (rspDate != null || rspDate[0] == 0x06) {
                        return true;
                    }
                    logger.error("[showMessage] failure, the result:" + (rspDate == null ? "null" : InnerUtils.hexString(rspDate)));
                    return false;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
