/*
 * Drives an external PIN pad over a serial channel by building command frames, sending them with
 * channel.exchange and reading follow-up replies with channel.receive. Most SP-style commands are
 * escape-prefixed frames acknowledged by a trailing 0xAA byte. The DUKPT and SM4 calls use
 * two-byte command codes answered by a reply code plus an ASCII status. PIN entry chains
 * readWorkingKey, loadWorkingKey2, activeWorkingKey and setPinLen before sending the PAN and
 * waiting on the keypad. The four key-cache fields let loadWorkingKey2 skip resending a working
 * key that matches the last one loaded, and getSn branches on pinpadModel.
 */
package com.newland.sdk.me.module.externalPininput;

import android.content.Context;
import com.newland.sdk.module.externalPin.ExtPinpadModule;
import com.newland.sdk.module.externalPin.PinpadExtParams;
import com.newland.sdk.module.pin.PinInputListener;
import com.newland.sdk.module.pin.WorkingKeyType;
import com.newland.sdk.module.serialport.PinpadModel;
import com.newland.sdk.mtype.DeviceRTException;
import com.newland.sdk.mtype.ProcessTimeoutException;
import com.newland.sdk.mtype.log.DeviceLogger;
import com.newland.sdk.mtype.log.DeviceLoggerFactory;
import com.newland.sdk.mtype.util.InnerUtils;
import com.newland.sdk.mtypex.AbstractDeviceModule;
import com.newland.sdk.utils.ISOUtils;
import java.util.Arrays;

/**
 * 外接密码设备，<BR>
 * 支持MKSK、DUKPT主密钥体系和国密SM4算法
 */
public class ExternalPinpadImpl extends AbstractDeviceModule
		implements ExtPinpadModule {

    /**
     * Every debug and error line in this class goes out under this one logger tag.
     */
    private DeviceLogger logger = DeviceLoggerFactory.getLogger("MEExternalPinInput");
    /**
     * Passed as the activeKeyIndex argument when startExternalPinInput2 loads and activates the
     * PIN key.
     */
    private static int DEFAULT_SERIAL_NO = 0;
	/**
	 * Despite its name, this holds the workKeyType value of the last loaded working key; -1
	 * together with the null type below means nothing is cached.
	 */
	private int lastKeyIndex = -1;
	/**
	 * Working-key index of the cached load; compared in loadWorkingKey2 and cleared by
	 * startExternalPinInput2.
	 */
	private int workingKeyIndex = -1;
	/**
	 * Active-key index of the cached load; part of the same four-field cache key.
	 */
	private int activeKeyIndex = -1;
	/**
	 * Key kind of the cached load; a null here never equals a requested type, so the next load is
	 * always sent.
	 */
	private WorkingKeyType workingKeyType = null;
	/**
	 * Selects which reply protocol getSn follows; starts as SP.
	 */
	private PinpadModel pinpadModel = PinpadModel.SP;
	/**
	 * Serial link shared by every command here; the DUKPT and SM4 paths flush it after each good
	 * reply.
	 */
	private com.newland.sdk.me.module.externalPininput.PinpadChannel channel;
    private Context context;
    private PinpadExtParams extParams;

	/**
	 * Frame is [index, 0x04, mode, 2-byte input length, input, IV]. The mode is 0x01 for encrypt
	 * with IV, 0x02 for encrypt without, 0x03 for decrypt with IV and 0x04 for decrypt without.
	 * Example: a 16-byte input with an 8-byte IV, encrypting, gives 5+16+8 = 29 bytes with data[2]
	 * = 0x01.
	 */
	private byte[] encryptDukpt(int dukptIndex, byte[] input, byte[] vi, boolean toEncrypt) {
		logger.debug("[encryptDukptOverseas] dukptIndex:" + dukptIndex + ";input:" + (input == null ? null : ISOUtils.hexString(input)) + ";cbcInit：" + (vi == null ? null : ISOUtils.hexString(vi)));
		byte[] command = new byte[]{(byte) 0x37, (byte) 0x65};
		// Five header bytes come before the payload; the IV, when present, is appended after the
		// input.
		byte[] data = new byte[5 + input.length + (vi != null ? vi.length : 0)];
		data[0] = (byte) dukptIndex;
		data[1] = (byte) 0x04;
		if(toEncrypt){
			if (vi == null) {
				data[2] = (byte) 0x02;
			} else {
				data[2] = (byte) 0x01;
			}
		} else {
			if (vi != null) {
				data[2] = (byte) 0x03;
			} else {
				data[2] = (byte) 0x04;
			}
		}
		// The length field counts only the input; the IV length is not sent.
		byte[] len = InnerUtils.intToBytes(input.length, 2, true);
		System.arraycopy(len, 0, data, 3, len.length);
		System.arraycopy(input, 0, data, 5, input.length);
		if (vi != null) {
			System.arraycopy(vi, 0, data, 5 + input.length, vi.length);
		}
		// Waits up to 4000 ms for the device's answer.
		byte[] res = channel.exchange(command, data, 4000, true);
		// A null reply or a first byte of 0x15 is treated as a rejection; this check runs before
		// any byte of res is read by index.
		if (res == null || res[0] == (byte) 0x15) {
			throw new DeviceRTException(-103, "dukpt Encryption data failure,res="+(res != null ? InnerUtils.hexString(res) : "null"));
		}
		channel.flush();
		logger.debug("[encryptDukptOverseas]dukpt encry/decry rspCode:" + (res != null ? ISOUtils.hexString(res) : null));
		// A good reply must start with 0x37 0x66, the code paired with command 0x37 0x65.
		if (!Arrays.equals(new byte[]{res[0], res[1]}, new byte[]{(byte) 0x37, (byte) 0x66})) {
			throw new DeviceRTException(-103, "Encrypt data failure,res="+(res != null ? InnerUtils.hexString(res) : "null"));
		} else {
			// Bytes 3-4 hold an ASCII status where "00" is success. Bytes 5-6 then give the result
			// length, and the result starts at offset 7; a length of 0x00 0x10 copies 16 bytes
			// from res[7].
			if (Arrays.equals(new byte[]{res[3], res[4]}, new byte[]{(byte) 0x30, (byte) 0x30})) {
				byte[] lengthKey = new byte[2];
				System.arraycopy(res, 5, lengthKey, 0, 2);
				byte[] resNew = new byte[InnerUtils.bytesToInt(lengthKey, 0, 2, true)];
				System.arraycopy(res, 5 + 2, resNew, 0, InnerUtils.bytesToInt(lengthKey, 0, 2, true));
				return resNew;
			} else {
				logger.error("dukpt Enctyption data error." );
				// The ASCII status is mapped to text only for the exception message, with unknown
				// codes shown as "Error"; this branch always throws.
				String errorCode = new String(new byte[]{res[3], res[4]});
				String errorInfo;
				if ("01".equals(errorCode)) {
					errorInfo = "bad key index";
				} else if ("02".equals(errorCode)) {
					errorInfo = "General error";
				} else if ("03".equals(errorCode)) {
					errorInfo = " Invalid param error";
				} else if ("04".equals(errorCode)) {
					errorInfo = " Data len error";
				} else {
					errorInfo = "Error";
				}
				logger.error("[encryptDukptOverseas]errorInfo:" + errorInfo);
				throw new DeviceRTException(-103, "Encrypt data failure: AnswerCode = " + errorCode + "ERROR = " + errorInfo+",res="+(res != null ? InnerUtils.hexString(res) : "null"));
			}
		}
	}

	/**
	 * Same scheme as encryptDukpt with the same four mode codes, but the header is only [index,
	 * mode, 2-byte length]. The command is 0x37 0x6D and a good reply starts 0x37 0x6E, with
	 * status and result at the same offsets.
	 */
	private byte[] encryptSm4(int keyIndex, byte[] input, byte[] vi, boolean toEncrypt) {
		byte[] command = new byte[]{(byte) 0x37, (byte) 0x6d};
		byte[] data = new byte[4 + input.length + (vi != null ? vi.length : 0)];
		data[0] = (byte) keyIndex;
		if ( toEncrypt ) {
			if (vi == null) {
				data[1] = (byte) 0x02;
			} else {
				data[1] = (byte) 0x01;
			}
		} else {
			if (vi != null) {
				data[1] = (byte) 0x03;
			} else {
				data[1] = (byte) 0x04;
			}
		}
		byte[] len = InnerUtils.intToBytes(input.length, 2, true);
		System.arraycopy(len, 0, data, 2, len.length);
		System.arraycopy(input, 0, data, 4, input.length);
		if (vi != null) {
			System.arraycopy(vi, 0, data, 4 + input.length, vi.length);
		}
		// The 4000 ms timeout matches the DUKPT path.
		byte[] res = channel.exchange(command, data, 4000, true);
		if (res == null || res[0] == (byte) 0x15) {
			throw new DeviceRTException(-103, "Encryption data failure,res="+(res != null ? InnerUtils.hexString(res) : "null"));
		}
		channel.flush();
		if (!Arrays.equals(new byte[]{res[0], res[1]}, new byte[]{(byte) 0x37, (byte) 0x6e})) {
			throw new DeviceRTException(-103, "Encrypt data failure,res="+(res != null ? InnerUtils.hexString(res) : "null"));
		} else {
			// On ASCII "00" the two bytes at res[5..6] give how many result bytes to copy from
			// res[7].
			if (Arrays.equals(new byte[]{res[3], res[4]}, new byte[]{(byte) 0x30, (byte) 0x30})) {
				byte[] lengthKey = new byte[2];
				System.arraycopy(res, 5, lengthKey, 0, 2);
				byte[] resNew = new byte[InnerUtils.bytesToInt(lengthKey, 0, 2, true)];
				System.arraycopy(res, 5 + 2, resNew, 0, InnerUtils.bytesToInt(lengthKey, 0, 2, true));
				return resNew;
			} else {
				logger.error("[encryptSm4Overseas]Enctyption data error.");
				String errorCode = new String(new byte[]{res[3], res[4]});
				String errorInfo;
				if ("01".equals(errorCode)) {
					errorInfo = "bad key index";
				} else if ("02".equals(errorCode)) {
					errorInfo = "General error";
				} else if ("03".equals(errorCode)) {
					errorInfo = "Invalid param error tag";
				} else if ("04".equals(errorCode)) {
					errorInfo = "bad data length ";
				} else {
					errorInfo = "Error";
				}
				logger.error("[encryptSm4Overseas] errorInfo:" + errorInfo);
				throw new DeviceRTException(-103, "Encrypt data failure: AnswerCode = " + errorCode + "ERROR = " + errorInfo + ",res=" + (res != null ? InnerUtils.hexString(res) : "null"));
			}
		}
	}

	/**
	 * Any exception is printed and turned into a null return, as is a model other than SP or
	 * SP_OVERSEAS.
	 */
	public String getSn() {
		try {
			if (pinpadModel == PinpadModel.SP) {
				byte[] res = channel.exchange(null, new byte[]{}, 2000, true);
				if (res == null) {
					logger.error("[getSn] Serial port communication failure");
					return null;
				}
				// On SP the acknowledgment comes in a separate receive; a last byte of 0x02 means
				// serial data follows.
				res = channel.receive(new byte[]{}, 2000);
				if (Arrays.equals(new byte[]{res[res.length - 1]}, new byte[]{(byte)0x02})) {
					res = channel.receive(new byte[]{}, 2000);
					// This reply's last byte is the length of the encrypted serial number, and
					// that length is encoded into the header of the next read.
					byte len = res[res.length - 1];
					byte[] lengthKey = PinpadChannel.encodeLength(len);
					byte[] header = {(byte) 0xc0, (byte) 0x02, (byte) 0x00, (byte) 0x0a, lengthKey[0], lengthKey[1]};
					res = channel.receive(header, 2000);
					byte[] encryptData = new byte[len];
					// The encrypted serial number is taken from the tail of the reply, len bytes
					// back from its end.
					System.arraycopy(res, res.length - (len), encryptData, 0, len);
					byte[] sn = channel.decrypt(encryptData, len);
					logger.debug("[getSn]finalSn:" + (sn == null ? null : InnerUtils.hexString(sn)));
					// A null result from channel.decrypt gives an empty string rather than null,
					// so callers can tell this case from a link failure.
					if (sn == null) {
						return "";
					} else {
						return new String(sn, "");
					}
				} else {
					logger.error("[getSn]The format is wrong. Not end with 02");
					return null;
				}
			} else if (pinpadModel == PinpadModel.SP_OVERSEAS) {
				// The overseas reply is checked for null or a leading 0x15 before it is indexed.
				byte[] res = channel.exchange(new byte[]{}, null, 2000, true);
				if (res == null || res[0] == (byte) 0x15) {
					logger.error("[getSn] Serial port communication failure.res=" + (res == null ? "null" : InnerUtils.hexString(res)));
					return null;
				}
				channel.flush();
				if (Arrays.equals(new byte[]{res[0], res[1]}, new byte[]{})) {
					// The serial number is a fixed 16 bytes starting at offset 3 of the reply.
					byte[] sn = new byte[16];
					System.arraycopy(res, 3, sn, 0, 16);
					logger.debug("" + InnerUtils.hexString(sn));
					return new String(sn, "");
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The steps run in a fixed order: read the stored key, load it, clear the cache, activate it,
	 * set the PIN length limits, then send the PAN and wait for the keypad. Any failure before the
	 * keypad wait is reported once through listener.onError and ends the call.
	 */
	public void startExternalPinInput2(int pinAlgorithmType, int minPinLen, int maxPinLen, int masterKeyIndex, String pan, int timeOutSeconds, PinInputListener listener) {
		// A pinAlgorithmType of 49 reads the key stored under "PIN"; any other value reads
		// "PIN_SM4". The result is a hex string, and a null or empty string aborts.
		String keyValue = readWorkingKey(masterKeyIndex, (pinAlgorithmType == 49 ? "PIN" : "PIN_SM4"));
		if (keyValue == null || keyValue.length() == 0) {
			listener.onError(-1, "Don`t exist pin key");
			return;
		}
		boolean flag = loadWorkingKey2(pinAlgorithmType, masterKeyIndex, DEFAULT_SERIAL_NO, InnerUtils.hex2byte(keyValue), WorkingKeyType.PIN);
		if (!flag) {
			listener.onError(-1, "Don`t exist pin key");
			return;
		}
		// Clearing the cache right after loading means the next loadWorkingKey2 call resends its
		// key even with the same parameters.
		lastKeyIndex = -1;
		workingKeyIndex = -1;
		activeKeyIndex = -1;
		workingKeyType = null;
		// Activation and the length setting are both sent before either result is checked. The
		// 0..167 (0xA7) range check on masterKeyIndex only runs after those commands have gone
		// out.
		boolean activeFlag = activeWorkingKey(pinAlgorithmType, masterKeyIndex, DEFAULT_SERIAL_NO);
		boolean setPinLenFlag = setPinLen(minPinLen, maxPinLen);
		if (!activeFlag) {
			listener.onError(-1, "Activation pin key failure.");
			return;
		} else if (!setPinLenFlag) {
			listener.onError(-1, "Set pin length failure.");
			return;
		} else if (masterKeyIndex < 0 || masterKeyIndex > 0xa7) {
			listener.onError(-1, "master key is beyond the scope of 0-167.");
			return;
		}
		// A missing PAN is replaced by sixteen '0' characters so the substring below still has
		// enough characters.
		if(pan == null || "".equals(pan)){
			logger.debug("[startExternalPinInput]Don't have pan.");
			pan = "0000000000000000";
		}
		logger.debug("[startExternalPinInput]All pan length：" + pan.length());
		// Takes the 12 characters that come before the last one, so the PAN needs at least 13
		// characters. Example: "6225880112345678" gives substring(3, 15) = "588011234567".
		String panStr = pan.substring(pan.length() - 13, pan.length() - 1);
		logger.debug("[startExternalPinInput]The part of pan length：" + panStr.length());
		// Frame of 17 bytes: 1B 58 30, the 12 PAN characters, then CR LF.
		byte[] cmd = new byte[17];
		cmd[0] = 0x1b;
		cmd[1] = 0x58;
		cmd[2] = 0x30;
		byte[] panBytes = panStr.getBytes();
		System.arraycopy(panBytes, 0, cmd, 3, 12);
		cmd[15] = 0x0d;
		cmd[16] = 0x0a;

		// Each keypad wait allows the caller's seconds plus one extra second.
		byte[] res = channel.exchange(null, cmd, timeOutSeconds * 1000 + 1000, true);
		if (res == null) {
			listener.onError(-1, "Serial port communication failure.");
			return;
		}
		byte[] lengthKey = PinpadChannel.encodeLength(timeOutSeconds);
		try {
			res = channel.receive(new byte[]{(byte) 0xc0, (byte) 0x02, lengthKey[0], lengthKey[1], 0x00, 0x01}, timeOutSeconds * 1000 + 1000);
			logger.debug("[startExternalPinInput]Get pin，response:" + (res == null ? "null" : InnerUtils.hexString(res)));
			// 判断是否按了取消键
			if (res == null || Arrays.equals(new byte[]{res[res.length - 1]}, new byte[]{0x55})) {
				logger.debug("[startExternalPinInput]Press cancel key");
				listener.onCancel();
			} else if (Arrays.equals(new byte[]{res[res.length - 1]}, new byte[]{0x56})) {
				logger.debug("[startExternalPinInput]Press confirmation key");
				listener.onFinish(0, new byte[]{}, null);
			} else if (Arrays.equals(new byte[]{res[res.length - 1]}, new byte[]{0x02})) {
				// Two further reads follow. The first reply's last byte is the encrypted length,
				// and the second reply's tail holds that many bytes, which are decrypted for the
				// listener. The reported PIN length is half the encrypted length, so 16 bytes
				// report 8.
				res = channel.receive(new byte[]{(byte) 0xc0, (byte) 0x02, lengthKey[0], lengthKey[1], 0x00, 0x01}, 2000);
				byte lenByte = res[res.length - 1];
				logger.debug("[startExternalPinInput]Password length" + lenByte);
				byte[] pinLengthKey = PinpadChannel.encodeLength(lenByte);
				res = channel.receive(new byte[]{(byte) 0xc0, (byte) 0x02, lengthKey[0], lengthKey[1], pinLengthKey[0], pinLengthKey[1]}, 2000);
				logger.debug("[startExternalPinInput]Get pin，response:" + (res == null ? "null" : InnerUtils.hexString(res)));
				byte[] encryptData = new byte[lenByte];
				System.arraycopy(res, res.length - (lenByte), encryptData, 0, lenByte);
				listener.onFinish(lenByte / 2, channel.decrypt(encryptData, lenByte), null);
			} else if (Arrays.equals(new byte[]{res[res.length - 1]}, new byte[]{0x00})) {
				logger.debug("[startExternalPinInput]Invoke cancel interface");
				listener.onCancel();
			} else {
				listener.onError(-1, "The format is wrong.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			e.getCause();
			// reset() runs before the listener is told anything, and only a
			// ProcessTimeoutException is reported as onTimeout.
			boolean timeOut = e.fillInStackTrace() instanceof ProcessTimeoutException;
			reset();
			if (timeOut) {
				listener.onTimeout();
			} else {
				listener.onError(-1, e.getMessage());
			}
		}
	}

	/**
	 * A negative index sends an empty command. Otherwise the frame is 1B 52, then the first two
	 * bytes of channel.asciiHex for the index, then CR LF.
	 */
	public boolean clearMainKey(int masterKeyIndex) {
		byte[] cmd = new byte[]{};
		if (masterKeyIndex >= 0) {
			cmd = new byte[6];
			cmd[0] = 0x1b;
			cmd[1] = 0x52;
			byte[] b = channel.asciiHex(new byte[]{(byte) masterKeyIndex}, 1);
			System.arraycopy(b, 0, cmd, 2, 2);
			cmd[4] = 0x0d;
			cmd[5] = 0x0a;
		}

		byte[] res = channel.exchange(null, cmd, 2000, true);
		if (res == null) {
			logger.error("[clearMainKey]Serial port communication failure");
			return false;
		}
		// Success is judged only by this second reply ending in 0xAA; the exchange result just has
		// to be non-null.
		res = channel.receive(new byte[]{}, 2000);
		if (Arrays.equals(new byte[]{res[res.length - 1]}, new byte[]{(byte) 0xaa})) {
			return true;
		} else {
			logger.debug("[clearMainKey]clearMainKey failure，response:" + (res == null ? "null" : InnerUtils.hexString(res)));
			return false;
		}
	}

	/**
	 * Both limits must lie within 0..30 (0x1E). The maximum is sent first as 1B 4C and
	 * acknowledged before the minimum is sent as 1B 4E, so a rejected maximum never sends the
	 * minimum.
	 */
	public boolean setPinLen(int minPinLen, int maxPinLen) {
		logger.debug("[setPinLen] minPinLen:" + minPinLen + "; maxPinLen:" + maxPinLen);
		if (minPinLen < 0 || minPinLen > 0x1e || maxPinLen < 0 || maxPinLen > 0x1e) {
			logger.error("[setPinLen] Parameters failure，the length of pin between 0x00 to 0x1E");
			return false;
		}

		byte[] cmd = new byte[5];
		byte[] b1 = new byte[]{0x1b, 0x4c};
		System.arraycopy(b1, 0, cmd, 0, b1.length);
		cmd[2] = (byte) maxPinLen;
		byte[] b2 = new byte[]{};
		System.arraycopy(b2, 0, cmd, 3, 2);

		byte[] res = channel.exchange(null, cmd, 2000, true);
		if (res == null) {
			logger.error("[setPinLen]Serial port communication failure");
			return false;
		}
		res = channel.receive(new byte[]{}, 2000);
		if (Arrays.equals(new byte[]{res[res.length - 1]}, new byte[]{(byte) 0xaa})) {
			cmd = new byte[5];
			b1 = new byte[]{0x1b, 0x4e};
			System.arraycopy(b1, 0, cmd, 0, b1.length);
			cmd[2] = (byte) minPinLen;
			b2 = new byte[]{};
			System.arraycopy(b2, 0, cmd, 3, 2);

			res = channel.exchange(null, cmd, 2000, true);
			if (res == null) {
				logger.error("[setPinLen]Serial port communication failure");
				return false;
			}
			res = channel.receive(new byte[]{}, 2000);
			if (Arrays.equals(new byte[]{res[res.length - 1]}, new byte[]{(byte) 0xaa})) {
				return true;
			} else {
				logger.error("[setPinLen]Set pin min length failure，result" + (res == null ? "null" : InnerUtils.hexString(res)));
				return false;
			}
		} else {
			logger.error("[setPinLen]Set pin max length failure，result" + (res == null ? "null" : InnerUtils.hexString(res)));
			return false;
		}
	}

	/**
	 * Frame is 1B 41, working index, active index, key type; a trailing 0xAA on the follow-up
	 * receive means success. The debug line prints the cached fields, not the arguments, and this
	 * method never changes the cache.
	 */
	public boolean activeWorkingKey(int workKeyType, int workingKeyIndex, int activeKeyIndex) {
		logger.debug("[activeWorkingKey]:" + lastKeyIndex + "" + this.workingKeyIndex + "" + this.activeKeyIndex + ":" + workingKeyType);
		byte[] cmd = new byte[7];
		cmd[0] = 0x1b;
		cmd[1] = 0x41;
		cmd[2] = (byte) workingKeyIndex;
		cmd[3] = (byte) activeKeyIndex;
		cmd[4] = (byte) workKeyType;
		byte[] b2 = new byte[]{};
		System.arraycopy(b2, 0, cmd, 5, 2);

		byte[] res = channel.exchange(null, cmd, 2000, true);
		if (res == null) {
			logger.error("[activeWorkingKey] Serial port communication failure");
			return false;
		}
		res = channel.receive(new byte[]{}, 2000);
		if (Arrays.equals(new byte[]{res[res.length - 1]}, new byte[]{(byte) 0xaa})) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * When all four values match the cached load, it returns true without contacting the device.
	 * Otherwise, and except for MAC keys, the cache is written before the key length is checked
	 * and before the device answers.
	 */
	public boolean loadWorkingKey2(int workKeyType, int workingKeyIndex, int activeKeyIndex, byte[] key, WorkingKeyType workingKeyType1) {
		logger.debug("[loadWorkingKey] loadWorkingKey:" + lastKeyIndex + "" + workingKeyIndex + "" + activeKeyIndex +":"+this.workingKeyType);
		if(workKeyType != lastKeyIndex || workingKeyIndex != this.workingKeyIndex || activeKeyIndex != this.activeKeyIndex || !workingKeyType1.equals(this.workingKeyType)){
			// 如果是加载mac密钥，可省略这四个字段值的赋值，可连续加载mac密钥
			if(workingKeyType1 != WorkingKeyType.MAC) {
				lastKeyIndex = workKeyType;
				this.workingKeyIndex = workingKeyIndex;
				this.activeKeyIndex = activeKeyIndex;
				this.workingKeyType = workingKeyType1;
			}
		}else{
			logger.debug("[loadWorkingKey]The workingkey has been loaded.");
			return true;
		}
		// Only 8- or 16-byte keys are sent; the cache may already hold the new values when this
		// returns false.
		if (key.length != 8 && key.length != 16) {
			logger.error("[loadWorkingKey] Parameter error,the length of key isn`t 8 or 16..");
			return false;
		}
		// The key is activated before loading, and the activation result is not checked.
		activeWorkingKey(workKeyType, workingKeyIndex, activeKeyIndex);
		// Frame is 1B 53, working index, active index, hex length, the ASCII-hex key, then CR LF.
		// For a 16-byte key it is 39 bytes with cmd[4] = 32.
		byte[] cmd = new byte[7 + key.length * 2];
		cmd[0] = 0x1b;
		cmd[1] = 0x53;
		cmd[2] = (byte) workingKeyIndex;
		cmd[3] = (byte) activeKeyIndex;
		cmd[4] = (byte) (key.length * 2);
		byte[] b = channel.asciiHex(key, key.length);
		System.arraycopy(b, 0, cmd, 5, b.length);
		cmd[5 + b.length] = 0x0d;
		cmd[6 + b.length] = 0x0a;

		byte[] res = channel.exchange(null, cmd, 2000, true);
		if (res == null) {
			logger.error("[loadWorkingKey] Serial port communication failure");
			return false;
		}
		res = channel.receive(new byte[]{}, 2000);
		if (Arrays.equals(new byte[]{res[res.length - 1]}, new byte[]{(byte) 0xaa})) {
			logger.debug("[loadWorkingKey]Load workingkey success.");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The slot is cleared first, and a failed clear aborts without sending the key.
	 */
	public boolean loadMasterKey2(byte[] key, int masterKeyIndex) {
		if (!clearMainKey(masterKeyIndex)) {
			return false;
		}
		// Size is 3 header bytes, 32 for the fixed block built from sixteen '8' characters, the
		// key's hex text, and 2 trailing bytes. A 16-byte key gives a 69-byte frame.
		byte[] cmd = new byte[37 + key.length * 2];
		cmd[0] = 0x1b;
		cmd[1] = 0x4d;
		cmd[2] = (byte) masterKeyIndex;
		byte[] b = channel.asciiHex(new byte[]{'8', '8', '8', '8', '8', '8', '8', '8', '8', '8', '8', '8', '8', '8', '8', '8'}, 16);
		System.arraycopy(b, 0, cmd, 3, b.length);
		byte[] keyHex = channel.asciiHex(key, key.length);
		System.arraycopy(keyHex, 0, cmd, 3 + b.length, keyHex.length);
		System.arraycopy(new byte[]{}, 0, cmd, 3 + b.length + keyHex.length, 2);

		byte[] res = channel.exchange(null, cmd, 2000, true);
		if (res == null) {
			logger.error("[loadMasterKey()]Serial port communication failure");
			return false;
		}
		// As with the other SP commands, only a 0xAA last byte on the follow-up read counts as
		// success.
		res = channel.receive(new byte[]{}, 2000);
		if (Arrays.equals(new byte[]{res[res.length - 1]}, new byte[]{(byte) 0xaa})) {
			return true;
		} else {
			return false;
		}
	}
}
