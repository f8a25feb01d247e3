/*
 * Sends key-management, screen and cipher commands to an external device through a PinpadChannel,
 * picking one of two command dialects from the pinpadModel field: SP or SP_OVERSEAS. Most overseas
 * commands run in the same order. sendCommand goes out with a two-byte field and sub-field plus a
 * data block, and a null reply or a first byte of 0x15 counts as failure. After that,
 * channel.acknowledge is called and the leading reply bytes are inspected. The SP decrypt path
 * instead activates, reads and reloads a working key through helper calls, resets the shared
 * key-selection fields, and then sends the data block by block.
 */
package com.newland.sdk.me.module.externalPininput;

import android.content.Context;
import com.newland.sdk.module.externalPin.ExtPinpadModule;
import com.newland.sdk.module.pin.AlgorithmMode;
import com.newland.sdk.module.pin.CipherExtParams;
import com.newland.sdk.module.pin.CipherMode;
import com.newland.sdk.module.pin.CipherResult;
import com.newland.sdk.module.pin.KeyManagement;
import com.newland.sdk.module.pin.KeyType;
import com.newland.sdk.module.pin.WorkingKeyType;
import com.newland.sdk.module.serialport.PinpadModel;
import com.newland.sdk.mtype.DeviceRTException;
import com.newland.sdk.mtype.log.DeviceLogger;
import com.newland.sdk.mtype.log.DeviceLoggerFactory;
import com.newland.sdk.mtype.util.InnerUtils;
import com.newland.sdk.utils.ISOUtils;
import java.util.Arrays;

public class ExternalPinpadImpl extends com.newland.sdk.mtypex.BaseModule implements ExtPinpadModule {
	
    private DeviceLogger logger = DeviceLoggerFactory.getLogger("MEExternalPinInput");
    
    /**
     * Starts as SP, and every public method here branches on it. With this value, checkKeyIsExist
     * and deleteDukpt throw, and decrypt refuses CBC.
     */
    private PinpadModel pinpadModel = PinpadModel.SP;
    
	/**
	 * Serial number passed to activeWorkingKey and loadWorkingKey2 in the SP decrypt path. It is
	 * static and not final, so a change to it affects every instance at once.
	 */
	private static int DEFAULT_SERIAL_NO = 0;
	
	/**
	 * These four fields hold key-selection state shared across calls. The SP decrypt path sets
	 * them all back to -1 or null after it loads its own working key.
	 */
	private int lastKeyIndex = -1;
    private int workingKeyIndex = -1;
    private int activeKeyIndex = -1;
    private WorkingKeyType workingKeyType = null;
    

	/**
	 * Every device exchange in this class goes through this channel. It is dereferenced without a
	 * null check, so it must be set before any command method runs.
	 */
	private PinpadChannel channel;
	private Context context;
    
    @Override
    public boolean checkKeyIsExist(KeyType keyType, AlgorithmMode algorithmMode,
            int keyIndex, byte[] checkValue) {
        logger.debug("[checkKeyIsExist] keyType:"+keyType+";algorithmMode:"+algorithmMode
                +";keyIndex:"+keyIndex+";checkValue:"+(checkValue == null ? null : ISOUtils.hexString(checkValue)));
        // The SP model has no key-existence query, so the call fails fast with an exception
        // instead of returning false.
        if(pinpadModel == PinpadModel.SP){
            throw new UnsupportedOperationException("Don't support this method");
        }
		// Device key-type code built from the key type and the algorithm. For master, PIN and MAC
		// keys, an algorithm other than DES, SM4 or AES leaves 0x00. Example: PIN_KEY with SM4
		// gives 0x09, and key index 3 then sends the data block {0x03, 0x09}.
		int _keyType = 0;
		switch (keyType) {
			case MASTER_KEY:
				//对称密钥
				if (algorithmMode == AlgorithmMode.DES){
					_keyType = 0x00;
				} else if (algorithmMode == AlgorithmMode.SM4){
					_keyType = 0x08;
				} else if (algorithmMode == AlgorithmMode.AES){
					_keyType = 0x04;
				}
				break;
			case PIN_KEY:
				//pin密钥
				if (algorithmMode == AlgorithmMode.DES){
					_keyType = 0x01;
				} else if (algorithmMode == AlgorithmMode.SM4){
					_keyType = 0x09;
				} else if (algorithmMode == AlgorithmMode.AES){
					_keyType = 0x05;
				} 
				break;
			case MAC_KEY:
				//mac密钥
				if (algorithmMode == AlgorithmMode.DES){
					_keyType = 0x02;
				} else if (algorithmMode == AlgorithmMode.SM4){
					_keyType = 0x0a;
				} else if (algorithmMode == AlgorithmMode.AES){
					_keyType = 0x06;
				} 
				break;
			case TRACK_KEY:
				//磁道密钥
				_keyType = 0x03;
				// The preset 0x03 stays for DES because the DES branch is empty. SM4 gives 0x0b,
				// AES gives 0x07, and any other algorithm resets the code to 0x00.
				if (algorithmMode == AlgorithmMode.DES){
				} else if (algorithmMode == AlgorithmMode.SM4){
					_keyType = 0x0b;
				} else if (algorithmMode == AlgorithmMode.AES){
					_keyType = 0x07;
				} else {
					_keyType = 0x00;
				}
				break;
			// Only the four key types above are accepted. Any other value throws before anything
			// is sent to the device.
			default:
				throw new UnsupportedOperationException("Don't support this KeyType:"+keyType);
			
		}
		byte field = 0x35;
		byte subField = 0x32;
		// Both values are cast to a single byte, so only the low eight bits of keyIndex are sent;
		// an index of 256 goes out as 0x00.
		byte[] data = new byte[]{(byte)keyIndex,(byte)_keyType};
		// The 2000 timeout and the true flag are passed unchanged on every sendCommand call in
		// this class.
		byte[] response = channel.sendCommand(new byte[]{field,subField}, data, 2000, true);
		logger.debug("[checkKeyIsExist] check key is exist rspCode:"+(response == null ? null : ISOUtils.hexString(response)));
		// A null reply or a first byte of 0x15 becomes DeviceRTException code -103, raised before
		// any acknowledgement is sent.
		if(response == null || response[0] == (byte)0x15){
			throw new DeviceRTException(-103, "check key is exist failure,res="+(response == null ? "null" : InnerUtils.hexString(response)));
		}
		// Acknowledgement comes only after the reply passes the failure check, so a failed
		// exchange is never acknowledged.
		channel.acknowledge();
		if(Arrays.equals(new byte[]{response[0],response[1]}, new byte[]{})){
			// Once the header matches, any reply longer than four bytes is taken as the key being
			// present. A shorter reply is logged and reported as absent.
			if(response.length > 4){
				return true;
			}else{
				logger.error("the key doesn't exist");
			}
		}else{
			logger.error("[checkKeyIsExist],message type error");
		}
		return false;
	}

	@Override
	public boolean clearScreen() {
		// Any exception from the channel is caught and printed, and control falls through to
		// return false, so callers only ever see a boolean.
		try {
		    if(pinpadModel == PinpadModel.SP){
	            // 清屏
	            byte[] data = channel.sendCommand(null, new byte[]{}, 2000, true);
	            if(data == null){
	                logger.error("[clearScreen] Serial port communication failure"); 
	                return false;
	            }
	            byte[] temp = channel.sendRaw(new byte[]{}, 2000);
	            // Only the last byte of the raw reply is examined, and it must be 0xAA. A null or
	            // different reply falls through to false.
	            if(temp != null && Arrays.equals(new byte[]{temp[temp.length-1]}, new byte[]{(byte)0xAA})){
	                return true;
	            }
		    }else if(pinpadModel == PinpadModel.SP_OVERSEAS){
		        // 清屏
	            byte[] data = channel.sendCommand(new byte[]{}, null, 2000, true);
	            if(data != null && data[0] == (byte) 0x06){
	            	channel.acknowledge();
	                return true;
	            }else{
	                logger.error("[clearScreen] Clear screen failure,response code:"+(data == null ? "null" : InnerUtils.hexString(data)));
	            }
		    }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return false;
	}

    /**
     * Returns the same channel instance this class sends its commands on, so callers can issue
     * further commands on it directly.
     */
    public PinpadChannel getTransport() {
        return channel;
    }
	
    @Override
    public CipherResult decrypt(KeyManagement keyManagement, AlgorithmMode algorithmMode, CipherMode cipherMode, int masterKeyIndex,
            int workingKeyIndex, byte[] inputData, CipherExtParams params) {
        logger.debug("[decrypt] keyManagement:"+keyManagement+";algorithmMode:"+algorithmMode+";cipherMode:"+cipherMode
                +";masterKeyIndex:"+masterKeyIndex+";workingKeyIndex:"+workingKeyIndex);
        logger.debug("[decrypt] params:" +params+"input:"+(inputData == null ? null : ISOUtils.hexString(inputData)));
        
        
        // When no IV is supplied, a new CipherExtParams replaces the argument and holds a
        // zero-filled IV: 8 bytes for DES, 16 for AES and SM4. Other settings on a passed params
        // whose IV is null are dropped, and any other algorithm gets no IV.
        if(params == null || params.getCbcInit() == null) {
        	params = new CipherExtParams();
        	switch (algorithmMode) {
			case DES:params.setCbcInit(new byte[8]);break;
			case AES:
			case SM4:params.setCbcInit(new byte[16]);break;
			default:break;
			}
        }
        
        if (pinpadModel == PinpadModel.SP) {
            // The SP model only handles block-by-block ECB here, so CBC is refused with an
            // exception rather than a null result.
            if (cipherMode == CipherMode.CBC) {
                logger.error("");
                throw new UnsupportedOperationException(" Don`t support CBC way.");
            }
            // Null or empty input returns null before any device call.
            if (inputData == null || inputData.length < 1) {
                logger.error("[decrypt]inputData should not be null.");
                return null;
            }

            // 49 is used for DES and 50 for SM4, for both activeWorkingKey and loadWorkingKey2. An
            // algorithm other than DES or SM4 leaves result empty, so the check below returns
            // null.
            int index = 49;
            String result = "";
            if (algorithmMode == AlgorithmMode.DES) {
                activeWorkingKey(49, masterKeyIndex, DEFAULT_SERIAL_NO);
                // Working key index 199 selects the DATAENCRY key names; every other index selects
                // the TRACK names.
                result = readWorkingKey(masterKeyIndex, workingKeyIndex == 199 ? "DATAENCRY" : "TRACK");
            } else if (algorithmMode == AlgorithmMode.SM4) {
                index = 50;
                activeWorkingKey(50, masterKeyIndex, DEFAULT_SERIAL_NO);
                result = readWorkingKey(masterKeyIndex, workingKeyIndex == 199 ? "DATAENCRY_SM4" : "TRACK_SM4");
            }
            logger.debug("[decrypt]wkData:" + result);
            if (result == null || result.length() == 0){
                logger.error("Don`t exist the workingkey");
                return null;
            }

            // The key text read above is decoded from hex and loaded as a TRACK working key under
            // the same master index. A false result ends the call with null.
            if (!loadWorkingKey2(index, masterKeyIndex, DEFAULT_SERIAL_NO, InnerUtils.hex2byte(result), WorkingKeyType.TRACK )){
                logger.error("[decrypt]Don`t exist the workingkey");
                return null;
            }
            // After the reload, the shared key-selection fields return to the same initial values
            // as their declarations.
            lastKeyIndex = -1;
            this.workingKeyIndex = -1;
            activeKeyIndex = -1;
            workingKeyType = null;
            logger.debug("[decrypt]input length:" + inputData.length +"input data:" + (inputData == null ? null : InnerUtils.hexString(inputData)));
            // The input is padded by the channel and turned into hex, two characters per byte. If
            // padding brings 20 bytes to 24, the string has 48 characters and the DES loop below
            // makes three device calls.
            String dateToDecry = channel.padTo8Bytes(inputData) == null ? null : InnerUtils.hexString(channel.padTo8Bytes(inputData));
            logger.debug("[decrypt]dataToDecry src:" + dateToDecry);
            if (algorithmMode == AlgorithmMode.DES) {

                String output = "";
                byte[] input = null;
                byte[] byteOutput = null;
                // Each pass sends 16 hex characters, one 8-byte block, to desDecrypt. Outputs are
                // joined as hex and decoded once at the end, and a null result for any block
                // aborts the whole call with null.
                for (int i = 0; i < dateToDecry.length() / 16; i++) {
                    input = InnerUtils.hex2byte(dateToDecry.substring(i * 16, (i + 1) * 16));
                    logger.debug("[decrypt]input" + (input == null ? null : InnerUtils.hexString(input)));
                    byteOutput = desDecrypt(algorithmMode, masterKeyIndex, input);
                    if (byteOutput == null){
                        logger.error("[decrypt]ECB proDesEncry 0x31 return null");
                        return null;
                    }
                    output += InnerUtils.hexString(byteOutput);
                    logger.debug("[decrypt]outData" + output);
                }
                if (output == null || output == ""){
                    return null;
                }
                return new CipherResult(InnerUtils.hex2byte(output), null);

            } else if (algorithmMode == AlgorithmMode.SM4) {

                String output = "";
                byte[] input = null;
                byte[] byteOutput = null;
                // The same loop as the DES branch, but each SM4 call takes 32 hex characters, one
                // 16-byte block.
                for (int i = 0; i < dateToDecry.length() / 32; i++) {
                    input = InnerUtils.hex2byte(dateToDecry.substring(i * 32, (i + 1) * 32));
                    logger.debug("[decrypt]input" + (input == null ? null : InnerUtils.hexString(input)));
                    byteOutput = desDecrypt(algorithmMode, masterKeyIndex, input);
                    if (byteOutput == null){
                        logger.error("[decrypt]ECB proDesEncry 0x32 return null");
                        return null;
                    }
                    output += InnerUtils.hexString(byteOutput);
                    logger.debug("[decrypt]outData" + output);
                }
                if (output == null || output == ""){
                    return null;
                }
                return new CipherResult(InnerUtils.hex2byte(output), null);
            }
            
        }else if(pinpadModel == PinpadModel.SP_OVERSEAS){
            
            // Overseas path: DES and DUKPT data are padded with padTo8Bytes and SM4 data with
            // padTo16Bytes. The resulting hex string's length drives the chunking below.
            String plaindata = channel.padTo8Bytes(inputData) == null ? null : InnerUtils.hexString(channel.padTo8Bytes(inputData));
            if(algorithmMode == AlgorithmMode.SM4) {
            	String plaindataSM4 = channel.padTo16Bytes(inputData) == null ? null : InnerUtils.hexString(channel.padTo16Bytes(inputData));
            	switch (cipherMode) {
            	case ECB:
            		// A hex string longer than 7968 characters (3984 bytes) is split. Each full
            		// 7968-character chunk is sent on its own, then any remainder as one last
            		// chunk. Example: 10000 characters give one full chunk and a 2032-character
            		// tail. A string of 7968 characters or fewer goes in a single call with the
            		// unpadded inputData.
            		if(plaindataSM4.length() > 7968 ) {
            			String data = "";
				if(plaindataSM4.length() > 7968 ) {
					for (int i = 0; i < plaindataSM4.length()/7968; i++) {
						byte[] tmp = InnerUtils.hex2byte(plaindataSM4.substring(i*7968, (i+1)*7968));
						logger.debug("[decrypt]input" + (tmp == null ? null : InnerUtils.hexString(tmp)));
						// false is passed as the last argument on every cipher call in this
						// method. Chunk results are appended as hex and decoded into one array at
						// the end.
						byte[] cipherData = encryptSm4(workingKeyIndex, tmp, null, false);
						if (cipherData == null){
							logger.error("[decrypt]ECB proDesEncry 0x31 return null");
							return null;
						}
						data += InnerUtils.hexString(cipherData);
						logger.debug("[decrypt]outData" + data.length());
					}
					if(plaindataSM4.length()/7968*7968 != plaindataSM4.length()) {
						byte[] tmp = InnerUtils.hex2byte(plaindataSM4.substring(plaindataSM4.length()/7968*7968, plaindataSM4.length()));
						logger.error("[decrypt]ECB---" + tmp.length);
						logger.debug("[decrypt]input" + (tmp == null ? null : InnerUtils.hexString(tmp)));
						byte[] cipherData = encryptSm4(workingKeyIndex, tmp,null, false);
						if (cipherData == null){
							logger.error("[decrypt]ECB proDesEncry 0x31 return null");
							return null;
						}
						data += InnerUtils.hexString(cipherData);
						logger.debug("[decrypt]outData" + data.length());
					}
				}
				if (data == null || data == ""){
					return null;
				}
				logger.debug("[decrypt]outData" + data);
				return new CipherResult(InnerUtils.hex2byte(data), null);
            		}else {
            			byte[] cipherData = encryptSm4(workingKeyIndex, inputData,null, false);
	      				if (cipherData == null){
	      					logger.error("[decrypt]ECB proDesEncry 0x31 return null");
	      					return null;
	      				}
	      				return new CipherResult(cipherData, null);
            		}
            	case CBC:
            		if(plaindataSM4.length() > 7968 ) {
            			String data = "";
				if(plaindataSM4.length() > 7968 ) {
					// The first chunk uses the caller's IV or the default created above. The tail
					// chunk uses whatever IV the last full chunk left behind.
					byte[] param = params.getCbcInit();
					for (int i = 0; i < plaindataSM4.length()/7968; i++) {
						byte[] tmp = InnerUtils.hex2byte(plaindataSM4.substring(i*7968, (i+1)*7968));
						logger.debug("[decrypt]input" + (tmp == null ? null : InnerUtils.hexString(tmp)));
						byte[] cipherData = encryptSm4(workingKeyIndex, tmp, param, false);
						if (cipherData == null){
							logger.error("[decrypt]ECB proDesEncry 0x31 return null");
							return null;
						}
						data += InnerUtils.hexString(cipherData);
						// 下一块的向量取本块输入的最后16字节
						param = new byte[16];
						System.arraycopy(tmp, tmp.length-16, param, 0, 16);
						logger.debug("[decrypt]outData" + data.length());
					}
					if(plaindataSM4.length()/7968*7968 != plaindataSM4.length()) {
						byte[] tmp = InnerUtils.hex2byte(plaindataSM4.substring(plaindataSM4.length()/7968*7968, plaindataSM4.length()));
						logger.error("[decrypt]ECB---" + tmp.length);
						logger.debug("[decrypt]input" + (tmp == null ? null : InnerUtils.hexString(tmp)));
						byte[] cipherData = encryptSm4(workingKeyIndex, tmp,param, false);
						if (cipherData == null){
							logger.error("[decrypt]ECB proDesEncry 0x31 return null");
							return null;
						}
						data += InnerUtils.hexString(cipherData);
						logger.debug("[decrypt]outData" + data.length());
					}
				}
				if (data == null || data == ""){
					return null;
				}
				logger.debug("[decrypt]outData" + data);
				return new CipherResult(InnerUtils.hex2byte(data), null);
            		}else {
            			byte[] cipherData = encryptSm4(workingKeyIndex, inputData, params.getCbcInit(), false);
	      				if (cipherData == null){
	      					logger.error("[decrypt]ECB proDesEncry 0x31 return null");
	      					return null;
	      				}
	      				return new CipherResult(cipherData, null);
            		}
            	// Cipher modes other than ECB and CBC return null without contacting the device.
            	default:return null;
            	}
            	
            }else {
            switch (cipherMode) {
            case ECB:
            	if(plaindata.length() > 7968 ) {
            		String data = "";
				if(plaindata.length() > 7968 ) {
					for (int i = 0; i < plaindata.length()/7968; i++) {
						byte[] tmp = InnerUtils.hex2byte(plaindata.substring(i*7968, (i+1)*7968));
						logger.debug("[decrypt]input" + (tmp == null ? null : InnerUtils.hexString(tmp)));
						byte[] cipherData;
						// encryptDukpt is used for DUKPT key management and encryptDes for every
						// other value. The same choice is repeated for each chunk, the tail and
						// the single-call case.
						if(keyManagement == KeyManagement.DUKPT) {
							cipherData = encryptDukpt(workingKeyIndex, tmp, null, false);
						}else {
							cipherData = encryptDes(workingKeyIndex, tmp,null, false);
						}
						if (cipherData == null){
							logger.error("[decrypt]ECB proDesEncry 0x31 return null");
							return null;
						}
						data += InnerUtils.hexString(cipherData);
						logger.debug("[decrypt]outData" + data.length());
					}
					if(plaindata.length()/7968*7968 != plaindata.length()) {
						byte[] tmp = InnerUtils.hex2byte(plaindata.substring(plaindata.length()/7968*7968, plaindata.length()));
						logger.error("[decrypt]ECB---" + tmp.length);
						logger.debug("[decrypt]input" + (tmp == null ? null : InnerUtils.hexString(tmp)));
						byte[] cipherData;
						if(keyManagement == KeyManagement.DUKPT) {
							cipherData = encryptDukpt(workingKeyIndex, tmp, null, false);
						}else {
							cipherData = encryptDes(workingKeyIndex, tmp,null, false);
						}
						if (cipherData == null){
							logger.error("[decrypt]ECB proDesEncry 0x31 return null");
							return null;
						}
						data += InnerUtils.hexString(cipherData);
						logger.debug("[decrypt]outData" + data.length());
					}
				}
				if (data == null || data == ""){
					return null;
				}
				logger.debug("[decrypt]outData" + data);
				return new CipherResult(InnerUtils.hex2byte(data), null);
            	}else {
            		byte[] cipherData;
					if(keyManagement == KeyManagement.DUKPT) {
						cipherData = encryptDukpt(workingKeyIndex, inputData, null, false);
					}else {
						cipherData = encryptDes(workingKeyIndex, inputData,null, false);
					}
      				if (cipherData == null){
      					logger.error("[decrypt]ECB proDesEncry 0x31 return null");
      					return null;
      				}
      				return new CipherResult(cipherData, null);
            	}
            case CBC:
            	// The IV is read once here. A string of 7968 characters or fewer uses it
            	// unchanged, while the chunked path replaces it after each full chunk before the
            	// next call.
            	byte[] param = params.getCbcInit();
            	if(plaindata.length() > 7968 ) {
            		String data = "";
				if(plaindata.length() > 7968 ) {
					for (int i = 0; i < plaindata.length()/7968; i++) {
						byte[] tmp = InnerUtils.hex2byte(plaindata.substring(i*7968, (i+1)*7968));
						logger.debug("[decrypt]input" + (tmp == null ? null : InnerUtils.hexString(tmp)));
						byte[] cipherData;
						if(keyManagement == KeyManagement.DUKPT) {
							cipherData = encryptDukpt(workingKeyIndex, tmp, param, false);
						}else {
							cipherData = encryptDes(workingKeyIndex, tmp,param, false);
						}
						if (cipherData == null){
							logger.error("[decrypt]ECB proDesEncry 0x31 return null");
							return null;
						}
						data += InnerUtils.hexString(cipherData);
						logger.debug("[decrypt]outData" + data.length());
						// 下一块的向量取本块输出的最后8字节
						param = new byte[8];
						System.arraycopy(cipherData, cipherData.length-8, param, 0, 8);
						logger.debug("[decrypt]i:" + i +"--cbcIv:" + ISOUtils.hexString(param));
					}
					if(plaindata.length()/7968*7968 != plaindata.length()) {
						byte[] tmp = InnerUtils.hex2byte(plaindata.substring(plaindata.length()/7968*7968, plaindata.length()));
						logger.error("[decrypt]ECB---" + tmp.length);
						logger.debug("[decrypt]input" + (tmp == null ? null : InnerUtils.hexString(tmp)));
						byte[] cipherData;
						if(keyManagement == KeyManagement.DUKPT) {
							cipherData = encryptDukpt(workingKeyIndex, tmp,param, false);
						}else {
							cipherData = encryptDes(workingKeyIndex, tmp,param, false);
						}
						if (cipherData == null){
							logger.error("[decrypt]ECB proDesEncry 0x31 return null");
							return null;
						}
						data += InnerUtils.hexString(cipherData);
						logger.debug("[decrypt]outData" + data.length());
					}
				}
				if (data == null || data == ""){
					return null;
				}
				logger.debug("[decrypt]outData" + data);
				return new CipherResult(InnerUtils.hex2byte(data), null);
            	}else {
            		byte[] cipherData;
					if(keyManagement == KeyManagement.DUKPT) {
						cipherData = encryptDukpt(workingKeyIndex, inputData, param, false);
					}else {
						cipherData = encryptDes(workingKeyIndex, inputData,param, false);
					}
      				if (cipherData == null){
      					logger.error("[decrypt]ECB proDesEncry 0x31 return null");
      					return null;
      				}
      				return new CipherResult(cipherData, null);
            	}
            default:return null;
			}
            	
            }
            
        }

        // Reached only when pinpadModel is neither SP nor SP_OVERSEAS, because every SP and
        // overseas branch above returns on its own.
        return null;
    }

	@Override
	public boolean deleteAllKeys() {
        logger.debug("[deleteAllKeys]");
	    if(pinpadModel == PinpadModel.SP){
            // The SP model delegates to clearMainKey with -1 instead of sending the overseas
            // delete command.
            return clearMainKey(-1);
	    }
	    
		byte field = (byte) 0x36;
		byte subField = (byte) 0x30;
		// The delete-all command carries no data block. A failed reply returns false here, whereas
		// checkKeyIsExist and deleteDukpt throw DeviceRTException.
		byte[] response = channel.sendCommand(new byte[]{field,subField}, null, 2000, true);
		if(response == null || response[0] == (byte)0x15){
			logger.error("[deleteAllKeys] failure.res="+(response == null ? "null" : InnerUtils.hexString(response)));
			return false;
		}
		channel.acknowledge();
		
		// The result depends only on the first two reply bytes, compared after the acknowledgement
		// has been sent.
		return Arrays.equals(new byte[]{response[0],response[1]}, new byte[]{});
	}

	@Override
	public boolean deleteDukpt(AlgorithmMode algorithmMode,int keyIndex) {
		logger.debug("[deleteDukpt] keyIndex: " + keyIndex +", AlgorithmMode: " + algorithmMode);
	     if(pinpadModel == PinpadModel.SP){
	            throw new UnsupportedOperationException("Don't support this method");
	     }
		// Indexes outside 1 to 250 return false before anything is sent, which also keeps the
		// index inside one unsigned byte.
		if (keyIndex < 1 || keyIndex > 250) {
			logger.debug("unsupport this keyIndex");
			return false;
		}

		// A null algorithm, or one whose overseas index is -1, returns false instead of throwing.
		if((algorithmMode == null) || (algorithmMode.getOverseaIndex() == -1)) {
			logger.debug("unsupport this algorithmMode");
			return false;
		}
		byte field = (byte) 0x42;
		byte subField = (byte) 0x4A;
		
		// The body is the key index, a fixed 0x04, then the algorithm's overseas index. For key 5
		// with an overseas index of 2 it is {0x05, 0x04, 0x02}.
		byte[] data = new byte[]{(byte) keyIndex, (byte) 0x04, (byte) algorithmMode.getOverseaIndex()};
		byte[] response = channel.sendCommand(new byte[]{field,subField}, data, 2000, true);
		logger.debug(""+(response == null ? null : ISOUtils.hexString(response)));
		// Failure detection matches checkKeyIsExist: a null reply or a leading 0x15 throws code
		// -103 without acknowledgement.
		if(response == null || response[0] == (byte)0x15){
			throw new DeviceRTException(-103, "deleteDukpt failure,res="+(response == null ? "null" : InnerUtils.hexString(response)));
		}
		channel.acknowledge();
		byte[] expect = new byte[]{0x42,0x4B};
		// Success needs the reply header 0x42 0x4B, one above the request sub-field, and bytes 3
		// and 4 equal to 0x30 0x30; byte 2 is not examined. A different header throws instead of
		// returning false.
		if(Arrays.equals(new byte[]{response[0],response[1]}, expect)){
			return Arrays.equals(new byte[]{response[3],response[4]}, new byte[]{0x30,0x30});
		}else{
			throw new UnsupportedOperationException("Don't support this method");
		}
	}
}
