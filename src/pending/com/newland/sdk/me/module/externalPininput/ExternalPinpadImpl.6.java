/*
 * Drives an external PIN pad for key deletion, DUKPT KSN reads, data encryption and info queries,
 * and chooses between two command protocols by pinpadModel (SP by default, or the overseas
 * variant). On the overseas protocol, deleteKey and getDukptKsn send a two-byte command plus data
 * through channel.sendCommand. They treat a null reply or a leading 0x15 as failure, acknowledge
 * any other reply with sendAck, then check the reply type and the status bytes at offsets 3 and 4.
 * encrypt pads input through the channel. On SP it then loads a working key and encrypts block by
 * block itself; on the overseas model it hands 3984-byte frames to per-scheme helpers and carries
 * the CBC chaining value across frames. getVersion caches the firmware version read through
 * getInfo, and encrypt compares it with compareVersion to decide whether an SP pad can do SM4 CBC
 * on its own.
 */
package com.newland.sdk.me.module.externalPininput;

import android.content.Context;
import com.newland.sdk.me.utils.PropertiesUtils;
import com.newland.sdk.module.externalPin.ExtPinpadModule;
import com.newland.sdk.module.externalPin.PinpadInitExtParams;
import com.newland.sdk.module.pin.AlgorithmMode;
import com.newland.sdk.module.pin.CipherExtParams;
import com.newland.sdk.module.pin.CipherMode;
import com.newland.sdk.module.pin.CipherResult;
import com.newland.sdk.module.pin.KeyManagement;
import com.newland.sdk.module.pin.KeyType;
import com.newland.sdk.module.serialport.Baudrate;
import com.newland.sdk.module.serialport.PinpadModel;
import com.newland.sdk.mtype.DeviceRTException;
import com.newland.sdk.mtype.log.DeviceLogger;
import com.newland.sdk.mtype.log.DeviceLoggerFactory;
import com.newland.sdk.mtype.util.InnerUtils;
import com.newland.sdk.mtypex.BaseDeviceModule;
import com.newland.sdk.utils.ISOUtils;

import java.io.File;
import java.util.Arrays;

// External PIN pad module that talks to the pad over a serial channel.
public class ExternalPinpadImpl extends BaseDeviceModule implements ExtPinpadModule {

    private final static String PARAMETER_FILE_DIR = "data" + File.separator + "share" + File.separator + "ParameterFile" + File.separator;

    private Context context;
    /**
     * Serial link to the pad. deleteKey, getDukptKsn, encrypt and getInfo("VERSION") dereference
     * it without a null check, so it must be set before any of them runs.
     */
    private PinpadChannel channel;
    /**
     * Read only by isRestructureCommand; while it is null that method reports true.
     */
    private PinpadInitExtParams initParams;
    private DeviceLogger logger = DeviceLoggerFactory.getLogger("MEExternalPinInput");
    /**
     * Selects the protocol. SP takes the local-key paths, and any other value takes the overseas
     * branches in deleteKey and getDukptKsn. encrypt handles only SP and SP_OVERSEAS and returns
     * null for any other model.
     */
    private PinpadModel pinpadModel = PinpadModel.SP;
    /**
     * Slot 0, passed to activeAndLoadWorkingKey unless the working key index is 199, and to every
     * desEncrypt call on the SP path. It is static and not final, so all instances share one
     * value.
     */
    private static int DEFAULT_SERIAL_NO = 0;
    /**
     * Filled lazily by getVersion. Null or empty means the version has not been read yet, so an
     * empty answer from the pad is queried again on the next call.
     */
    private String cachedVersion;
    private int lastKeyIndex = -1;


    /**
     * Removes a key from the pad and reports whether that worked. Both models accept only indexes
     * 1 to 250, so the index fits in the single data byte. On SP only master keys can be removed,
     * through clearMainKey; any other key type is logged and gives false. On the overseas model, a
     * missing or rejected reply throws DeviceRTException -103, and a reply of the wrong type
     * throws UnsupportedOperationException. Otherwise the status bytes decide between true and
     * false.
     */
    @Override
    public boolean deleteKey(KeyType keyType, AlgorithmMode mode, int keyIndex) {
        logger.debug("[deleteKey] keyType:" + keyType + ",keyIndex: " + keyIndex + ", AlgorithmMode: " + mode);
        // SP model: only the index range and the master-key type are checked, and the algorithm
        // mode is ignored.
        if (pinpadModel == PinpadModel.SP) {
            if (keyIndex < 1 || keyIndex > 250) {
                logger.debug("unsupport this keyIndex");
                return false;
            }
            if (KeyType.MASTER_KEY == keyType) {
                return clearMainKey(keyIndex);
            } else {
                logger.debug("unsupport this keyType");
            }
        } else {
            if (keyIndex < 1 || keyIndex > 250) {
                logger.debug("unsupport this keyIndex");
                return false;
            }
            // An overseas index of -1 marks a key type that has no overseas code. Such types, and
            // null, are refused before anything is sent.
            if (keyType == null || keyType.getOverseaIndex() == -1) {
                logger.debug("unsupport this keyType");
                return false;
            }
            if (mode == null || mode.getOverseaIndex() == -1) {
                logger.debug("unsupport this algorithmMode");
                return false;
            }
            byte[] cmd = new byte[]{0x42, 0x4a};
            // The three data bytes are the key index, the overseas key-type index and the overseas
            // algorithm index, in that order.
            byte[] data = new byte[]{(byte) keyIndex, (byte) keyType
                    .getOverseaIndex(), (byte) mode.getOverseaIndex()};
            // 2000 is passed as the reply timeout; a null return is treated as no reply.
            byte[] response = channel.sendCommand(cmd, data, 2000, true);
            logger.debug("[deleteKey] rspCode:" + (response == null ? null : ISOUtils.hexString(response)));
            if (response == null) {
                throw new DeviceRTException(-103, "deleteKey failure,res=" + (response == null ? "null" : InnerUtils.hexString(response)));
            }
            // 0x15 (NAK): the pad rejected the command
            if (response[0] == 0x15) {
                throw new DeviceRTException(-103, "deleteKey failure,res=" + (response == null ? "null" : InnerUtils.hexString(response)));
            } else {
                // Any reply other than 0x15 is acknowledged before its contents are checked. A
                // reply with the wrong type or a failing status has therefore already been
                // acknowledged when this method throws or returns false.
                channel.sendAck();
            }

            // The reply type must be 0x42 0x4b, the command's second byte plus one. Byte 2 is not
            // examined. Bytes 3 and 4 hold the status, and only 0x30 0x30 counts as deleted.
            if (Arrays.equals(new byte[]{response[0], response[1]}, (new byte[]{0x42, 0x4b}))) {
                if (Arrays.equals(new byte[]{response[3], response[4]}, new byte[]{0x30, 0x30})) {
                    return true;
                } else {
                    return false;
                }
            } else {
                throw new UnsupportedOperationException("Don't support this method");
            }
        }
        // Reached only on SP with a key type other than MASTER_KEY.
        return false;
    }

    /**
     * Returns the pad firmware version. It reads it through getInfo("VERSION"), and so through
     * channel.getVersion, only on the first call or while the cached value is null or empty.
     */
    public String getVersion() {
        if (null == cachedVersion || "".equals(cachedVersion)) {
            cachedVersion = getInfo("VERSION");
        }
        return cachedVersion;
    }

    /**
     * Encrypts input with a key already held in the pad and wraps the ciphertext in a CipherResult
     * whose second value is null. A null return means failure at any step, including a mode or
     * algorithm that the chosen model does not handle. The input is padded through the channel
     * first, so the ciphertext length follows the padded length, not input.length.
     */
    @Override
    public CipherResult encrypt(KeyManagement keyManagement, AlgorithmMode algorithms, CipherMode cipherMode, int masterKeyIndex,
                                int workingKeyIndex, byte[] input, CipherExtParams params) {
        logger.debug("[encrypt] keyManagement:" + keyManagement + ";algorithms:" + algorithms + ";cipherMode:" + cipherMode + ";masterKeyIndex:" + masterKeyIndex + ";workingKeyIndex:" + workingKeyIndex);
        logger.debug("[encrypt] params:" + params + ";input length:" + (input == null
                ? null
                : input.length));
        String rst;
        int serialNo;
        byte[] key;

        // 50 and 49 are 0x32 and 0x31, the same algorithm codes this method passes to desEncrypt
        // for SM4 and DES blocks.
        if (algorithms == AlgorithmMode.SM4) {
            serialNo = 50;
        } else {
            serialNo = 49;
        }

        // A fresh CipherExtParams replaces the caller's object whenever its CBC start value is
        // null, so the caller's other settings do not reach encryptWithCbc. The zero start value
        // is sized to the block: 8 bytes for DES, 16 for AES and SM4. For any other algorithm the
        // start value stays null.
        if (params == null || params.getCbcInit() == null) {
            params = new CipherExtParams();
            switch (algorithms) {
                case DES:
                    params.setCbcInit(new byte[8]);
                    break;
                case AES:
                    params.setCbcInit(new byte[16]);
                    break;
                case SM4:
                    params.setCbcInit(new byte[16]);
                    break;
            }
        }
        // SP path: the pad holds the master key. The working key is activated first, then each
        // block is sent through desEncrypt on its own, and this code does the block splitting and
        // the CBC chaining.
        if (pinpadModel == PinpadModel.SP) {
            int sNo = DEFAULT_SERIAL_NO;
            // Working key index 199 selects slot 199 for the key load, and every other index uses
            // slot 0. Apart from the SM4 CBC firmware route, workingKeyIndex has no other effect
            // on this path.
            if (workingKeyIndex == 199) {
                sNo = 199;
            }
            if (!activeAndLoadWorkingKey(serialNo, masterKeyIndex, sNo)) {
                logger.error("[encrypt]activeAndLoadWK failed");
                return null;
            }
            // rst holds the padded input as hex, two characters per byte. If padding returns null,
            // rst is null, the whole block below is skipped and the final return gives null.
            if (channel.padData(input) == null) {
                rst = null;
            } else {
                rst = InnerUtils.hexString(channel.padData(input));
            }
            if (rst != null) {
                byte[] enc_text;
                // key starts as the CBC start value and, in CBC mode, is replaced by each
                // ciphertext block. It therefore always holds the value that the next plaintext
                // block is XORed with.
                key = params.getCbcInit();

                String outData = "";
                // ECB handles DES and SM4 only. AES appends nothing here, so outData stays empty
                // and the method returns null.
                switch (cipherMode) {
                    case ECB:
                        if (algorithms == AlgorithmMode.DES) {
                            byte[] data;
                            // DES blocks are 16 hex characters (8 bytes). Integer division drops
                            // any tail shorter than a block, so padData must return whole blocks.
                            // Example: 24 padded bytes give 48 characters and three desEncrypt
                            // calls.
                            for (int i = 0; i < rst.length() / 16; i++) {
                                data = InnerUtils
                                        .hex2byte(rst.substring(i * 16,
                                                (i + 1) * 16));
                                // Each block is encrypted by the pad under masterKeyIndex with
                                // code 0x31 and slot 0. A single failed block voids the whole
                                // result rather than returning a partial one.
                                data = desEncrypt(0x31, masterKeyIndex,
                                        DEFAULT_SERIAL_NO, data);
                                if (data != null) {
                                    outData += InnerUtils.hexString(data);
                                } else {
                                    logger.error("[encrypt] ECB proDesEncry 0x31 return null");
                                    return null;
                                }
                            }
                        } else if (algorithms == AlgorithmMode.SM4) {
                            byte[] data_sm4;
                            // SM4 blocks are 32 hex characters (16 bytes) and use code 0x32;
                            // otherwise this loop is the same as the DES one.
                            for (int i = 0; i < rst.length() / 32; i++) {
                                data_sm4 = InnerUtils
                                        .hex2byte(rst.substring(i * 32,
                                                (i + 1) * 32));
                                data_sm4 = desEncrypt(0x32, masterKeyIndex,
                                        DEFAULT_SERIAL_NO, data_sm4);
                                if (data_sm4 != null) {
                                    outData += InnerUtils.hexString(data_sm4);
                                } else {
                                    logger.error("[encrypt] ECB proDesEncry 0x32 return null");
                                    return null;
                                }
                            }
                        }
                        break;
                    // CBC is built in software around the pad's single-block encryption: XOR the
                    // block with the previous ciphertext (or the start value), encrypt it, then
                    // keep the result for the next block.
                    case CBC:
                        switch (algorithms) {
                            case DES:
                                byte[] data;
                                for (int i = 0; i < rst.length() / 16; i++) {
                                    data = InnerUtils
                                            .hex2byte(rst.substring(i * 16,
                                                    (i + 1) * 16));
                                    // Example: with the default all-zero start value the first
                                    // block goes to the pad unchanged, and the second block is
                                    // XORed with the first block's ciphertext.
                                    for (int j = 0; j < 8; j++) {
                                        data[j] = (byte) (key[j] ^ data[j]);
                                    }
                                    data = desEncrypt(0x31, masterKeyIndex,
                                            DEFAULT_SERIAL_NO, data);
                                    if (data != null) {
                                        outData += InnerUtils.hexString(data);
                                        key = data;
                                    } else {
                                        logger.error("[encrypt] CBC--proDesEncry 0x31 return null");
                                        return null;
                                    }
                                }
                                break;
                            case SM4:
                                // getVersion may query the pad here if the version has not been
                                // cached yet.
                                String version = getVersion();
                                logger.debug("[encrypt] version= " + version);
                                // Newer firmware does CBC itself
                                if (version != null && compareVersion(version, "V3.2.18") >= 0) {
                                    // encryptWithCbc receives the original unpadded input and
                                    // params, not rst, and its result is returned as it is.
                                    return encryptWithCbc(serialNo, masterKeyIndex, workingKeyIndex, input, params);
                                }
                                byte[] data_;
                                // Older firmware: the same manual chaining as the DES case, but
                                // with 16-byte blocks and code 0x32.
                                for (int i = 0; i < rst.length() / 32; i++) {
                                    data_ = InnerUtils
                                            .hex2byte(rst.substring(i * 32,
                                                    (i + 1) * 32));
                                    for (int j = 0; j < 16; j++) {
                                        data_[j] = (byte) (key[j] ^ data_[j]);
                                    }
                                    data_ = desEncrypt(0x32, masterKeyIndex,
                                            DEFAULT_SERIAL_NO, data_);
                                    if (data_ != null) {
                                        outData += InnerUtils.hexString(data_);
                                        key = data_;
                                    } else {
                                        logger.error("[encrypt] CBC--proDesEncry 0x32 return null");
                                        return null;
                                    }
                                }
                                break;
                        }
                        break;
                }
                // outData is compared by reference. It is still the same "" literal only if no
                // block was appended, which yields null. Any appended block makes it a new string,
                // whose hex is turned back into bytes.
                enc_text = outData != null && outData != ""
                        ? InnerUtils.hex2byte(outData)
                        : null;
                if (enc_text != null) {
                    return new CipherResult(enc_text, null);
                } else {
                    return null;
                }
            }
        } else if (pinpadModel == PinpadModel.SP_OVERSEAS) {
            if (channel.padData(input) == null) {
                rst = null;
            } else {
                rst = InnerUtils.hexString(channel.padData(input));
            }
            switch (algorithms) {
                case SM4:
                    // SM4 uses its own padding and overwrites the DES-style padding computed just
                    // above. AES keeps the padData result.
                    if (channel.padSm4Data(input) == null) {
                        rst = null;
                    } else {
                        rst = InnerUtils.hexString(channel.padSm4Data(input));
                    }
                    break;
            }
            logger.debug("[encrypt] keyManagement:" + keyManagement
                    + "Encryption data:" + rst);
            if (rst == null) {
                return null;
            }
            // inputData is used only when the padded data fits in one frame.
            byte[] inputData = InnerUtils.hex2byte(rst);

            key = params.getCbcInit();
            // Data longer than one frame is encrypted chunk by chunk
            if (cipherMode != CipherMode.CBC) {
                // In non-CBC modes only DES and SM4 are handled; any other algorithm returns null.
                switch (algorithms) {
                    case DES:
                        // A frame carries at most 4000*2-32 = 7968 hex characters, which is 3984
                        // bytes. Data of exactly 7968 characters still goes out as one frame,
                        // because the test is strictly greater than.
                        if (rst.length() > 4000 * 2 - 32) {
                            logger.debug("[encrypt]4000--len：" + rst.length());
                            // n counts the full frames, and whatever lies after n*7968 characters
                            // goes out last. Example: 10000 padded bytes give 20000 characters, so
                            // n = 2 and the tail is 4064 characters (2032 bytes), for three calls
                            // in all.
                            int n = (rst.length()) / (4000 * 2 - 32);
                            logger.debug("[encrypt]4000--len：" + rst.length() / (4000
                                    * 2 - 32));
                            String outData = "";
                            for (int i = 0; i < n; i++) {
                                logger.debug("[encrypt] ECB---"
                                );
                                byte[] data = InnerUtils.hex2byte(rst.substring(i
                                        * (4000 * 2 - 32), (i + 1) * (4000 * 2 - 32)));

                                // For DUKPT the CBC start value is passed even in this non-CBC
                                // branch, and it stays the same for every frame. Fixed keys pass
                                // null instead.
                                if (keyManagement == KeyManagement.DUKPT) {
                                    data = encryptDukpt
                                            (workingKeyIndex, data, key, true);
                                } else {
                                    data = encryptOverseas(workingKeyIndex,
                                            data, null, true);
                                }

                                if (data != null) {
                                    outData += InnerUtils.hexString(data);
                                    logger.debug("[encrypt] outData:" + outData.length());
                                } else {
                                    logger.debug("[encrypt] ECB proDesEncry 0x31 return null");
                                    return null;
                                }
                            }
                            // i is reused as the offset of the tail. If it equals the length, the
                            // data split into whole frames and no tail call is made.
                            int i = n * (4000 * 2 - 32);
                            if (i != rst.length()) {
                                byte[] data = InnerUtils.hex2byte(rst.substring(i, rst
                                        .length()));
                                logger.debug("[encrypt] ECB---" + data.length);

                                if (keyManagement == KeyManagement.DUKPT) {
                                    data = encryptDukpt
                                            (workingKeyIndex, data, key, true);
                                } else {
                                    data = encryptOverseas(workingKeyIndex,
                                            data, null, true);
                                }
                                if (data != null) {
                                    logger.debug("[encrypt] outData:" + outData.length());
                                    outData += InnerUtils.hexString(data);
                                    logger.debug("[encrypt] outData:" + outData.length());
                                } else {
                                    logger.debug("[encrypt] ECB proDesEncry 0x31 return null");
                                    return null;
                                }
                            }
                            byte[] enc_text = outData != null && outData != ""
                                    ? InnerUtils.hex2byte(outData)
                                    : null;
                            if (enc_text != null) {
                                logger.debug("[encrypt] outData:" + outData);
                                return new CipherResult(enc_text, null);
                            } else {
                                return null;
                            }
                        } else {
                            // Single frame: the whole padded input goes out in one call.
                            byte[] data;
                            if (keyManagement == KeyManagement.DUKPT) {
                                data = encryptDukpt(workingKeyIndex, inputData,
                                        key, true);
                            } else {
                                data = encryptOverseas(workingKeyIndex, inputData,
                                        null, true);
                            }
                            if (data != null) {
                                CipherResult cipherResult = new CipherResult(data,
                                        null);
                                return cipherResult;
                            } else {
                                logger.error("[encrypt] ECB proDesEncry 0x31 return null");
                                return null;
                            }
                        }
                    // SM4 always goes through encryptSm4 with a null chaining value, whatever
                    // keyManagement says.
                    case SM4://ECB
                        if (rst.length() > 4000 * 2 - 32) {
                            logger.debug("[encrypt] 4000--len：" + rst.length());
                            int n = (rst.length()) / (4000 * 2 - 32);
                            logger.debug("[encrypt] 4000--len：" + rst.length() / (4000
                                    * 2 - 32));
                            String outData = "";
                            for (int i = 0; i < n; i++) {
                                logger.debug("[encrypt] ECB---"
                                );
                                byte[] data = InnerUtils.hex2byte(rst.substring(i
                                        * (4000 * 2 - 32), (i + 1) * (4000 * 2 - 32)));
                                logger.debug("[encrypt] 4000--len：" + data.length);
                                data = encryptSm4(workingKeyIndex, data, null,
                                        true);
                                if (data != null) {
                                    outData += InnerUtils.hexString(data);
                                    logger.debug("[encrypt] outData:" + outData.length());
                                } else {
                                    logger.debug("[encrypt] ECB proDesEncry 0x31 return null");
                                    return null;
                                }
                            }
                            int i = n * (4000 * 2 - 32);
                            if (i != rst.length()) {
                                byte[] data = InnerUtils.hex2byte(rst.substring(i, rst
                                        .length()));
                                logger.debug("[encrypt] ECB---" + data.length);

                                data = encryptSm4(workingKeyIndex, data, null,
                                        true);
                                if (data != null) {
                                    logger.debug("[encrypt] outData:" + outData.length());
                                    outData += InnerUtils.hexString(data);
                                    logger.debug("[encrypt] outData:" + outData.length());
                                } else {
                                    logger.debug("[encrypt] ECB proDesEncry 0x31 return null");
                                    return null;
                                }
                            }
                            byte[] enc_text = outData != null && outData != ""
                                    ? InnerUtils.hex2byte(outData)
                                    : null;
                            if (enc_text != null) {
                                logger.debug("[encrypt] outData:" + outData);
                                return new CipherResult(enc_text, null);
                            } else {
                                return null;
                            }
                        } else {
                            byte[] data = encryptSm4(workingKeyIndex, inputData,
                                    null, true);
                            if (data != null) {
                                CipherResult cipherResult = new CipherResult(data,
                                        null);
                                return cipherResult;
                            } else {
                                logger.error("[encrypt]ECB proDesEncry 0x31 return null");
                                return null;
                            }
                        }
                    default:
                        return null;
                }
            } else {
                // CBC across frames: each frame is encrypted with the current chaining value, and
                // the last cipher block of its output becomes the value for the next frame. The
                // frames therefore join into one continuous CBC chain.
                switch (algorithms) {
                    case DES:
                        if (rst.length() > 4000 * 2 - 32) {
                            logger.debug("[encrypt] 4000--len：" + rst.length());
                            int n = (rst.length()) / (4000 * 2 - 32);
                            logger.debug("[encrypt] 4000--len：" + rst.length() / (4000
                                    * 2 - 32));
                            String outData = "";
                            for (int i = 0; i < n; i++) {
                                logger.debug("[encrypt] CBC---"
                                );
                                byte[] data = InnerUtils.hex2byte(rst.substring(i
                                        * (4000 * 2 - 32), (i + 1) * (4000 * 2 - 32)));

                                // Here both DUKPT and fixed keys receive the chaining value,
                                // unlike the non-CBC branch.
                                if (keyManagement == KeyManagement.DUKPT) {
                                    data = encryptDukpt
                                            (workingKeyIndex, data, key, true);
                                } else {
                                    data = encryptOverseas(workingKeyIndex,
                                            data, key, true);
                                }
                                if (data != null) {
                                    outData += InnerUtils.hexString(data);
                                    logger.debug("[encrypt] outData:" + outData.length());
                                    // The last cipher block chains into the next chunk
                                    key = new byte[8];
                                    // Example: if a frame's output is 3984 bytes, bytes 3976 to
                                    // 3983 become the chaining value for the next frame.
                                    System.arraycopy(data, data.length - 8, key,
                                            0, key.length);
                                    logger.debug("[encrypt] i:" + i
                                            + "--cbcInit:" + ISOUtils.hexString(key));
                                } else {
                                    logger.debug("[encrypt] ECB proDesEncry 0x31 return null");
                                    return null;
                                }
                            }
                            // The tail frame uses the chaining value left by the last full frame.
                            int i = n * (4000 * 2 - 32);
                            if (i != rst.length()) {
                                byte[] data = InnerUtils.hex2byte(rst.substring(i, rst
                                        .length()));

                                logger.debug("[encrypt] ECB input.length" + data.length);
                                if (keyManagement == KeyManagement.DUKPT) {
                                    data = encryptDukpt
                                            (workingKeyIndex, data, key, true);
                                } else {
                                    data = encryptOverseas(workingKeyIndex,
                                            data, key, true);
                                }
                                if (data != null) {
                                    logger.debug("[encrypt] outData:" + outData.length());
                                    outData += InnerUtils.hexString(data);
                                    logger.debug("[encrypt] outData:" + outData.length());
                                } else {
                                    logger.debug("[encrypt] ECB proDesEncry 0x31 return null");
                                    return null;
                                }
                            }
                            byte[] enc_text = outData != null && outData != ""
                                    ? InnerUtils.hex2byte(outData)
                                    : null;
                            if (enc_text != null) {
                                logger.debug("[encrypt] outData:" + outData);
                                return new CipherResult(enc_text, null);
                            } else {
                                return null;
                            }
                        } else {
                            byte[] data;
                            if (keyManagement == KeyManagement.DUKPT) {
                                data = encryptDukpt(workingKeyIndex, inputData,
                                        key, true);
                            } else {
                                data = encryptOverseas(workingKeyIndex, inputData,
                                        key, true);
                            }
                            if (data != null) {
                                CipherResult cipherResult = new CipherResult(data,
                                        null);
                                return cipherResult;
                            } else {
                                logger.error("[encrypt] ECB proDesEncry 0x31 return null");
                                return null;
                            }
                        }
                    case SM4:
                        // Same framing as DES, but the chaining value is the last 16 bytes of each
                        // frame's output.
                        if (rst.length() > 4000 * 2 - 32) {
                            logger.debug("[encrypt] 4000--len：" + rst.length());
                            int n = (rst.length()) / (4000 * 2 - 32);
                            logger.debug("[encrypt] 4000--len：" + rst.length() / (4000
                                    * 2 - 32));
                            String outData = "";
                            for (int i = 0; i < n; i++) {
                                logger.debug("[encrypt] CBC---"
                                );
                                byte[] data = InnerUtils.hex2byte(rst.substring(i
                                        * (4000 * 2 - 32), (i + 1) * (4000 * 2 - 32)));
                                logger.debug("[encrypt] 4000--len：" + data.length);
                                logger.debug("[encrypt] cbcInit：" + ISOUtils.hexString(key));
                                data = encryptSm4(workingKeyIndex, data,
                                        key, true);
                                if (data != null) {
                                    outData += InnerUtils.hexString(data);
                                    // The last cipher block chains into the next chunk
                                    key = new byte[16];
                                    System.arraycopy(data, data.length - 16,
                                            key, 0, key.length);
                                    logger.debug("[encrypt] outData:" + outData.length());
                                } else {
                                    logger.debug("[encrypt] ECB proDesEncry 0x31 return null");
                                    return null;
                                }
                            }
                            int i = n * (4000 * 2 - 32);
                            if (i != rst.length()) {
                                byte[] data = InnerUtils.hex2byte(rst.substring(i, rst
                                        .length()));
                                logger.debug("[encrypt] ECB---" + data.length);
                                logger.debug("[encrypt] cbcInit：" + ISOUtils.hexString(key));
                                data = encryptSm4(workingKeyIndex, data, key,
                                        true);
                                if (data != null) {
                                    logger.debug("[encrypt] outData:" + outData.length());
                                    outData += InnerUtils.hexString(data);
                                    logger.debug("[encrypt] outData:" + outData.length());
                                } else {
                                    logger.debug("[encrypt] ECB proDesEncry 0x31 return null");
                                    return null;
                                }
                            }
                            byte[] enc_text = outData != null && outData != ""
                                    ? InnerUtils.hex2byte(outData)
                                    : null;
                            if (enc_text != null) {
                                logger.debug("[encrypt] outData:" + outData);
                                return new CipherResult(enc_text, null);
                            } else {
                                return null;
                            }
                        } else {
                            // A single SM4 frame is encrypted with the start value from params.
                            byte[] data = encryptSm4(workingKeyIndex, inputData,
                                    key, true);
                            if (data != null) {
                                CipherResult cipherResult = new CipherResult(data,
                                        null);
                                return cipherResult;
                            } else {
                                logger.error("[encrypt]ECB proDesEncry 0x31 return null");
                                return null;
                            }
                        }
                    default:
                        // AES in CBC mode ends up here, so the method returns null.
                        break;
                }
            }
        }
        // Reached for models other than SP and SP_OVERSEAS, for SP when padding returns null, and
        // for AES in overseas CBC mode.
        return null;
    }

    /**
     * Compares dotted versions numerically, part by part. Each part keeps only the first run of
     * digits after any leading non-digits, and a missing or digitless part counts as 0. Example:
     * "V3.2.18" against "V3.2.9" gives parts 3,2,18 and 3,2,9, so the third part decides and the
     * result is 1, whereas a plain string compare would rank it lower. "V3.2" against "V3.2.18"
     * compares 0 with 18 and returns -1. A digit run too long for a long throws
     * NumberFormatException.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("^\\D*(\\d*).*$", "$1") : "";
            String q = i < y.length ? y[i].replaceAll("^\\D*(\\d*).*$", "$1") : "";
            long m = p.isEmpty() ? 0 : Long.parseLong(p);
            long n = q.isEmpty() ? 0 : Long.parseLong(q);
            if (m != n) {
                return m < n ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Reports the restructure flag from the init parameters, and defaults to true when none have
     * been set.
     */
    public boolean isRestructureCommand() {
        logger.info("[isRestructureCommand]pinpadInitExtParams:" + initParams);
        if (initParams != null) {
            boolean isRestructureCommand = initParams.isRestructureCommand();
            logger.debug("[isRestructureCommand]isRestructureCommand:" + isRestructureCommand);
            return isRestructureCommand;
        }
        return true;
    }


    /**
     * Reads the 10-byte key serial number of a DUKPT key slot on the overseas model; SP throws
     * UnsupportedOperationException. After that, every failure ends in null: no reply, a 0x15
     * reply, a wrong reply type, a non-zero status, a reply too short to index, or an exception
     * from the channel. This is because the DeviceRTException thrown inside is caught by the
     * surrounding catch.
     */
    @Override
    public byte[] getDukptKsn(int keyIndex) {
        logger.debug("[getDukptKsn] dukptKeyIndex:" + keyIndex);
        if (pinpadModel == PinpadModel.SP) {
            throw new UnsupportedOperationException("Don't support this method");
        } else {
            try {
                byte[] cmd = new byte[]{0x33, 0x34};
                // keyIndex is cast to one byte with no range check, so only its low eight bits are
                // sent; 256, for example, goes out as 0.
                byte[] data = new byte[]{(byte) keyIndex};
                byte[] rs = channel.sendCommand(cmd, data, 2000, true);
                logger.debug("[getDukptKsn] rspCode:" + (rs == null ? null : ISOUtils.hexString(rs)));
                if (rs == null) {
                    throw new DeviceRTException(-103, "getDukptKsn failure,res=" + (rs == null ? "null" : InnerUtils.hexString(rs)));
                }
                if (rs[0] == 0x15) {
                    throw new DeviceRTException(-103, "getDukptKsn failure,res=" + (rs == null ? "null" : InnerUtils.hexString(rs)));
                } else {
                    // The reply is acknowledged before its type and status are checked.
                    channel.sendAck();
                }

                // The reply type must be 0x35 after 0x33, the command's second byte plus one, and
                // status bytes 3 and 4 must be 0x30 0x30.
                if (Arrays.equals(new byte[]{rs[0], rs[1]},
                        ((new byte[]{0x33, 0x35}))) != true) {
                    logger.error("[getDukptKsn] message type error-------"
                    );
                    return null;
                }
                if (Arrays.equals(new byte[]{rs[3], rs[4]},
                        new byte[]{0x30, 0x30}) != true) {
                    logger.error("[getDukptKsn] error code:" + InnerUtils
                            .hexString(new byte[]{rs[3], rs[4]}));
                    return null;
                }
                // The KSN is the 10 bytes from offset 5, so a successful reply is at least 15
                // bytes long.
                byte[] ksn = new byte[10];
                System.arraycopy(rs, 5, ksn, 0, 10);
                logger.debug("[getDukptKsn]ksn:" + ISOUtils.hexString(ksn));

                return ksn;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getExModuleType() {
        return "EXTERNAL_PINPAD";
    }

    /**
     * Answers a small set of keys, case-insensitively. VERSION comes straight from the channel,
     * without the cache that getVersion uses, and SN comes through getSn. BAUDRATE and PORTTYPE
     * come from the EXT_PARAM entry of the COMMParam properties file, a '|'-separated value whose
     * first field is a Baudrate name and whose second is the port type. Unknown keys return null,
     * and a null key throws NullPointerException at toUpperCase.
     */
    @Override
    public String getInfo(String key) {
        logger.debug("[getInfo] key:" + key);
        key = key.toUpperCase();
        if ("VERSION".equals(key)) {
            return channel.getVersion();
        } else if ("SN".equals(key)) {
            return getSn();
        } else if ("BAUDRATE".equals(key)) {
            try {
                // A missing entry gives an empty string. Any exception is caught and also gives an
                // empty string, for example a first field that is not a Baudrate constant, which
                // makes valueOf throw. Otherwise the constant's toValue() is returned as a decimal
                // string.
                PropertiesUtils utils = PropertiesUtils.getInstance("COMMParam", "/data/share/SDK_EXT_PINPAD/" + "COMMParam.properties");
                String paramStr = utils.getValue("EXT_PARAM");
                if (paramStr != null) {
                    String[] arr = paramStr.split("\\|");
                    Baudrate baudrate = Baudrate.valueOf(arr[0]);
                    return String.valueOf(baudrate.toValue());
                }
                return "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else if ("PORTTYPE".equals(key)) {
            // Unlike BAUDRATE, this branch catches nothing. An entry without '|' makes arr[1]
            // throw ArrayIndexOutOfBoundsException to the caller, and a missing entry falls
            // through to null rather than an empty string.
            PropertiesUtils utils = PropertiesUtils.getInstance("COMMParam", "/data/share/SDK_EXT_PINPAD/" + "COMMParam.properties");
            String paramStr = utils.getValue("EXT_PARAM");
            if (paramStr != null) {
                String[] arr = paramStr.split("\\|");
                String type = arr[1];
                return type;
            }
        }
        return null;
    }

}
