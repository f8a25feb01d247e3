/*
 * Drives an external PIN pad through a PinpadChannel: each operation packs a two-byte request type
 * and a payload, sends it with channel.sendCommand, and treats a null reply or a first byte of
 * 0x15 as failure. Accepted replies are acknowledged on the channel. Most commands then check two
 * things: the reply type, which is the request type with its second byte plus one, and an ASCII
 * "00" result in bytes 3 and 4. The pinpadModel field, copied from the channel by init, picks the
 * protocol: SP gets its own paths or an UnsupportedOperationException. In loadMasterKey, only
 * SP_OVERSEAS sends its own frame, and any other model returns true without sending. init and the
 * SP master key load both clear the cached key index state.
 */
package com.newland.sdk.me.module.externalPininput;

import android.content.Context;
import com.newland.sdk.module.externalPin.ExtPinpadModule;
import com.newland.sdk.module.externalPin.PinpadInitExtParams;
import com.newland.sdk.module.pin.AlgorithmMode;
import com.newland.sdk.module.pin.LoadDuktpExtParams;
import com.newland.sdk.module.pin.LoadKeyMode;
import com.newland.sdk.module.pin.LoadMKExtParams;
import com.newland.sdk.module.pin.TusnData;
import com.newland.sdk.module.pin.WorkingKeyType;
import com.newland.sdk.module.serialport.PinpadModel;
import com.newland.sdk.mtype.DeviceRTException;
import com.newland.sdk.mtype.ModuleType;
import com.newland.sdk.mtype.log.DeviceLogger;
import com.newland.sdk.mtype.log.DeviceLoggerFactory;
import com.newland.sdk.mtype.util.InnerUtils;
import com.newland.sdk.mtypex.AbstractDeviceModule;
import com.newland.sdk.utils.ISOUtils;

import java.io.File;
import java.util.Arrays;

public class ExternalPinpadImpl extends AbstractDeviceModule implements ExtPinpadModule {

	/**
	 * Key-encryption index used by both master key load paths when no LoadMKExtParams is given.
	 */
	private static final int DEFAULT_KEK_INDEX = 1;
	private DeviceLogger logger = DeviceLoggerFactory.getLogger("MEExternalPinInput");
	private static final String PARAMETER_FILE_DIR = "data" + File.separator + "share" + File.separator
														+ "ParameterFile" + File.separator;

	private PinpadChannel channel;
	private PinpadInitExtParams initParams;
	private Context context;

	/**
	 * Cached key index state; -1 and null mean cleared, and init and the SP branch of
	 * loadMasterKey reset these four fields together.
	 */
	private int lastKeyIndex = -1;
	private int workingKeyIndex = -1;
	private int activeKeyIndex = -1;
	private WorkingKeyType workingKeyType = null;
	// 当前型号
	private PinpadModel pinpadModel = PinpadModel.SP;

	/**
	 * Reports no standard module type, consistent with isStandardModule returning false.
	 */
	@Override
	public ModuleType getStandardModuleType() {
		return null;
	}

	/**
	 * Reads the TUSN with request 0x36 0x36 and returns it with a four-byte value derived from it
	 * and randomData. Error codes, wrong reply types and caught exceptions yield null, but a
	 * failed first encryption returns the TUSN without that value.
	 */
	@Override
	public TusnData getTusnData(String randomData){
		try {
			logger.debug("[getTusnData] random: " + randomData);
			String versionInfo = getVersion();
			logger.debug("version: " + versionInfo);
			// A null version ends the call with null before any command is sent.
			if (versionInfo == null || (!versionInfo.startsWith("") && !versionInfo.startsWith("")
					&& !versionInfo.startsWith("") && !versionInfo.startsWith(""))) {
				return null;
			}
			byte[] reqType = new byte[]{0x36, 0x36};
			byte[] respBytes = channel.sendCommand(reqType, null, 2000, true);
			logger.debug("[getTusnData] respCode: " + (respBytes == null ? null : ISOUtils.hexString(respBytes)));
			// A missing reply or one whose first byte is 0x15 is raised as a DeviceRTException
			// with code -103 before acknowledge is called.
			if (respBytes == null || respBytes[0] == (byte) 0x15) {
				throw new DeviceRTException(-103,
						"getTusnData failure, res=" + (respBytes == null ? "null" : InnerUtils.hexString(respBytes)));
			}
			channel.acknowledge();
			byte[] rspType = new byte[]{respBytes[0], respBytes[1]};
			if (Arrays.equals(rspType, new byte[]{0x36, 0x37})) {
				byte[] errcodeByte = new byte[]{respBytes[3], respBytes[4]};
				if (Arrays.equals(errcodeByte, new byte[]{0x30, 0x30})) {
					// Byte 5 gives the TUSN length and the TUSN text starts at byte 6; as a signed
					// byte, a length over 127 is negative, so the allocation throws and the catch
					// returns null.
					byte tusnLen = respBytes[5];
					byte[] tusn = new byte[tusnLen];
					System.arraycopy(respBytes, 6, tusn, 0, tusnLen);
					String tusnStr = new String(tusn);
					logger.debug("[getTusnData] tusn:" + tusnStr);
					byte[] tusnFormat = new byte[32];
					// The TUSN followed by randomData is left-aligned in a 32-byte zero buffer;
					// input longer than 32 bytes makes the copy throw, ending in null.
					byte[] randomDataByte = (tusnStr + randomData).getBytes("");
					System.arraycopy(randomDataByte, 0, tusnFormat, 0, randomDataByte.length);
					byte[] tusnXor = new byte[16];
					// Folds 32 bytes to 16 by XOR of each byte with the one 16 later; with a
					// 20-byte input, bytes 20 to 31 are zero, so tusnXor[4..15] equal input bytes
					// 4 to 15 and only tusnXor[0..3] mix in input bytes 16 to 19.
					for (int index = 0; index < 16; index++) {
						tusnXor[index] = (byte) (tusnFormat[index] ^ tusnFormat[index + 16]);
					}
					// The hex text of the 16 folded bytes is 32 ASCII characters: the first 16
					// form the key for the first encryptSm4 call and the last 16 are XORed with
					// its output below.
					byte[] tusnXorHex = ISOUtils.hexString(tusnXor).getBytes();
					byte[] sm4Key = new byte[16];
					System.arraycopy(tusnXorHex, 0, sm4Key, 0, 16);
					byte[] encrypt;
					try {
						encrypt = encryptSm4(255, sm4Key, null, true);
					} catch (Exception e) {
						e.printStackTrace();
						return new TusnData("02", tusnStr, null);
					}
					// tusnXor is reused as the second encryption input, and the first cipher
					// output is zeroed once consumed.
					Arrays.fill(tusnXor, (byte) 0x00);
					for (int index = 0; index < 16; index++) {
						tusnXor[index] = (byte) (encrypt[index] ^ tusnXorHex[index + 16]);
					}
					Arrays.fill(encrypt, (byte) 0x00);
					byte[] result = encryptSm4(255, tusnXor, null, true);
					// Only the first 8 hex characters, the first 4 bytes of the second encryptSm4
					// result, are returned as the derived value.
					String encryptData = ISOUtils.hexString(result).substring(0, 8);
					logger.debug("[getTusnData] encryptData: " + encryptData);
					return new TusnData("02", tusnStr, encryptData);
				} else {
					logger.error("[getTusnData] error code:" + InnerUtils.hexString(errcodeByte));
				}
			} else {
				logger.error("[getTusnData] message type error-------");
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Clears the cached key state, keeps params, initializes the channel and then adopts the
	 * channel's pinpad model; until this runs pinpadModel stays SP, so ksnIncrease and loadIPEK
	 * throw UnsupportedOperationException.
	 */
	@Override
	public boolean init(PinpadInitExtParams params) {
		logger.debug("[init] params:" + params);
		lastKeyIndex = -1;
		workingKeyIndex = -1;
		activeKeyIndex = -1;
		workingKeyType = null;
		initParams = params;
		boolean init = channel.init(params, false);
		pinpadModel = channel.getPinpadModel();
		return init;
	}

	@Override
	public boolean isStandardModule() {
		return false;
	}

	/**
	 * Sends request 0x37 0x67 with the DUKPT index as one byte, so only its low eight bits reach
	 * the pad (index 257 goes out as 1); true only for reply 0x37 0x68 with result "00".
	 */
	@Override
	public boolean ksnIncrease(int indexKey) {
		logger.debug("[ksnIncrease] dukptKeyIndex:" + indexKey);
		if (pinpadModel == PinpadModel.SP) {
			throw new UnsupportedOperationException("Don't support this method");
		} else {
			try {
				byte[] reqType = new byte[]{0x37, 0x67};
				byte[] reqData = new byte[]{(byte) indexKey};
				byte[] respBytes = channel.sendCommand(reqType, reqData, 2000, true);
				logger.debug("[ksnIncrease] rspCode:" + (respBytes == null ? null : ISOUtils.hexString(respBytes)));
				if (respBytes == null || respBytes[0] == (byte) 0x15) {
					throw new DeviceRTException(-103,
							"ksnIncrease failure,res=" + (respBytes == null ? "null" : InnerUtils.hexString(respBytes)));
				}
				channel.acknowledge();
				byte[] rspType = new byte[]{respBytes[0], respBytes[1]};
				if (Arrays.equals(rspType, new byte[]{0x37, 0x68})) {
					byte[] errcodeByte = new byte[]{respBytes[3], respBytes[4]};
					if (Arrays.equals(errcodeByte, new byte[]{0x30, 0x30})) {
						return true;
					} else {
						logger.error("[ksnIncrease] error code:" + InnerUtils.hexString(errcodeByte));
						return false;
					}
				} else {
					logger.error("[ksnIncrease] message type error-------");
					return false;
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Not available on SP; other models send request 0x37 0x63 and succeed only for reply 0x37
	 * 0x64 with result "00".
	 */
	@Override
	public boolean loadIPEK(LoadKeyMode loadKeyMode, int ipekIndex, byte[] ksn, byte[] encryptedIPEK, LoadDuktpExtParams extParams) {
		logger.debug("[loadIPEK] loadKeyMode:" + loadKeyMode + ";ipekIndex:" + ipekIndex + ""
				+ (ksn == null ? null : ISOUtils.hexString(ksn)) + ";encryptedIPEK length:"
				+ (encryptedIPEK == null ? null : encryptedIPEK.length));

		if (pinpadModel == PinpadModel.SP) {
			throw new UnsupportedOperationException("Don't support this method");
		} else {

			try {
			/*
			请求报文类型：37 63，应答报文类型：37 64
			请求数据：加密类型(1) + IPEK索引(1) + 1(1) + IPEK长度(2) + IPEK + KSN
			 */

				byte[] reqType = new byte[]{0x37, 0x63};
				// The payload is five header bytes plus IPEK plus KSN: a 16-byte IPEK and 10-byte
				// KSN give 31 bytes, IPEK at offsets 5 to 20 and KSN at 21 to 30. A null key, a
				// null KSN, or a null extParams in a non-PLAIN mode throws inside the try and
				// yields false.
				int dataLen = encryptedIPEK.length + 2 + 1 + 2 + ksn.length;
				byte[] reqData = new byte[dataLen];
				// PLAIN sends 0x00 in the first byte; any other mode sends the KEK index from
				// extParams, truncated to one byte.
				if (loadKeyMode == LoadKeyMode.PLAIN) {
					reqData[0] = 0x00;
				} else {
					reqData[0] = (byte) extParams.getKekIndex();
				}
				reqData[1] = (byte) ipekIndex;
				reqData[2] = (byte) 1;

				byte[] ipekLen = InnerUtils.intToBytes(encryptedIPEK.length, 2, true);

				System.arraycopy(ipekLen, 0, reqData, 3, 2);
				System.arraycopy(encryptedIPEK, 0, reqData, 5, encryptedIPEK.length);
				System.arraycopy(ksn, 0, reqData, 2 + 1 + 2 + encryptedIPEK.length, ksn.length);

				logger.debug("[loadIPEK]" + ",reqData length:" + reqData.length);
				byte[] respBytes = channel.sendCommand(reqType, reqData, 2000, true);
				logger.debug("[loadIPEK] rspCode:" + (respBytes != null ? ISOUtils.hexString(respBytes) : null));
				if (respBytes == null || respBytes[0] == (byte) 0x15) {
					throw new DeviceRTException(-103,
							"loadIPEK failure,res=" + (respBytes == null ? "null" : InnerUtils.hexString(respBytes)));
				}
				channel.acknowledge();
				byte[] rspType = new byte[]{respBytes[0], respBytes[1]};
				if (Arrays.equals(rspType, new byte[]{0x37, 0x64})) {
					byte[] errcodeByte = new byte[]{respBytes[3], respBytes[4]};
					if (Arrays.equals(errcodeByte, new byte[]{0x30, 0x30})) {
						return true;
					} else {
						logger.error("[loadIPEK]" + "error code:" + InnerUtils.hexString(errcodeByte));
						return false;
					}
				} else {
					logger.error("[loadIPEK] message type error-------");
					return false;
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Loads a master key by model: SP validates and delegates to loadMasterKey2 or loadMasterKey3,
	 * SP_OVERSEAS sends a 0x35 0x30 frame itself, and any other model returns true without
	 * contacting the pad.
	 */
	@Override
	public boolean loadMasterKey(LoadKeyMode mkMode, AlgorithmMode algorithmMode, int masterIndex, byte[] inputData,
									byte[] checkValue, LoadMKExtParams loadMKExtParams) {

		logger.debug(
				"[loadMasterKey] pinpadModel:" + pinpadModel + ";mkMode:" + mkMode + "; algorithmMode:" + algorithmMode
						+ ";loadMKExtParams:" + loadMKExtParams);
		logger.debug("[loadMasterKey] masterIndex:" + masterIndex + ";inputData length:" + (inputData == null ? null : inputData.length)
				+ "; checkValue:" + (checkValue == null ? null : ISOUtils.hexString(checkValue)));

		if (pinpadModel == PinpadModel.SP) {
			// SP accepts only indexes 0 to 167 and a non-null key; both checks run before the
			// cached key state is cleared, so a rejected call leaves that state unchanged.
			if (masterIndex <0 || masterIndex > 167){
				logger.error("[loadMasterKey] Parameter error, master key is beyond the scope of 0-167.");
				return false;
			}
			if (inputData == null){
				logger.error("[loadMasterKey] Parameter error, master key is null.");
				return false;
			}
			lastKeyIndex = -1;
			workingKeyIndex = -1;
			this.activeKeyIndex = -1;
			this.workingKeyType = null;
			switch (mkMode) {
			case PLAIN:
				if(!loadMasterKey2(inputData, masterIndex)){
					logger.error("[loadMasterKey] load PLAIN master key failure.");
					return false;
				}
				return true;
			case CUSTOM_ENCRYPT:
				// Missing ext params fall back to KEK index 1, and a missing algorithm falls back
				// to DES.
				int kekIndex = loadMKExtParams != null ? loadMKExtParams.getKekIndex() : DEFAULT_KEK_INDEX;
				if (algorithmMode == null) {
					algorithmMode = AlgorithmMode.DES;
				}
				if(!loadMasterKey3(algorithmMode, inputData, masterIndex, kekIndex)){
					logger.error("[loadMasterKey]load CUSTOM_ENCRYPT master key failure.");
					return false;
				}
				break;
			// In both model branches, modes other than PLAIN and CUSTOM_ENCRYPT throw rather than
			// return false.
			default:
				throw new UnsupportedOperationException("Don`t support the loadkey mode");
			}
			return true;
		}else if (pinpadModel == PinpadModel.SP_OVERSEAS){
			switch (mkMode) {
				case PLAIN:
					byte[] cmd = new byte[]{0x35, 0x30};
					// Frame: KEK byte (0x00 here), algorithm, 0x03, master index, two-byte key
					// length, key, then an optional three-byte check value. A 16-byte key with a
					// 4-byte check value gives 25 bytes, with its first three bytes at 22 to 24; a
					// check value shorter than 3 bytes is left out.
					int dataLen = inputData.length + 6;
					if(checkValue == null || checkValue.length < 3) {
					} else {
						dataLen = inputData.length + 9;
					}

					byte[] sendData = new byte[dataLen];
					sendData[0] = 0x00;
					// Algorithm codes sent to the pad: AES 0x01, DES 0x02, SM4 0x03; null or any
					// other mode also sends 0x02.
					int alg = 0x02;
					if (algorithmMode != null) {
						switch (algorithmMode) {
							case DES:
								alg = 0x02;
								break;
							case AES:
								alg = 0x01;
								break;
							case SM4:
								alg = 0x03;
								break;
							default:
								alg = 0x02;
								break;
						}
					}
					sendData[1] = (byte) alg;
					sendData[2] = 0x03;
					sendData[3] = (byte) masterIndex;
					byte[] keyLen = InnerUtils.intToBytes(inputData.length, 2, true);
					System.arraycopy(keyLen, 0, sendData, 4, keyLen.length);
					System.arraycopy(inputData, 0, sendData, 6, inputData.length);
					if(checkValue == null || checkValue.length < 3) {
					} else {
						System.arraycopy(checkValue, 0, sendData, inputData.length + 6, 3);
					}
					byte[] res = channel.sendCommand(cmd, sendData, 2000, true);
					if (res == null || res[0] == 0x15){
						logger.error(
								"[loadMasterKey]load master key failed,res="+(res!=null?InnerUtils.hexString(res):"null"));
						return false;
					}
					channel.acknowledge();
					byte[] rspType = new byte[]{res[0], res[1]};
					if (Arrays.equals(rspType,new byte[]{0x35, 0x31})) {
						byte[] errcodeByte = new byte[]{res[3], res[4]};
						if (Arrays.equals(errcodeByte, new byte[]{0x30, 0x30})) {
							logger.debug("[loadMasterKey] load master key success");
						}else {
							// The result bytes are read as ASCII text only to pick a log message;
							// every code other than "00" returns false, and "02" keeps the
							// "General error" text.
							byte[] tusn = new byte[]{res[3], res[4]};
							String answerCode = new String(tusn);
							String error = "General error";
							if ("02".equals(answerCode)){

							}else if ("42".equals(answerCode)){
								error = "bad key tag";
							}else if ("43".equals(answerCode)){
								error = "bad key index";
							}else if ("45".equals(answerCode)){
								error = "bad data length ";
							}else if ("46".equals(answerCode)){
								error = "Invalid block";
							}else {
								error = "Error";
							}
							logger.error(
									"[loadMasterKey]load master key failure: AnswerCode = "+answerCode+"ERROR = "+error +",res="+(res!=null?InnerUtils.hexString(res):"null"));
							return false;
						}

					}else{
						logger.error(
								"[loadMasterKey]load master key failure,res="+(res!=null?InnerUtils.hexString(res):"null"));
						return false;
					}
					break;
				case CUSTOM_ENCRYPT:
					cmd = new byte[]{0x35, 0x30};
					dataLen = inputData.length + 6;
					if(checkValue == null || checkValue.length < 3) {
					} else {
						dataLen = inputData.length + 9;
					}

					sendData = new byte[dataLen];
					alg = 0x02;
					if (algorithmMode != null) {
						switch (algorithmMode) {
							case DES:
								alg = 0x02;
								break;
							case AES:
								alg = 0x01;
								break;
							case SM4:
								alg = 0x03;
								break;
							default:
								alg = 0x02;
								break;
						}
					}
					// Unlike PLAIN, the first byte carries the KEK index, defaulting to 1; the
					// rest of the frame and the reply handling match the PLAIN case.
					sendData[0] = (byte) (loadMKExtParams != null ? loadMKExtParams.getKekIndex() : DEFAULT_KEK_INDEX);
					sendData[1] = (byte) alg;
					sendData[2] = 0x03;
					sendData[3] = (byte) masterIndex;
					keyLen = InnerUtils.intToBytes(inputData.length, 2, true);
					System.arraycopy(keyLen, 0, sendData, 4, keyLen.length);
					System.arraycopy(inputData, 0, sendData, 6, inputData.length);
					if(checkValue == null || checkValue.length < 3) {
					} else {
						System.arraycopy(checkValue, 0, sendData, inputData.length + 6, 3);
					}
					res = channel.sendCommand(cmd, sendData, 2000, true);
					if (res == null || res[0] == 0x15){
						logger.error(
								"[loadMasterKey]load encry master key failed,res="+(res!=null?InnerUtils.hexString(res):"null"));
						return false;
					}
					channel.acknowledge();
					rspType = new byte[]{res[0], res[1]};
					if (Arrays.equals(rspType,new byte[]{0x35, 0x31})) {
						byte[] errcodeByte = new byte[]{res[3], res[4]};
						if (Arrays.equals(errcodeByte, new byte[]{0x30, 0x30})) {
							logger.debug("[loadMasterKey]load master key success");
						} else {
							byte[] tusn = new byte[]{res[3], res[4]};
							String answerCode = new String(tusn);
							String error = "General error";
							if ("02".equals(answerCode)) {

							} else if ("42".equals(answerCode)) {
								error = "bad key tag";
							} else if ("43".equals(answerCode)) {
								error = "bad key index";
							} else if ("45".equals(answerCode)) {
								error = "bad data length ";
							} else if ("46".equals(answerCode)) {
								error = "Invalid block";
							} else {
								error = "Error";
							}
							logger.error(
									"[loadMasterKey]load master key failure: AnswerCode = " + answerCode + "ERROR = " + error + ",res=" + (res != null ? InnerUtils.hexString(res) : "null"));
							return false;
						}
					}else{
						logger.error(
								"[loadMasterKey]load master key failure,res="+(res!=null?InnerUtils.hexString(res):"null"));
						return false;
					}
					break;
				default:
					throw new UnsupportedOperationException("Don`t support the loadkey mode");
			}
		}else{
			return true;
		}
		return true;
	}

	/**
	 * Loads an RSA public key given as modulus and exponent. The one-byte type and three two-byte
	 * lengths (key, modulus, exponent) are built first, so a null modulus or exponent throws
	 * before any model branch and outside any try.
	 */
	@Override
	public boolean loadRSA(int type, int keyLength, byte[] modulus, byte[] exponent) {

		byte[] loadType;

		/* -----------------变量转换区域--------------------*/

		// 密钥类别
		byte[] keyType = new byte[1];
		keyType[0] = (byte) type;

		// 密钥长度
		byte[] length1 = InnerUtils.intToBytes(keyLength, 2, true);

		logger.debug("[loadRSA] keyLength:" + (length1 == null ?
				null : ISOUtils.hexString(length1)));

		// 模数
		byte[] ModuleData = modulus;
		byte[] length2 = InnerUtils.intToBytes(ModuleData.length, 2, true);

		logger.debug("[loadRSA] moduleLen:" + (length2 == null ?
				null : ISOUtils.hexString(length2)));

		// 指数
		byte[] IndexData = exponent;
		byte[] length3 = InnerUtils.intToBytes(IndexData.length, 2, true);

		logger.debug("[loadRSA] exponentLen:" + (length3 == null ?
				null : ISOUtils.hexString(length3)));

		/* -----------------变量转换区域--------------------*/

		if ( pinpadModel == PinpadModel.SP) {
			try {
					// The SP frame carries its own 0x1B 0x67 header and goes out with a null
					// request type. With a 256-byte modulus and 3-byte exponent it is 274 bytes:
					// modulus at 7 to 262, exponent length at 263 and 264, exponent at 265 to 267,
					// zeros at 268 to 271, two trailing bytes last.
					byte[] data = new byte[ModuleData.length + 9 + IndexData.length + 6];
					data[0] = 0x1B;
					data[1] = 0x67;
					data[2] = keyType[0];

					System.arraycopy(length1, 0, data, 3, 2);
					System.arraycopy(length2, 0, data, 5, 2);

					logger.debug("[loadRSA] sendData:" + ISOUtils.hexString(data));

					System.arraycopy(ModuleData, 0, data, 7, ModuleData.length);
					logger.debug("[loadRSA] sendData:" + ISOUtils.hexString(data));

					System.arraycopy(length3, 0, data, ModuleData.length + 7, 2);
					logger.debug("[loadRSA] sendData:" + ISOUtils.hexString(data));

					System.arraycopy(IndexData, 0, data, ModuleData.length + 9, IndexData.length);
					logger.debug("[loadRSA] sendData:" + ISOUtils.hexString(data));

					byte[] feeds = {0x00, 0x00, 0x00, 0x00};
					System.arraycopy(feeds, 0, data, ModuleData.length + 9 + IndexData.length, 4);

					byte[] feeds2 = {};
					System.arraycopy(feeds2, 0, data, ModuleData.length + 13 + IndexData.length, 2);
					logger.debug("[loadRSA] sendData:" + ISOUtils.hexString(data));


					byte[] res = channel.sendCommand(null, data, 2000, true);
					if (res == null) {
						logger.error("[loadRSA] oversea sp100 loadRSA()---Serial port communication failure");
						return false;
					} else {
						// After the command reply, a further receive is read, and success means
						// its last byte is 0xAA; any other byte or a caught exception gives false.
						byte[] datas = {};
						res = channel.receive(datas, 2000);
						byte rescode = (byte) 0xAA;

						byte[] destData = new byte[]{res[res.length - 1]};
						if (Arrays.equals(destData, new byte[]{rescode})) {
							return true;
						}
					}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
			}

			 else {

				/*-----------------报文内容--------------------*/
				// 命令类型
				loadType = new byte[]{0x37, 0x69};
				// The typed frame 0x37 0x69 drops the two header bytes and the two trailing bytes.
				// For the same 256-byte modulus and 3-byte exponent it is 270 bytes: modulus at 5
				// to 260, exponent length at 261 and 262, exponent at 263 to 265, zeros at 266 to
				// 269.
				byte[] data = new byte[1 + 2 + 2 + ModuleData.length + 2 + IndexData.length + 4];
				data[0] = keyType[0];

				System.arraycopy(length1, 0, data, 1, 2);
				System.arraycopy(length2, 0, data, 3, 2);

				logger.debug("[loadRSA] reqData:" + ISOUtils.hexString(data));

				System.arraycopy(ModuleData, 0, data, 5, ModuleData.length);
				logger.debug("[loadRSA] reqData:" + ISOUtils.hexString(data));

				System.arraycopy(length3, 0, data, ModuleData.length + 5, 2);
				logger.debug("[loadRSA] reqData:" + ISOUtils.hexString(data));

				System.arraycopy(IndexData, 0, data, ModuleData.length + 7, IndexData.length);
				logger.debug("[loadRSA] reqData:" + ISOUtils.hexString(data));

				byte[] feeds = {0x00, 0x00, 0x00, 0x00};
				System.arraycopy(feeds, 0, data, ModuleData.length + 7 + IndexData.length, 4);

				/*-----------------报文内容--------------------*/

				// 开始发送报文
				byte[] resData = channel.sendCommand(loadType, data, 2000, true);
				logger.debug("[loadRSA] load rsa rspCode:"
						+ (resData == null ? null : ISOUtils.hexString(resData)));
				// Only a null reply fails here; any other reply is acknowledged and returns true
				// without its type or result code being read, and channel exceptions are not
				// caught in this branch.
				if (resData == null) {
					logger.error("[loadRSA] load RSA failure,response code:"
											+ (resData == null ? "null" : InnerUtils.hexString(resData)));
					return false;
				}

				channel.acknowledge();
		}
		return true;
	}

}
