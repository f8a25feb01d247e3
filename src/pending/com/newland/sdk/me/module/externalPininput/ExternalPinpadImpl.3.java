/*
 * Drives an external PIN pad over a serial channel to compute MACs, run 3DES encryption and
 * decryption, and send control commands, as an ExtPinpadModule. desEncrypt, desDecrypt and
 * calcMacX919 share one exchange: build a frame starting 0x1B with hex-ASCII data and a closing CR
 * LF, send it with sendCommand, poll with an empty transceive until the last byte is 0x02, read a
 * length byte, then fetch that many characters from the tail of a read reply and decode them.
 * calMac builds its MAC chains on the host side: it pads the data, XORs blocks locally and sends
 * blocks to desEncrypt, so one MAC can take several device round trips. encryptProtocol uses a
 * separate STX/ETX frame with an LRC and a two-byte response code, sent in one sendFrame call. The
 * channel, the model field and the static working-key index are shared by every call.
 */
package com.newland.sdk.me.module.externalPininput;

import android.content.Context;
import com.newland.sdk.module.externalPin.ExtPinpadModule;
import com.newland.sdk.module.pin.AlgorithmMode;
import com.newland.sdk.module.serialport.PinpadModel;
import com.newland.sdk.mtype.DeviceInvokeException;
import com.newland.sdk.mtype.log.DeviceLogger;
import com.newland.sdk.mtype.log.DeviceLoggerFactory;
import com.newland.sdk.mtype.util.InnerUtils;
import com.newland.sdk.utils.ISOUtils;
import java.util.Arrays;

/**
 * Description:2.静音键盘模块扩展<br>
 * 
 */
public class ExternalPinpadImpl extends com.newland.sdk.mtypex.AbstractDeviceModule implements ExtPinpadModule{
    
    /**
     * 密码键盘串口通道
     */ 
    private PinpadChannel channel;
    
    /**
     * Logger
     */
    private DeviceLogger logger = DeviceLoggerFactory
            .getLogger("MEExternalPinInput");    
    
    /**
     * Static, so every instance shares this index. calMac passes it both to the key load and to
     * each desEncrypt call.
     */
    private static int workKeyIndex = 1;//Working key index
    /**
     * Read only by calMac for algorithm 0x05. A value other than 0 or 1 makes that algorithm fall
     * through to the 8-byte block path.
     */
    private int macMode = 0;    //0: chained encryption; 1: XOR then encrypt halves
    /**
     * Sent as the serial-number byte in every desDecrypt frame, so decryption always uses serial 0
     * within the chosen group.
     */
    private static int DEFAULT_SERIAL_NO = 0;
    private Context context;
    
    /**
     * 模块类型
     */
    private PinpadModel pinpadModel = PinpadModel.SP;

    /**
     * <p>
     * Description: 计算和获取 MAC <br>
     * </p>
     * @param macMode the macMode
     * @param nGroupNo the nGroupNo
     * @param nSerialNo the nSerialNo
     * @param lenMac the lenMac
     * @param data the data
     * @return byte[] byte[]
     */
    public byte[] calcMacX919(byte macMode,int nGroupNo, int nSerialNo, int lenMac, byte[] data){
        // Frame size is 3 header bytes, two hex-ASCII characters per data byte, then CR LF. For 8
        // data bytes that is 3 + 16 + 2 = 21.
        byte[] payload = new byte[data.length*2 + 5];
        payload[0] = 0x1B;
        payload[1] = 0x54;
        // The caller's mode byte goes into the frame unchanged.
        payload[2] = macMode;
        System.arraycopy(channel.toHexAscii(data, data.length), 0, 
                payload, 3, data.length*2);
        payload[data.length*2 + 3] = 0x0d;
        payload[data.length*2 + 4] = 0x0a;
        // A null here means the command did not get through. The result itself is read by the
        // transceive calls that follow, not from this return value.
        byte[] rsdata = channel.sendCommand(null, payload, 2000, true);
        if(rsdata == null){
            logger.error("[calcMacByPinpad]calcMacX919--Serial port communication failure");
            return null;
        }else{
            byte[] rsPayload = {};
            // An empty payload polls the device for its status. A final byte of 0x02 means a
            // result is ready.
            byte[] rsp =  channel.transceive(rsPayload, 2000);
            logger.debug("[calcMacByPinpad]calcMacX919 response code:"
                    + (rsp==null? "null":InnerUtils.hexString(rsp)));
            // Only the last status byte is checked. Any other value, or no reply, ends with null.
            if (rsp != null && Arrays.equals(new byte[]{rsp[rsp.length-1]}, new byte[]{0x02})) {
                byte[] rspLen = channel.transceive(rsPayload, 2000);
                if (rspLen == null) {
                    return null;
                }
                // The length is a signed byte, so a count above 0x7F reads as negative and is
                // rejected by the check below.
                byte len = rspLen[rspLen.length-1];
                byte[] lenCode = PinpadChannel.lengthCode(len);
                // Read request for the result, with the expected length carried in the two bytes
                // built by PinpadChannel.lengthCode.
                byte[] mac = channel.transceive(new byte[]{(byte) 0xC0,0x02,0x00,0x3C,lenCode[0],lenCode[1],}, 2000);
                logger.debug("[calcMacByPinpad]calcMacX919 result:"+(mac==null? "null":InnerUtils.hexString(mac)));
                // Guards the copy below. The result is taken from the tail of the reply, so len
                // must fit inside it.
                if (mac == null || len < 0 || len > mac.length) {
                    logger.error("[calcMacByPinpad]calcMacX919 invalid response length:" + len);
                    return null;
                }
                byte[] data1 = new byte[len];
                // Takes the last len bytes of the reply as the hex-ASCII result and drops any
                // leading status bytes.
                System.arraycopy(mac, mac.length - len,
                        data1, 0, len);
                logger.debug("[calcMacByPinpad]The final mac：" + (channel.fromHexAscii(data1, len) == null ? "null" : InnerUtils.hexString(channel.fromHexAscii(data1, len))));
                // Decoded with fromHexAscii, the counterpart of the toHexAscii call that encoded
                // the request.
                return channel.fromHexAscii(data1, len);
            }else{
                logger.error("[calcMacByPinpad]The format is wrong. Not end with 02");
                return null;
            }
        }
    }    

    /**
     * <p>
     * Description: 做3DES运算 <br>
     * </p>
     * @param desMode the desMode
     * @param nGroupNo the nGroupNo
     * @param nSerialNo the nSerialNo
     * @param srcValue the srcValue
     * @return byte[] byte[]
     */
    public byte[] desEncrypt(int desMode, int nGroupNo, int nSerialNo,
                             byte[] srcValue){
        logger.debug("[proDesEncry] desMode:" + desMode + ";nGroupNo:" + nGroupNo + ";nSerialNo:" + nSerialNo + ";srcValue:" + (srcValue==null? null:ISOUtils.hexString(srcValue)));
        // Frame size is 4 header bytes, two characters per source byte, then CR LF. A 16-byte
        // block gives 4 + 32 + 2 = 38.
        byte[] payload = new byte[srcValue.length*2 + 6];
        payload[0] = 0x1B;
        payload[1] = 0x48;
        payload[2] = 0x31;//固定模式
        // The length byte counts hex characters, not source bytes, so 16 bytes give 0x20. The cast
        // keeps only the low 8 bits, so 128 source bytes (256 characters) are sent as 0x00.
        payload[3] = (byte) (srcValue.length*2);
        System.arraycopy(channel.toHexAscii(srcValue, srcValue.length), 0, 
                payload, 4, srcValue.length*2);
        payload[srcValue.length*2 + 4] = 0x0d;
        payload[srcValue.length*2 + 5] = 0x0a;
        // Uses the same send, poll, length and tail-read sequence as calcMacX919. Each step
        // returns null on failure.
        byte[] rsdata = channel.sendCommand(null, payload, 2000, true);
        if(rsdata == null){
            logger.error("[proDesEncry]Serial port communication failure");
            return null;
        }else{
            byte[] rsPayload = {};
            byte[] rsp =  channel.transceive(rsPayload, 2000);
            if (rsp != null && Arrays.equals(new byte[]{rsp[rsp.length-1]}, new byte[]{0x02})) {
                byte[] rspLen = channel.transceive(rsPayload, 2000);
                if (rspLen == null) {
                    return null;
                }
                byte len = rspLen[rspLen.length-1];
                byte[] lenCode = PinpadChannel.lengthCode(len);
                byte[] cpp = channel.transceive(new byte[]{(byte) 0xC0,0x02,0x00,0x3C,lenCode[0],lenCode[1]}, 2000);
                // Same bounds rule as in calcMacX919: a negative length or one longer than the
                // reply is rejected before the copy.
                if (cpp == null || len < 0 || len > cpp.length) {
                    logger.error("[proDesEncry]invalid response length:" + len);
                    return null;
                }
                byte[] data = new byte[len];
                System.arraycopy(cpp, cpp.length - len,
                        data, 0, len);
                logger.debug("[proDesEncry]the result:："+(channel.fromHexAscii(data, len) == null ? "null" : InnerUtils.hexString(channel.fromHexAscii(data, len))));
                // The decoded block is what calMac chains and XORs. Its size therefore sets the
                // block size seen by every MAC variant.
                return channel.fromHexAscii(data, len);
            }else{
                logger.error("[proDesEncry]The format is wrong. Not end with 02");
                return null;
            }
        }
    }
        

    /**
     * <p>
     * Description: 计算MAC <br>
     * </p>
     * @param desMode 模式
     * @param nMkSvcIdx 主密钥索引 
     * @param srcValue 需要参与MAC运算的源数据
     * @param algorithm mac算法
     * @return 计算后的mac
     */
    public byte[] calMac(int desMode, int nMkSvcIdx, byte[] srcValue, int algorithm) {

        // The working key is loaded before the index range check below, so even an out-of-range
        // index reaches activeAndLoadWorkingKey first. If that call returns false, the method
        // returns null instead of throwing.
        if (!activeAndLoadWorkingKey(desMode, nMkSvcIdx, workKeyIndex)){
            logger.error("[calMac]activeAndLoadWK failed");
            return null;
        }

        // Indices outside 0..167 throw DeviceInvokeException rather than returning null.
        if (nMkSvcIdx < 0 || nMkSvcIdx > 167){
            logger.error("[calMac]Parameter error, master key is beyond the scope of 0-167.");
            throw new DeviceInvokeException("The master key index is not in the 0-167.");
        }

        // Algorithm 0x05 works on 16-byte blocks. Every other value, and 0x05 with an unknown
        // macMode, uses the 8-byte path further down.
        if(algorithm == 0x05) {
            // Pads the source to whole 16-byte blocks, then turns it into a hex string and back
            // into bytes.
            String src = channel.padBlock16(srcValue) == null?null:InnerUtils.hexString( channel.padBlock16(srcValue));
            logger.debug("[calMac]cursorSourceBytessrc" + src);
            srcValue = InnerUtils.hex2byte(src);
            // With macMode 0, the first block is encrypted, then each later block is XORed into
            // the running result and encrypted again.
            if(macMode==0){
                byte[] compute = new byte[16];  //first 16bytes
                System.arraycopy(srcValue, 0, compute, 0, 16);
                byte[] cursorSourceBytes = null;
                // A null from any step of the device exchange ends the whole MAC with null.
                if ((cursorSourceBytes = desEncrypt(desMode, nMkSvcIdx, workKeyIndex, compute)) == null) {
                    return null;
                }
                logger.debug("[calMac]cursorSourceBytes-des" + InnerUtils.hexString(cursorSourceBytes) + srcValue.length);
                if (srcValue.length > 16) {
                    // Block 0 was handled above, so the loop runs once per remaining block. For 48
                    // padded bytes it runs twice, over offsets 16 and 32.
                    for (int i = 0; i < srcValue.length / 16 - 1; i++) {
                        byte[] tempBytes = new byte[16];
                        System.arraycopy(srcValue, (i + 1) * 16, tempBytes, 0, 16);
                        cursorSourceBytes = channel.xor(cursorSourceBytes, tempBytes);
                        logger.debug("[calMac]cursorSourceBytes-xor" + InnerUtils.hexString(cursorSourceBytes));
                        cursorSourceBytes = desEncrypt(desMode,  nMkSvcIdx, workKeyIndex, cursorSourceBytes);
                        if (cursorSourceBytes == null) {
                            logger.error("[calMac]proDesEncry return null");
                            return null;
                        }
                        logger.debug("[calMac]cursorSourceBytes" + InnerUtils.hexString(cursorSourceBytes));
                    }
                }
                logger.debug("[calMac]cursorSourceBytes"
                        + (cursorSourceBytes == null ? null : InnerUtils.hexString(cursorSourceBytes)));
                if(cursorSourceBytes!=null){
                    byte[] data = new byte[16];
                    // Returns the first 16 bytes of the last encrypted block.
                    System.arraycopy(cursorSourceBytes, 0, data, 0, 16);
                    return data;
                }
                return null;
            }else if (macMode==1){
                byte[] tempBytes = new byte[16];
                System.arraycopy(srcValue, 0, tempBytes, 0, 16);
                logger.debug("[calMac]cursorSourceBytes" + InnerUtils.hexString(tempBytes) + srcValue.length);
                if (srcValue.length > 16) {
                    // Each pass folds one more block into tempBytes. For 32 bytes, only the block
                    // at offset 16 is folded in.
                    for(int i =0; i < srcValue.length/16 - 1; i++){
                        byte[] tempBytes2 = new byte[16];
                        System.arraycopy(srcValue, (i+1)*16,
                                tempBytes2, 0, 16);
                        tempBytes = channel.xor(tempBytes, tempBytes2);
                        logger.debug("[calMac]cursorSourceBytes-xor" + InnerUtils.hexString(tempBytes));
                    }
                }
                logger.debug("[calMac]cursorSourceBytes" + (tempBytes == null?null:InnerUtils.hexString(tempBytes)));
                // The 16-byte XOR becomes its 32-character hex text. These ASCII characters, not
                // the raw bytes, are what get encrypted.
                byte[] tempData32hex = InnerUtils.hexString(tempBytes).getBytes();
                logger.debug("[calMac]cursorSourceBytes 32hex:"+ (tempData32hex == null?null:InnerUtils.hexString(tempData32hex)));
                byte[] leftTemp16 = new byte[16];
                byte[] rightTemp16 = new byte[16];
                // The left 16 characters are encrypted first, and the right 16 are XORed into that
                // result before a second encryption.
                System.arraycopy(tempData32hex, 0, leftTemp16, 0, 16);  //left16
                System.arraycopy(tempData32hex, 16, rightTemp16, 0, 16);
                logger.debug("" + (InnerUtils.hexString(leftTemp16)));
                logger.debug("" + (InnerUtils.hexString(rightTemp16)));

                byte[] encBlock = null;
                // A null from this first encryption returns null. A null from the second is
                // checked further down.
                if ((encBlock = desEncrypt(desMode, nMkSvcIdx, workKeyIndex, leftTemp16)) == null) {
                    logger.error("[calMac]encBlock return null");
                    return null;}
                logger.debug("" + (encBlock == null?null:InnerUtils.hexString(encBlock)));
                byte[] tempBlock = channel.xor(encBlock, rightTemp16);
                logger.debug("[calMac]tempBlock" + (tempBlock == null?null:InnerUtils.hexString(tempBlock)));
                byte[] desTempBlock = desEncrypt(desMode,  nMkSvcIdx, workKeyIndex, tempBlock);
                logger.debug("" + (desTempBlock == null? null:InnerUtils.hexString(desTempBlock)));
                if(desTempBlock !=null){
                    // Returns the first 16 characters of the final block's hex text as ASCII
                    // bytes, not the raw cipher bytes.
                    byte[] desCursorSourceBytes = InnerUtils.hexString(desTempBlock).getBytes();
                    byte[] data = new byte[16];
                    System.arraycopy(desCursorSourceBytes, 0, data, 0, 16);
                    return data;
                }
                return null;
            }
        }

        byte[] cursorSourceBytes;
        // The 8-byte path pads to whole 8-byte blocks. A null from padBlock8 makes the method
        // return null.
        String src = channel.padBlock8(srcValue) == null?null:InnerUtils.hexString( channel.padBlock8(srcValue));
        logger.debug("[calMac]cursorSourceBytessrc" + src);
        if(src == null){
            return null;
        }
        cursorSourceBytes = InnerUtils.hex2byte(src);
        byte[] compute = new byte[8];
        // compute starts as the first block. Every branch below either chains from it or XORs into
        // it.
        System.arraycopy(cursorSourceBytes, 0, compute, 0, 8);  //first 8bytes

        // Algorithm 0x01 chains every block except the last under the fixed mode 0x30. Only the
        // final step uses the caller's desMode.
        if (algorithm == 0x01) {
            // A single block needs just one encryption with desMode, with no split.
            if (cursorSourceBytes.length <= 8) {
                return desEncrypt(desMode, nMkSvcIdx, workKeyIndex, compute);
            }

            byte[] rightBytes = new byte[8];
            // leftBytes holds everything before the final 8 bytes, and those final 8 bytes go to
            // rightBytes.
            byte[] leftBytes = new byte[cursorSourceBytes.length - 8];

            System.arraycopy(cursorSourceBytes, cursorSourceBytes.length - 8, rightBytes, 0, 8);
            System.arraycopy(cursorSourceBytes, 0, leftBytes, 0, cursorSourceBytes.length - 8);

            logger.debug("[calMac]cursorSourceBytes, the end 8 bytes data:" + InnerUtils.hexString(rightBytes));
            logger.debug("[calMac]cursorSourceBytes the begin data" + InnerUtils.hexString(leftBytes));
            logger.debug("[calMac]cursorSourceBytes" + InnerUtils.hexString(compute));

            byte[] cursorSourceBytes1 = null;
            // Mode 0x30 is passed here regardless of desMode.
            if ((cursorSourceBytes1 = desEncrypt(0x30, nMkSvcIdx,
                    workKeyIndex, compute)) == null) {
                logger.error("[calMac]X919-cursorSourceBytes return null");
                return null;
            }

            logger.debug("[calMac]cursorSourceBytes----des--" + InnerUtils.hexString(cursorSourceBytes1));

            // Block 0 of leftBytes was encrypted above, so the loop runs leftBytes.length/8 - 1
            // times. For 24 padded bytes, leftBytes is 16 bytes and the single pass handles offset
            // 8; offset 16 is left for rightBytes.
            for (int i = 0; i < leftBytes.length / 8 - 1; i++) {
                byte[] tempBytes = new byte[8];
                System.arraycopy(leftBytes, (i + 1) * 8,
                        tempBytes, 0, 8);
                logger.debug("[calMac]cursorSourceBytes-tempBytes--" + InnerUtils.hexString(tempBytes));

                byte[] rsXor = channel.xor(
                        cursorSourceBytes1, tempBytes);
                logger.debug("[calMac]cursorSourceBytes--xor-" + InnerUtils.hexString(rsXor));
                cursorSourceBytes1 = desEncrypt(0x30, nMkSvcIdx, workKeyIndex,
                        rsXor);
                if (cursorSourceBytes1 == null){
                    logger.error("[calMac]cursorSourceBytes return null");
                    return null;
                }
                logger.debug("[calMac]cursorSourceBytes----des--" + InnerUtils.hexString(cursorSourceBytes1));
            }

            // The final step XORs the chain result with the last block and encrypts it under
            // desMode. A null from desEncrypt is returned as is.
            byte[] rsXorEnd = channel.xor( cursorSourceBytes1, rightBytes);

            byte[] rsEnd = desEncrypt(desMode, nMkSvcIdx, workKeyIndex,
                    rsXorEnd);

            logger.debug("[calMac]the end 8 bytes encryption result:" +(rsEnd == null ? "null" : InnerUtils.hexString(rsEnd)));
            return rsEnd;

        }else if (algorithm == 0x00) {
            if (cursorSourceBytes.length <= 8) {
                return desEncrypt(desMode, nMkSvcIdx, workKeyIndex, compute);
            }

            logger.debug("[calMac]cursorSourceBytes" + (InnerUtils.hexString(compute)));

            byte[] cursorSourceBytes1 = null;
            if ((cursorSourceBytes1 = desEncrypt(desMode, nMkSvcIdx,
                    workKeyIndex, compute)) == null) {
                logger.error("[calMac]X99-cursorSourceBytes return null");
                return null;
            }

            logger.debug("[calMac]cursorSourceBytes----des--" + InnerUtils.hexString(cursorSourceBytes1));

            // For 24 padded bytes the loop runs twice, over offsets 8 and 16.
            for (int i = 0; i < cursorSourceBytes.length / 8 - 1; i++) {
                byte[] tempBytes = new byte[8];
                System.arraycopy(cursorSourceBytes, (i + 1) * 8,
                        tempBytes, 0, 8);
                logger.debug("[calMac]cursorSourceBytes-tempBytes--" + InnerUtils.hexString(tempBytes));
                byte[] rsXor = channel.xor(
                        cursorSourceBytes1, tempBytes);
                logger.debug("[calMac]cursorSourceBytes--xor-" + InnerUtils.hexString(rsXor));
                cursorSourceBytes1 = desEncrypt(desMode, nMkSvcIdx, workKeyIndex,
                        rsXor);
                if (cursorSourceBytes1 == null){
                    logger.error("[calMac]proDesEncry--cursorSourceBytes return null");
                    return null;
                }

                logger.debug("[calMac]cursorSourceBytes----des--" + InnerUtils.hexString(cursorSourceBytes1));
            }
            return cursorSourceBytes1;

        }else {
            // Any other algorithm value first folds every 8-byte block into compute by XOR, with
            // no device calls.
            if (cursorSourceBytes.length > 8) {
                for (int i = 0; i < cursorSourceBytes.length / 8 - 1; i++) {
                    byte[] tempBytes = new byte[8];
                    System.arraycopy(
                            cursorSourceBytes, (i + 1) * 8,
                            tempBytes, 0, 8);
                    compute = channel.xor(compute, tempBytes);
                }
            }
            logger.debug("[calMac]cursorSourceBytes" + InnerUtils.hexString(compute) + "cursorSourceByteslen" + compute.length);
            // Algorithm 0x03 returns the encrypted XOR directly.
            if (algorithm == 0x03) {
                return desEncrypt(desMode, nMkSvcIdx, workKeyIndex, compute);
            }
            // Any remaining value turns the 8-byte XOR into 16 hex characters and splits them into
            // two 8-character halves.
            byte[] tempData32hex = InnerUtils.hexString(compute).getBytes();
            logger.debug("[calMac]cursorSourceBytes" + (InnerUtils.hexString(tempData32hex)));
            byte[] leftTemp16 = new byte[8];
            byte[] rightTemp16 = new byte[8];
            System.arraycopy(tempData32hex, 0, leftTemp16, 0, 8);  //left8
            System.arraycopy(tempData32hex, 8, rightTemp16, 0, 8);
            logger.debug("" + (InnerUtils.hexString(leftTemp16)));
            logger.debug("" + (InnerUtils.hexString(rightTemp16)));

            byte[] encBlock = null;
            // Encrypts the left half, XORs in the right half, then encrypts again. This is the
            // macMode 1 scheme at half the size.
            if ((encBlock = desEncrypt(desMode, nMkSvcIdx, workKeyIndex, leftTemp16)) == null) {
                logger.error("[calMac]proDesEncry--encBlock return null");
                return null;
            }
            logger.debug("" + (encBlock == null?null:InnerUtils.hexString(encBlock)));
            byte[] tempBlock = channel.xor(encBlock, rightTemp16);
            logger.debug("[calMac]tempBlock" + (tempBlock == null?null:InnerUtils.hexString(tempBlock)));
            byte[] desTempBlock = desEncrypt(desMode, nMkSvcIdx, workKeyIndex, tempBlock);
            logger.debug("" + (desTempBlock == null? null:InnerUtils.hexString(desTempBlock)));

            if(desTempBlock !=null){
                // Returns the first 8 characters of the final block's hex text as ASCII bytes.
                byte[] desCursorSourceBytes = InnerUtils.hexString(desTempBlock).getBytes();
                byte[] data = new byte[8];
                System.arraycopy(desCursorSourceBytes, 0, data, 0, 8);
                return data;
            }
            return null;
        }
    }
    

    /**
     * <p>
     * Description: 做解密运算 <br>
     * </p>
     * @param algorithmMode 算法模式
     * @param groupNo 密文组别
     * @param srcValue 需要解密的 密文
     * @return byte[] byte[]
     */
    public byte[] desDecrypt(AlgorithmMode algorithmMode, int groupNo,
                             byte[] srcValue){
        byte[] payload = null;
        // The ciphertext is sent as hex-ASCII. The 4 header bytes plus CR LF make the payload 6
        // bytes longer than the encoded text.
        byte[] decode = channel.toHexAscii(srcValue, srcValue.length);
        payload = new byte[decode.length + 6];
        payload[0] =0x1B;
        // The command byte selects the algorithm. Any mode other than DES or SM4 leaves it at 0.
        if (algorithmMode == AlgorithmMode.DES) {
            payload[1] =0x6B;
        }else if (algorithmMode == AlgorithmMode.SM4){
            payload[1] =0x61;
        }
        // The cast keeps only the low 8 bits of the group number.
        payload[2] = (byte)groupNo;
        payload[3] = (byte)DEFAULT_SERIAL_NO;
        System.arraycopy(decode, 0,
                payload, 4, decode.length);
        payload[decode.length+4] =0x0d;
        payload[decode.length+5] =0x0a;
        logger.debug("[proDesdecrypt]payload:"+InnerUtils.hexString(payload));
        byte[] rsdata = channel.sendCommand(null,payload,2000,true);
        // Unlike the other escape commands, an empty reply here also counts as a failure.
        if(rsdata == null || rsdata.length < 1){
            logger.error("[proDesdecrypt] decrypt() Serial port communication failure");
            return null;
        }else{
            byte[] rsPayload = {};
            byte[] rsp =  channel.transceive(rsPayload, 2000);
            logger.debug("[proDesdecrypt] rspDecryKeyCode:"+(rsp == null? null:InnerUtils.hexString(rsp)));
            // Uses the same poll for a trailing 0x02, then length and tail read, as desEncrypt.
            if (rsp != null && Arrays.equals(new byte[]{rsp[rsp.length-1]}, new byte[]{0x02})) {
                byte[] rspLen = channel.transceive(rsPayload, 2000);
                if (rspLen == null) {
                    return null;
                }
                byte len = rspLen[rspLen.length-1];
                logger.debug("[proDesdecrypt] Decryption len:"+len);
                byte[] lenCode = PinpadChannel.lengthCode(len);
                byte[] cpp = channel.transceive(new byte[]{(byte) 0xC0,0x02,0x00,0x3C,lenCode[0],lenCode[1],}, 2000);
                logger.debug("[proDesdecrypt]Decryption result:"+(cpp == null? "null":InnerUtils.hexString(cpp)));
                if (cpp == null || len < 0 || len > cpp.length) {
                    logger.error("[proDesdecrypt] invalid response length:" + len);
                    return null;
                }
                byte[] data = new byte[len];
                System.arraycopy(cpp, cpp.length - len,
                        data, 0, len);
                logger.debug("[proDesdecrypt] Decryption result2:"+InnerUtils.hexString(data));
                logger.debug("[proDesdecrypt] Decryption result3:"+(channel.fromHexAscii(data, len) == null?"null":InnerUtils.hexString(channel.fromHexAscii(data, len))));
                // The returned value is the decoded plaintext, or null at any failed step.
                return  channel.fromHexAscii(data, len);
            }else{
                logger.error("The format is wrong. Not end with 02");
                return null;
            }
        }
    }    
    

    /**
     * <p>
     * Description: 回主界面 <br>
     * </p>
     */
    @Override
    public void backToMainScreen(){
        logger.debug("[backToMainScreen]");
        byte[] rsdata = null;
        // Only the SP_OVERSEAS model is sent a command. For other models the method returns after
        // logging.
        if (pinpadModel == PinpadModel.SP_OVERSEAS) {
            byte[] reqData = {(byte) 0x38,(byte) 0x38};
            // The two bytes go as request data with no payload, unlike the escape frames used
            // elsewhere.
            rsdata = channel.sendCommand(reqData, null,2000, true);
            // No reply, or a first byte of 0x15, raises DeviceInvokeException, and the session is
            // left open.
            if (rsdata == null || rsdata[0] == 0x15) {
                logger.error("[backToMainScreen] failure.res="+(rsdata == null?"null":InnerUtils.hexString(rsdata)));
                throw new DeviceInvokeException("Return to main screen failure.");
            }
            // The session is ended only after a successful reply.
            channel.endSession();
        }
    }
    
    /**
     * <p>
     * Description: 复位接口 <br>
     * </p>
     */
    public boolean reset(){
        // For the SP model, an empty payload is written and true is returned without catching
        // exceptions.
        if (pinpadModel == PinpadModel.SP) {
            logger.debug("[reset]");
            channel.write(null, new byte[0]);
            return true;
        }
        
        try {
            logger.debug("[cancelCardReader]");
             byte[] reqData = {};
             // Other models get an empty request with no payload. Any exception is caught, printed
             // and reported as false.
             channel.write(reqData, null);
             return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * <p>
     * Description: 算法加密协议<br>
     * Request frame: STX(02h) | length(2) | command | mode | data | LRC | ETX(03h)
     * </p>
     * @param desMode 模式
     * @param nGroupNo 密钥
     * @param nSerialNo 序号
     * @param srcValue 源数据
     * @return the response data
     */
    public byte[] encryptProtocol(int desMode, int nGroupNo, int nSerialNo,
                                  byte[] srcValue){
        logger.debug("[proEncry] desMode:" + desMode + ";nGroupNo:" + nGroupNo + ";nSerialNo:" + nSerialNo);
        // Seven bytes of framing surround the data: STX, two length bytes, command, mode, LRC and
        // ETX.
        byte[] reqData = new byte[7 + srcValue.length];
        //stx
        reqData[0] = 0x02;
        //len
        byte[] len = InnerUtils.intToBytes(srcValue.length +2, 2, true);
        logger.error("[proEncry] len:" + (len == null ? "null" : ISOUtils.hexString(len)));

        // The length counts the command and mode bytes plus the data. For 8 data bytes it is 10,
        // and the frame is 15 bytes long.
        reqData[1] = len[0];
        reqData[2] = len[1];
        //cmd
        reqData[3] = 0x36;
        //mode
        reqData[4] = 0x01;
        //srcValue
        System.arraycopy(srcValue, 0,reqData, 5, srcValue.length);
        //lrc
        reqData[srcValue.length+5] = calcLrc(reqData, 3, srcValue.length+4);
        //etx
        reqData[srcValue.length+6] = 0x03;
        // The LRC just written is taken by calcLrc starting at the command byte. ETX follows it as
        // the last frame byte.
        logger.debug("[proEncry] reqData[reqData.length-1]:" + reqData[srcValue.length + 6]);
        logger.debug("[proEncry] reqData[reqData.length-2]:" + reqData[srcValue.length + 5]);
        logger.debug("[proEncry] reqData[reqData.length-3]:" + reqData[srcValue.length + 4]);
        logger.debug("[proEncry] reqData:" + reqData.length);
        // Uses sendFrame rather than sendCommand. The whole response arrives from this one call,
        // with no polling.
        byte[] rsdata = channel.sendFrame(null, reqData, 2000);

        if(rsdata == null){
            logger.error("[proEncry] Serial port communication failure");
            return null;
        }else{
            // At least 5 bytes are needed: STX, two length bytes and a two-byte response code.
            if (rsdata.length < 5) {
                logger.error("[proEncry] response too short:" + rsdata.length);
                return null;
            }
            byte receivedStx = rsdata[0];
            byte[] dataLen = new byte[]{rsdata[1], rsdata[2]};
            logger.debug("[proEncry] dataLen:" + ISOUtils.hexString(dataLen));
            // As in the request, the response length includes the two code bytes, so the data part
            // is receiveLen - 2 bytes long.
            int receiveLen = InnerUtils.bytesToInt(dataLen, 0, 2, true);
            logger.debug("[proEncry] receiveLen:" + receiveLen);
            byte[] repCode = new byte[]{rsdata[3], rsdata[4]};
            logger.info("[proEncry] repCode:" + ISOUtils.hexString(repCode));
            // A response code of 0x0000 means success. The data starts right after the code, at
            // offset 5.
            if (Arrays.equals(repCode, new byte[]{0x00, 0x00})) {
                // Guards the copy. For example, a receiveLen of 12 needs at least 10 bytes after
                // offset 5.
                if (receiveLen < 2 || receiveLen - 2 > rsdata.length - 5) {
                    logger.error("[proEncry] invalid response length:" + receiveLen);
                    return null;
                }
                byte[] data = new byte[receiveLen - 2];
                System.arraycopy(rsdata, 5,data, 0, receiveLen - 2);
                logger.info("[proEncry] data:" + ISOUtils.hexString(data));
                return data;
            }else if(Arrays.equals(repCode, new byte[]{0x00, 0x01})){
                logger.error("[proEncry] encrypt failed.");
                return null;
            }else if(Arrays.equals(repCode, new byte[]{0x00, 0x06})){
                logger.error("[proEncry] params error.");
                return null;
            }
        }
        // Reached for every response code other than 0x0000.
        return null;
    }    
    
    public PinpadModel getPinpadModel() {
        logger.debug("[getPinpadModel]pinpadModel:" + pinpadModel);
        // The model field starts as SP. Only if it is null is the channel asked for the model.
        if (pinpadModel == null) {
            return channel.getPinpadModel();
        }
        return pinpadModel;
    }
    
}
