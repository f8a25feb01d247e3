/*
 * Computes MACs, encrypts magnetic track data and cancels PIN entry for an external pinpad, with
 * behaviour chosen by the pinpadModel field (SP or SP_OVERSEAS). On SP, calcMac picks a MAC type
 * and cipher mode from the algorithm and the pinpad's reported version, activates the working key,
 * then either MACs the data in one call or chains 240-byte blocks. On SP_OVERSEAS it builds framed
 * commands (up to 1024 data bytes each) and parses the response prefix and answer code. Track
 * encryption is supported only on SP. It replaces a block of the track's hex text with its
 * encrypted form, one key call per cipher block.
 */
package com.newland.sdk.me.module.externalPininput;

import android.content.Context;
import com.newland.sdk.module.externalPin.ExtPinpadModule;
import com.newland.sdk.module.externalPin.MacExtParams;
import com.newland.sdk.module.pin.KeyManagement;
import com.newland.sdk.module.pin.MacResult;
import com.newland.sdk.module.serialport.PinpadModel;
import com.newland.sdk.module.swiper.MSDAlgorithmType;
import com.newland.sdk.mtype.DeviceInvokeException;
import com.newland.sdk.mtype.DeviceRTException;
import com.newland.sdk.mtype.log.DeviceLogger;
import com.newland.sdk.mtype.log.DeviceLoggerFactory;
import com.newland.sdk.mtype.util.InnerUtils;
import com.newland.sdk.mtypex.AbstractModule;
import com.newland.sdk.utils.ISOUtils;

import java.io.File;
import java.util.Arrays;

// External PIN pad module for the SP and SP overseas pinpads: MAC calculation,
// track data encryption and cancelling of PIN input.
public class ExternalPinpadImpl extends AbstractModule implements
		ExtPinpadModule {

	private static final String PARAMETER_FILE_DIR = "data" + File.separator
			+ "share" + File.separator + "ParameterFile" + File.separator;

	/**
	 * Working key slot used by every SP MAC call; the caller's workingKeyIndex argument is not
	 * used on the SP path.
	 */
	private static int workKeyIndex = 0x01;

	/**
	 * Key index passed to desEncrypt in track encryption, and the default slot for
	 * activeAndLoadWorkingKey unless the caller asks for 0xc7.
	 */
	private static int DEFAULT_SERIAL_NO = 0;

	private Context context;

	/**
	 * Selects the SP or SP_OVERSEAS branch in every public method; any other model makes calcMac
	 * return null.
	 */
	private PinpadModel pinpadModel = PinpadModel.SP;

	private DeviceLogger logger = DeviceLoggerFactory
			.getLogger("MEExternalPinInput");

	private PinpadChannel channel;

	private int lastKeyIndex = -1;

	/**
	 * When 1, the SP MAC path skips version checks and key activation and goes straight to calMac.
	 */
	private int macMode = 0;

	/*
	 * @see com.newland.sdk.module.externalPin.ExtPinpadModule#calcMac(com.newland
	 * .sdk.module.pin.KeyManagement, int, int, int, byte[],
	 * com.newland.sdk.module.externalPin.MacExtParams)
	 */
	@Override
	public MacResult calcMac(KeyManagement keyManagement, int macAlgorithm,
			int masterKeyIndex, int workingKeyIndex, byte[] inputData,
			MacExtParams macExtExParams) {
		logger.debug("[calcMac] keyManagement:" + keyManagement
				+ " ;workingKeyIndex:" + workingKeyIndex);
		logger.debug("[calcMac] masterKeyIndex:" + masterKeyIndex
				+ ";macAlgorithm:" + macAlgorithm + ";inputData:"
				+ (inputData == null ? null : ISOUtils.hexString(inputData)));
		// Defaults: macType 3 and desMode 0x31. desMode becomes 0x32 only for algorithms 5, 6 and
		// 9.
		int macType = 0x03;
		int desMode = 0x31;
		if (pinpadModel == PinpadModel.SP) {
			// Algorithms 2, 3 and 4, or macMode 1, bypass the version-dependent logic below and
			// use calMac with the master key index only.
			if (macAlgorithm == 3 || macAlgorithm == 0x04 || macMode == 1
					|| macAlgorithm == 2) {
				byte[] result = calMac(desMode, masterKeyIndex, inputData,
						macAlgorithm);
				return new MacResult(result, null);
			}
			String version = null;
			version = getVersion();
			logger.debug("[calcMac]version= " + version);
			switch (macAlgorithm) {
			case 0:
				macType = 0;
				break;
			case 1:
				// String.compareTo is lexicographic, character by character, so macType becomes 2
				// only when the reported version text sorts before this constant; otherwise
				// algorithm 1 keeps the default 3.
				if ("000056332E322E3137".compareTo(version) > 0) {
					macType = 2;
				}
				break;
			case 5:
				desMode = 0x32;
				macType = 0;
				break;
			case 6:
				// Version text at or after "V3.2.18" selects macType 4, older or absent versions
				// use 1.
				macType = version != null
						&& "V3.2.18".compareTo(version) <= 0 ? 4 : 1;
				desMode = 0x32;
				break;
			case 8:
				macType = 2;
				break;
			case 9:
				desMode = 0x32;
				macType = 1;
				break;
			default:
				macType = 1;
				break;
			}
			logger.debug("[calcMac]macType:" + macType + ";desMode:" + desMode
					+ ";masterKeyIndex:" + masterKeyIndex);
			// The working key must be activated before any calcMacX919 call; on failure the method
			// returns null rather than throwing.
			boolean activeAndLoadWk = activeWorkingKey(desMode, masterKeyIndex,
					workKeyIndex);
			if (!activeAndLoadWk) {
				logger.error("[calcMac] activeAndLoadWK failed");
				return null;
			}
			// Versions at or after "V3.2.15" MAC the whole input in one call when it is under 1000
			// bytes. Longer input falls through to the branches below.
			if ((version != null)
					&& "V3.2.15".compareTo(version) <= 0
					&& (inputData.length < 1000)) {
				byte[] result = calcMacX919((byte) macType, desMode,
						masterKeyIndex, workKeyIndex, inputData);
				logger.debug("[calcMac]new version cal mac Result:"
						+ (result == null ? null : InnerUtils.hexString(result)));
				return new MacResult(result, null);
			} else if ((version != null)
					&& "V3.2.15".compareTo(version) > 0
					&& macAlgorithm == 1) {
				byte[] result = calMac(desMode, masterKeyIndex, inputData,
						macAlgorithm);
				logger.debug("[calcMac] macAlgorithm:"
						+ macAlgorithm
						+ ";mac:"
						+ (result == null ? null : InnerUtils.hexString(result)));
				return new MacResult(result, null);
			} else if (inputData.length <= 240) {
				byte[] result = calcMacX919((byte) macType, desMode,
						masterKeyIndex, workKeyIndex, inputData);
				return new MacResult(result, null);
			} else {
				byte[] cursorInputData = new byte[240];
				System.arraycopy(inputData, 0, cursorInputData, 0, 240);
				byte[] macResult = calcMacX919((byte) macType, desMode,
						masterKeyIndex, workKeyIndex, cursorInputData);
				if (macResult != null && macResult.length > 0) {
					// Example: 1000 bytes gives count = (1000-240)/240 = 3 full extra blocks and
					// remainderCount = 760 % 240 = 40 trailing bytes.
					int count = (inputData.length - 240) / 240;
					int remainderCount = (inputData.length - 240) % 240;
					logger.debug("[calcMac]count:" + count
							+ ";remainderCount:" + remainderCount);
					for (int i = 0; i < count; i++) {
						// Chaining step: the previous MAC is XORed into the first macResult.length
						// bytes of block i+1, at offset (1+i)*240. The rest of that block is
						// copied unchanged, and the result is MACed again.
						byte[] innerInputData = new byte[macResult.length];
						System.arraycopy(inputData, (1 + i) * 240, innerInputData,
								0, macResult.length);
						byte[] output = channel.xor(macResult,
								innerInputData);
						System.arraycopy(output, 0, cursorInputData, 0,
								output.length);
						System.arraycopy(
								inputData,
								(1 + i) * 240 + output.length,
								cursorInputData,
								output.length,
								(240 - output.length));
						logger.debug("[calcMac]i:"
								+ i
								+ ";macResult:"
								+ (output == null ? null : InnerUtils.hexString(output)));
						logger.debug("[calcMac]i:" + i + ";cursorInputData:"
								+ InnerUtils.hexString(cursorInputData));
						macResult = calcMacX919((byte) macType, desMode,
								masterKeyIndex, workKeyIndex,
								cursorInputData);
						// Any empty or null intermediate MAC aborts the whole calculation with
						// null.
						if (macResult != null && macResult.length > 0) {
							continue;
						} else {
							logger.error("[calcMac] i:"+i+"---cal mac return null");
							return null;
						}
					}
					// A short tail (at most the MAC length) is zero-filled up to the MAC length,
					// because new arrays start at zero, and then XORed with the MAC. With
					// remainderCount 0, neither branch runs and the last chained MAC is returned.
					if (remainderCount > 0 && remainderCount <= macResult.length) {
						byte[] finalData = new byte[macResult.length];
						System.arraycopy(inputData, inputData.length
								- remainderCount, finalData, 0, remainderCount);
						byte[] output = channel.xor(macResult, finalData);
						logger.debug("[calcMac]last inputdata:"
								+ (output == null ? null : InnerUtils.hexString(output)));
						macResult = calcMacX919((byte) macType, desMode,
								masterKeyIndex, workKeyIndex, output);
					} else if (remainderCount > macResult.length) {
						byte[] now = new byte[remainderCount];
						byte[] xorData = new byte[macResult.length];
						System.arraycopy(inputData, inputData.length
								- remainderCount, xorData, 0, macResult.length);
						logger.debug("[calcMac]xorData:"
								+ InnerUtils.hexString(xorData));
						byte[] output = channel.xor(macResult, xorData);
						System.arraycopy(output, 0, now, 0, output.length);
						logger.debug("[calcMac]input.length-remainderCount-macResult.length"
								+ (inputData.length - remainderCount - output.length));
						System.arraycopy(
								inputData,
								inputData.length - remainderCount + output.length,
								now, output.length, remainderCount
										- output.length);
						logger.debug("[calcMac]remainderCount>macResult.length  last inputdata:"
								+ InnerUtils.hexString(now));
						macResult = calcMacX919((byte) macType, desMode,
								masterKeyIndex, workKeyIndex, now);
					}
					logger.debug("[calcMac]final macResult:"
							+ (macResult == null ? null : InnerUtils
									.hexString(macResult)));
					return new MacResult(macResult, null);
				}
				else {
					logger.error("[calcMac] cal mac return null");
					return null;
				}
			}
		} else if (pinpadModel == PinpadModel.SP_OVERSEAS) {
			// Command prefix sent with every frame; a valid reply must start with 0x38 0x44,
			// checked below.
			byte[] keyIndex = { 0x38, 0x43 };
			// Input is padded to an 8-byte multiple, or to a 16-byte multiple for algorithms 9, 5
			// and 6, then round-tripped through hex.
			String macDataStr = channel.padTo8Bytes(inputData) == null ? null
					: InnerUtils.hexString(channel.padTo8Bytes(inputData));
			if (macAlgorithm == 9 || macAlgorithm == 5 || macAlgorithm == 6) {
				macDataStr = channel.padTo16Bytes(inputData) == null ? null
						: InnerUtils.hexString(channel.padTo16Bytes(inputData));
			}
			logger.debug("[calcMac]mac inputData：" + macDataStr);
			byte[] macData = InnerUtils.hex2byte(macDataStr);

			byte[] data = new byte[3];
			// Header byte 0 is the working key index, byte 1 the key scheme (0 MKSK, 1 DUKPT, 2
			// for MKSK algorithm 7), byte 2 the pinpad's algorithm code. Other key schemes leave
			// bytes 1 and 2 at zero.
			data[0] = (byte) workingKeyIndex;
			if (keyManagement == KeyManagement.MKSK) {
				data[1] = 0;
				switch (macAlgorithm) {
				case 0:
					data[2] = 0;
					break;
				case 1:
					data[2] = 1;
					break;
				case 2:
					data[2] = 2;
					break;
				case 3:
					data[2] = 3;
					break;
				case 5:
					data[2] = 4;
					break;
				case 6:
					data[2] = 0x06;
					break;
				case 7:
					data[1] = 0x02;
					data[2] = 0x05;
					break;
				case 9:
					data[2] = 4;
					break;
				default:
					String errMsg = "The overseas  of sp100 does not support this macAlgorithm:"
							+ macAlgorithm;
					throw new UnsupportedOperationException(errMsg);
				}
			} else if (keyManagement == KeyManagement.DUKPT) {
				data[1] = 1;
				switch (macAlgorithm) {
				case 0:
					data[2] = 0;
					break;
				case 1:
					data[2] = 1;
					break;
				case 2:
					data[2] = 2;
					break;
				case 3:
					data[2] = 3;
					break;
				default:
					throw new UnsupportedOperationException(
							"The overseas  of sp100 does not support this macAlgorithm");
				}
			}

			byte[] res = null;
			byte[] response = null;
			boolean isNeedAck = false;
			// Frame layout: 3 header bytes, a block flag, a 2-byte length from intToBytes, the
			// data, and 2 trailing zero bytes. That gives data length + 8 bytes, so 16 bytes of
			// data become a 24-byte frame.
			if (macData == null || macData.length <= 1024) {
				res = new byte[macData.length + data.length + 5];
				System.arraycopy(data, 0, res, 0, data.length);
				// 是否有后续数据块 03 无
				res[3] = 03;
				// 2个字节 数据长度
				byte[] macDataLen = InnerUtils.intToBytes(macData.length, 2,
						true);
				System.arraycopy(macDataLen, 0, res, 4, macDataLen.length);
				System.arraycopy(macData, 0, res, 6, macData.length);
				// 末尾两个字节为00 无意义数据
				res[macData.length + 6] = 0;
				res[macData.length + 7] = 0;
				response = channel.sendAndReceive(keyIndex, res, 2000, true);
			} else {
				// 有后续块
				boolean isFrist = true;
				// Blocks over 1024 bytes are sent with flag 0 for the first, 1 for middle blocks
				// and 2 for the last; a single frame uses flag 3. Example: 2500 bytes are sent as
				// 1024 (flag 0), 1024 (flag 1) and 452 (flag 2).
				do {
					if (isFrist) {
						// 分块，首块
						byte[] block = new byte[1024];
						res = new byte[1032];
						System.arraycopy(data, 0, res, 0, data.length);
						System.arraycopy(macData, 0, block, 0, 1024);
						byte[] leaveBlockData = new byte[macData.length - 1024];
						System.arraycopy(macData, 1024, leaveBlockData, 0,
								leaveBlockData.length);
						macData = leaveBlockData;
						// 数据块标志 0：首块
						res[3] = 0x00;
						// 2个字节 数据长度
						byte[] macDataLen = InnerUtils.intToBytes(block.length,
								2, true);
						System.arraycopy(macDataLen, 0, res, 4,
								macDataLen.length);
						System.arraycopy(block, 0, res, 6, block.length);
						// 末尾两个字节为00 无意义数据
						res[1030] = 0;
						res[1031] = 0;
						isFrist = false;
					} else {
						// 最后一块 02
						if (macData.length <= 1024) {
							res = new byte[macData.length + 8];
							System.arraycopy(data, 0, res, 0, data.length);
							// 是否有后续数据块 2：无
							res[3] = 2;
							// 2个字节 数据长度
							byte[] macDataLen = InnerUtils.intToBytes(
									macData.length, 2, true);
							System.arraycopy(macDataLen, 0, res, 4,
									macDataLen.length);
							System.arraycopy(macData, 0, res, 6, macData.length);
							// 末尾两个字节为00 无意义数据
							res[macData.length + 6] = 0;
							res[macData.length + 7] = 0;
							macData = new byte[0];
						} else {
							byte[] block = new byte[1024];
							res = new byte[1032];
							System.arraycopy(data, 0, res, 0, data.length);
							System.arraycopy(macData, 0, block, 0, 1024);
							byte[] leaveBlockData = new byte[macData.length - 1024];
							System.arraycopy(macData, 1024, leaveBlockData, 0,
									leaveBlockData.length);
							macData = leaveBlockData;
							// 是否有后续数据块 1：有
							res[3] = 0x01;
							// 2个字节 数据长度
							byte[] macDataLen = InnerUtils.intToBytes(
									block.length, 2, true);
							System.arraycopy(macDataLen, 0, res, 4,
									macDataLen.length);
							System.arraycopy(block, 0, res, 6, block.length);
							// 末尾两个字节为00 无意义数据
							res[1030] = 0;
							res[1031] = 0;
						}
					}
					response = channel.sendAndReceive(keyIndex, res, 2000, true);
					// A null reply leaves the loop early and is turned into an exception by the
					// check after the loop.
					if (response == null)
						break;
					byte[] index = new byte[2];
					byte[] res8 = new byte[2];
					res8[0] = 0x38;
					res8[1] = 0x44;
					index[0] = response[0];
					index[1] = response[1];
					if (!Arrays.equals(index, res8)) {
						logger.debug("[calcMac]:Mac failure:"
								+ (response == null ? "null" : ISOUtils
										.hexString(response)));
						String head = "Calculate mac failure,res=";
						throw new DeviceRTException(
								-103,
								response != null ? head + ISOUtils.hexString(response)
										: head + "null");
					}
					byte[] indexAns = new byte[2];
					byte[] ans48 = new byte[2];
					ans48[0] = 0x30;
					ans48[1] = 0x30;
					indexAns[0] = response[4];
					indexAns[1] = response[5];
					// Each block's success answer is acknowledged inside the loop, so isNeedAck
					// stops a second acknowledgement afterwards.
					if (Arrays.equals(indexAns, ans48)) {
						logger.info("[calcMac]:Mac ACK ok.");
						channel.sendAck();
					}
				} while (macData.length > 0);
				isNeedAck = true;
			}
			// A missing reply, or one whose first byte is 0x15, fails before any acknowledgement
			// is sent.
			if (response == null || response[0] == 0x15) {
				logger.debug("[calcMac]Mac failure:"
						+ (response == null ? "null" : InnerUtils
								.hexString(response)));
				String head = "Calculate mac failure,res=";
				throw new DeviceRTException(
						-103, response != null ? head
								+ InnerUtils.hexString(response) : head
								+ "null");
			}
			// The single-frame path acknowledges here, after the null check and before the prefix
			// and answer-code checks.
			if (!isNeedAck) {
				channel.sendAck();
			}
			byte[] index = new byte[2];
			byte[] res8 = new byte[2];
			res8[0] = 0x38;
			res8[1] = 0x44;
			index[0] = response[0];
			index[1] = response[1];
			// The single-frame path has not yet checked the reply prefix, so it is verified here
			// for both paths.
			if (!Arrays.equals(index, res8)) {
				String head = "calcaute mac failure,res=";
				throw new DeviceRTException(
						-103, response != null ? head
								+ InnerUtils.hexString(response) : head
								+ "null");
			}
			byte[] answer = new byte[2];
			answer[0] = response[4];
			answer[1] = response[5];
			byte[] ans48 = new byte[2];
			ans48[0] = 0x30;
			ans48[1] = 0x30;
			// Bytes 4–5 hold the answer code; on success the MAC is everything after byte 6, or
			// empty if the reply is exactly 6 bytes.
			if (Arrays.equals(answer, ans48)) {
				logger.debug("[calcMac]Mac success");
				byte[] mac = new byte[0];
				if (response.length > 6) {
					mac = new byte[response.length - 6];
					System.arraycopy(response, 6, mac, 0, mac.length);
				}
				return new MacResult(mac, null);
			}

			logger.error("[calcMac]Mac failure");
			// The answer code bytes are read as text and mapped to a message for the exception;
			// unlisted codes keep "Error".
			String answerCode = new String(answer);
			String errStr = "Error";
			if ("02".equals(answerCode)) {
				errStr = "General error";
			} else if ("42".equals(answerCode)) {
				errStr = "bad key usage ";
			} else if ("43".equals(answerCode)) {
				errStr = "bad key index";
			} else if ("45".equals(answerCode)) {
				errStr = "bad data length ";
			} else if ("04".equals(answerCode)) {
				errStr = "Invalid command sequenc";
			}
			logger.error("[calcMac] errorInfo:" + errStr);
			String head = "calcaute mac failure: AnswerCode = " + answerCode
					+ "ERROR = " + errStr + ",res=";
			throw new DeviceRTException(-103,
					response != null ? head + InnerUtils.hexString(response) : head
							+ "null");
		} else {
			return null;
		}
	}

	/*
	 * @see com.newland.sdk.module.externalPin.ExtPinpadModule#
	 * calculateTrackData(com.newland.sdk.module.pin.KeyManagement,
	 * com.newland.sdk.module.swiper.MSDAlgorithmType, int, int, byte[])
	 */
	@Override
	public byte[] calculateTrackData(KeyManagement keyManagement,
			MSDAlgorithmType mode, int masterKeyIndex, int workingKeyIndex,
			byte[] trackDatas) {
		// The master key index is checked first, so an out-of-range index throws even when the
		// track data is empty.
		if (masterKeyIndex < 0 || masterKeyIndex > 167) {
			logger.error("[calcTrackData]Parameter error, master key is beyond the scope of 0-167.");
			throw new DeviceInvokeException(
					"The master key index is not in the 0-167.");
		}
		int desMode = 0x31;
		if (mode == MSDAlgorithmType.SM4_MODEL) {
			desMode = 0x32;
		}
		if ((trackDatas == null) || (trackDatas.length == 0))
			return null;
		// The track bytes are treated as a hex text string; offsets below count characters, two
		// per byte.
		String str = new String(trackDatas);
		logger.debug("[calcTrackData]The track data length：" + str.length());
		if (pinpadModel == PinpadModel.SP) {
			// Example: 40 characters give length 20, end 38 and start 22. The 16 characters (8
			// bytes) just before the final byte are encrypted, and the rest of the text is kept as
			// is.
			int length = (str.length() + 1) / 2;
			int end = (length - 1) * 2;
			int start = (length - 9) * 2;
			logger.debug("[calcTrackData]length:" + length + ",start:" + start
					+ ", end:" + end);
			// start is at most zero when length ≤ 9, meaning 18 or fewer characters; such short
			// tracks return null.
			if (start <= 0) {
				logger.debug("[calcTrackData]encryptTrackData length error:"
						+ str.length());
				return null;
			}
			int keyIndex = DEFAULT_SERIAL_NO;
			// Only the working key index 0xc7 overrides the default slot 0 for key activation.
			if (workingKeyIndex == 0xc7)
				keyIndex = workingKeyIndex;
			boolean activeAndLoadWK = activeAndLoadWorkingKey(desMode,
					masterKeyIndex, keyIndex);
			if (!activeAndLoadWK) {
				logger.error("[calculateTrackData]activeAndLoadWK failed");
				return null;
			}

			byte[] encDatas = null;

			switch (mode) {
			case UNIONPAY_MODEL:
				String UNTDB = str.substring(start, end);
				String UNSRC = null;
				if (channel.padTo8Bytes(InnerUtils.hex2byte(UNTDB)) == null) {
					UNSRC = null;
				} else {
					UNSRC = InnerUtils.hexString(channel.padTo8Bytes(InnerUtils
							.hex2byte(UNTDB)));
				}
				logger.debug("[calculateTrackData]TDB length:" + UNTDB.length());
				logger.debug("[calculateTrackData]SRC length:"
						+ (UNSRC == null ? "null" : String.valueOf(UNSRC.length())));
				String UNResult = "";
				// One desEncrypt call with mode 0x31 for each 16 hex characters (8 bytes) of the
				// padded block; the hex results are concatenated.
				for (int i = 0; i < UNSRC.length() / 16; i++) {
					byte[] temp = InnerUtils.hex2byte(UNTDB.substring(i * 16,
							(i + 1) * 16));
					temp = desEncrypt(0x31, masterKeyIndex, DEFAULT_SERIAL_NO,
							temp);
					if (temp == null) {
						logger.error("[calculateTrackData]calTrackData proDesEncry 0x31 return null");
						return null;
					}
					logger.debug("[calculateTrackData]calTrackData:" + temp);
					UNResult += InnerUtils.hexString(temp);
				}
				logger.debug("[calculateTrackData]result:" + UNResult);
				encDatas = InnerUtils.hex2byte(UNResult);
				break;
			case SM4_MODEL:
				String SM4TDB = str.substring(start, end);
				String SM4SRC = null;
				if (channel.padTo16Bytes(InnerUtils.hex2byte(SM4TDB)) == null) {
					SM4SRC = null;
				} else {
					SM4SRC = InnerUtils.hexString(channel.padTo16Bytes(InnerUtils
							.hex2byte(SM4TDB)));
				}
				logger.debug("[calculateTrackData]TDB length:" + SM4TDB.length());
				logger.debug("[calculateTrackData]SRC length:"
						+ (SM4SRC == null ? "null" : String.valueOf(SM4SRC.length())));
				String SM4Result = "";
				// SM4 works on 16-byte blocks, so each pass takes 32 hex characters of the padded
				// block and encrypts them with mode 0x32.
				for (int i = 0; i < SM4SRC.length() / 32; i++) {
					byte[] temp = InnerUtils.hex2byte(SM4SRC.substring(i * 32,
							(i + 1) * 32));
					temp = desEncrypt(0x32, masterKeyIndex, DEFAULT_SERIAL_NO,
							temp);
					if (temp == null) {
						logger.error("[calculateTrackData] proDesEncry 0x32 return null");
						return null;
					}
					logger.debug("[calculateTrackData]calTrackData:" + temp);
					SM4Result += InnerUtils.hexString(temp);
				}
				logger.debug("[calculateTrackData]result:" + SM4Result);
				encDatas = InnerUtils.hex2byte(SM4Result);
				break;
			// Track encryption on SP handles only the UnionPay and SM4 modes; other modes produce
			// null through the empty-result check below.
			default:
				encDatas = null;
				break;
			}
			logger.debug("[calculateTrackData]The final track data："
					+ (encDatas == null ? "null" : InnerUtils.hexString(encDatas)));

			String ENC_TDB = encDatas == null ? null : InnerUtils.hexString(encDatas);
			if ((ENC_TDB == null) || (ENC_TDB.length() == 0))
				return null;
			// The encrypted hex replaces characters start to end. A padded block longer than the
			// original makes the returned track longer.
			String encryptedTrackData = str.substring(0, start) + ENC_TDB
					+ str.substring(end);
			logger.debug("[calculateTrackData] ENC_TDB :" + ENC_TDB);
			logger.debug("[calculateTrackData] track length :" + str.length());
			logger.debug("[calculateTrackData] encTrack length :"
					+ encryptedTrackData.length());
			// The string is converted back with the platform default charset, matching the new
			// String(trackDatas) above.
			return encryptedTrackData.getBytes();
		} else {
			throw new UnsupportedOperationException(
					"Don`t support this method");
		}
	}

	/*
	 * @see com.newland.sdk.module.externalPin.ExtPinpadModule#cancelPinInput()
	 */
	@Override
	public void cancelPinInput() {
		logger.debug("[cancelPinInput] pinpadModel:" + pinpadModel);
		if (pinpadModel == PinpadModel.SP) {
			// On SP, reset runs on a new thread so the caller returns at once; any exception is
			// only printed.
			new Thread(new Runnable() {
				public void run() {
					try {
						reset();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else if (pinpadModel == PinpadModel.SP_OVERSEAS) {
			byte[] index = { 0x33, 0x38 };
			// The overseas model sends a two-byte command with no payload through send rather than
			// sendAndReceive, so no reply is read here.
			channel.send(index, null);
		}
	}
}
