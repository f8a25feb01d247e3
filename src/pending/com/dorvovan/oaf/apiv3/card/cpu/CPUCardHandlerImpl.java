/*
 * Drives one contact, SAM or contactless card slot through the Ddi native layer, or through an
 * ExternalReader when the reader type is OUTER and the slot is RF. The slot type is fixed at
 * construction, while initCardReader can change the reader type before later calls. powerOn or
 * active brings the card up and records that in PowerOnStatusKeeper, the APDU exchange methods
 * route each command to the RF or the ICC/PSAM path by slot type, and powerOff or remove clears
 * that status again. Each method catches exceptions and native linkage errors, prints them, and
 * falls back to null, false, -1 or doing nothing instead of throwing.
 */
package com.dorvovan.oaf.apiv3.card.cpu;

import android.content.Context;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.CardUtils;
import com.dorvovan.oaf.apiv3.device.reader.ExternalReader;
import com.dorvovan.oaf.apiv3.device.reader.ReaderTypeEnum;
import com.xinguodu.ddiinterface.Ddi;
import com.xinguodu.ddiinterface.struct.StrRfIdcApdu;

import java.util.Arrays;

/**
 * Implementation of managing cpu card from the CPU Reader.
 */
class CPUCardHandlerImpl implements CPUCardHandler {

    private Context mContext;
    private CardSlotTypeEnum slotType;
    /**
     * Defaults to INNER, so the Ddi RF functions are used unless initCardReader selects OUTER; it
     * is read by the RF branches and by active and remove.
     */
    private ReaderTypeEnum mReaderType = ReaderTypeEnum.INNER;

    /**
     * Created for every handler, but only called when mReaderType is OUTER.
     */
    private ExternalReader externalReader = new ExternalReader();

    CPUCardHandlerImpl(Context context, CardSlotTypeEnum slotType) {
        this.mContext = context;
        this.slotType = slotType;
    }

    @Override
    public void initCardReader(ReaderTypeEnum readerType) {
        // No hardware is touched here; the new type takes effect on the next power, exchange,
        // activate or remove call.
        mReaderType = readerType;
    }


    @Override
    public String readUid() {
        try {
            // The native call fills a length-prefixed buffer: uid[0] holds the UID length and the
            // bytes follow, so a 4-byte UID returns the hex of uid[1] to uid[4]. A non-zero result
            // or an exception gives null.
            byte[] uid = new byte[64];
            if (Ddi.ddi_rf_ioctl_Uid(uid) == 0) {
                return ByteUtils.byteArray2HexString(Arrays.copyOfRange(uid, 1, uid[0] + 1));
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean powerOn(byte[] atr) {
        // atr is an output buffer owned by the caller and must be large enough for the length byte
        // plus the ATR bytes copied into it.
        if (atr == null) {
            return false;
        }
        try {
            // Contactless cards are brought up by active instead, so RF reports success without
            // filling atr or touching the status keeper.
            if (slotType == CardSlotTypeEnum.RF) {
                return true;
            }
            byte[] tmpAtr = new byte[64];
            // Maps the enum slot to the physical slot number that the Ddi ICC/PSAM calls expect.
            int cardSlot = CardUtils.getFactSlotNo(slotType);
            int result = Ddi.ddi_iccpsam_poweron(cardSlot, tmpAtr);
            LogUtils.debug("ddi_iccpsam_poweron return:{}", result);
            if (0 == result) {
                PowerOnStatusKeeper.getInstance().setStatus(slotType, true);
                LogUtils.debug("atr:{}", ByteUtils.byteArray2HexStringWithSpace(tmpAtr));
                // tmpAtr[0] is the ATR length and the copy includes that byte, so a 19-byte ATR
                // copies 20 bytes and atr keeps the same length-prefixed layout.
                System.arraycopy(tmpAtr, 0, atr, 0, tmpAtr[0] + 1);
                return true;
            } else {
                LogUtils.debug("poweron fail");
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void powerOff() {
        try {
            if (slotType == CardSlotTypeEnum.RF) {
                LogUtils.debug("非接卡槽关闭");
                // For RF, the outer reader powers off in one call, while the inner reader needs
                // power-off followed by close.
                if (mReaderType == ReaderTypeEnum.OUTER) {
                    externalReader.powerOff();
                } else {
                    Ddi.ddi_rf_poweroff();
                    Ddi.ddi_rf_close();
                }
            } else {
                // Contact slots are powered off first, then their slot is closed.
                int cardSlot = CardUtils.getFactSlotNo(slotType);
                Ddi.ddi_iccpsam_poweroff(cardSlot);
                Ddi.ddi_iccpsam_close(cardSlot);
            }
            // Status is cleared only when none of the calls above threw.
            PowerOnStatusKeeper.getInstance().setStatus(slotType, false);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public int exchangeAPDUCmd(APDUEntity apduEntity) {
        // Returns -2 for a missing entity, -1 for any transfer failure, exception or too-short
        // response, and 0 once the status words and response data are stored back into apduEntity.
        if (apduEntity == null) {
            return -2;
        }
        try {
            LogUtils.debug("APDU数据\n" +
                    "getCla:" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getCla()}) + "\n" +
                    "getIns:" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getIns()}) + "\n" +
                    "getLc:" + apduEntity.getLc() + "\n" +
                    "getLe:" + apduEntity.getLe() + "\n" +
                    "getP1:" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getP1()}) + "\n" +
                    "getP2:" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getP2()}) + "\n" +
                    "getDataIn:" + ByteUtils.byteArray2HexStringWithSpace(apduEntity.getDataIn()));
            int result;
            // Sized as four header bytes, one Lc byte, Lc data bytes and one Le byte: Lc 3 gives 9
            // bytes, exactly what a command carrying both data and Le fills.
            byte[] capdu = new byte[apduEntity.getLc() + 6];
            // 2048-byte response buffer; the Ddi calls are told 2047 is the maximum.
            byte[] rapdu = new byte[2048];
            int[] lenOut = new int[1];
            int apduLen = 0;

            capdu[apduLen++] = apduEntity.getCla();
            capdu[apduLen++] = apduEntity.getIns();
            capdu[apduLen++] = apduEntity.getP1();
            capdu[apduLen++] = apduEntity.getP2();
            // Lc and data are appended only when the low byte of Lc is non-zero; getDataIn must
            // hold at least getLc bytes or arraycopy throws and the catch turns that into -1.
            if ((apduEntity.getLc() & 0xff) > 0) {
                capdu[apduLen++] = (byte) (apduEntity.getLc() & 0xFF);
                System.arraycopy(apduEntity.getDataIn(), 0, capdu, apduLen, apduEntity.getLc());
                apduLen += apduEntity.getLc();
            }
            // Le is appended unless it is -1, and only its low byte is sent, so Le 256 is encoded
            // as 00.
            if (apduEntity.getLe() != -1 && (apduEntity.getLe() & 0xFF) >= 0) {
                capdu[apduLen++] = (byte) (apduEntity.getLe() & 0xFF);
            }
            LogUtils.debug("cApdu:{},length:{}", ByteUtils.byteArray2HexStringWithSpace(capdu), apduLen);
            if (slotType == CardSlotTypeEnum.RF) {
                if (mReaderType == ReaderTypeEnum.OUTER) {
                    // The outer reader gets a copy trimmed to apduLen with a 10000 timeout,
                    // whereas the Ddi calls take the full buffer plus an explicit length.
                    result = externalReader.exchangeApdu(Arrays.copyOf(capdu, apduLen), rapdu, lenOut, 10000);
                    LogUtils.debug("externalReader.exchangeApdu return:{}", result);
                } else {
                    result = Ddi.ddi_rf_exchange_apdu(capdu, apduLen, rapdu, lenOut, 2047);
                    LogUtils.debug("ddi_rf_exchange_apdu return:{}", result);
                }
            } else {
                int cardSlot = CardUtils.getFactSlotNo(slotType);
                result = Ddi.ddi_iccpsam_exchange_apdu(cardSlot, capdu, apduLen, rapdu, lenOut, 2047);
                LogUtils.debug("ddi_iccpsam_exchange_apdu return:{}", result);
            }

            if (result == 0) {
                LogUtils.debug("rApdu:{}", ByteUtils.byteArray2HexStringWithSpace(Arrays.copyOfRange(rapdu, 0, lenOut[0])));
                // A successful transfer shorter than two bytes carries no status word and is
                // reported as -1.
                if (lenOut[0] >= 2) {
                    // status words are the last two bytes of the response
                    byte swa = rapdu[lenOut[0] - 2];
                    byte swb = rapdu[lenOut[0] - 1];
                    apduEntity.setSwa(swa);
                    apduEntity.setSwb(swb);
                } else {
                    return -1;
                }
                // Data out excludes the status words: a response 01 02 03 04 90 00 stores 4 data
                // bytes, Swa 90 and Swb 00.
                apduEntity.setDataOut(Arrays.copyOfRange(rapdu, 0, lenOut[0] - 2));
                apduEntity.setDataOutLen(lenOut[0] - 2);
                return 0;
            } else {
                LogUtils.debug("exchangeAPDUCmd fail");
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public byte[] exchangeAPDUCmd(byte[] apdu) {
        try {
            // Unlike the entity variant, the raw response is returned whole, status words
            // included; null means null or empty input, a non-zero result or an exception.
            if (apdu != null && apdu.length > 0) {
                byte[] rapdu = new byte[2048];
                int result;
                int[] lenOut = new int[1];
                if (slotType == CardSlotTypeEnum.RF) {
                    if (mReaderType == ReaderTypeEnum.OUTER) {
                        result = externalReader.exchangeApdu(apdu, rapdu, lenOut, 10000);
                        LogUtils.debug("externalReader.exchangeApdu return:{}", result);
                    } else {
                        result = Ddi.ddi_rf_exchange_apdu(apdu, apdu.length, rapdu, lenOut, 2047);
                        LogUtils.debug("ddi_rf_exchange_apdu return:{}", result);
                    }
                } else {
                    int cardSlot = CardUtils.getFactSlotNo(slotType);
                    result = Ddi.ddi_iccpsam_exchange_apdu(cardSlot, apdu, apdu.length, rapdu, lenOut, 2047);
                    LogUtils.debug("ddi_iccpsam_exchange_apdu return:{}", result);
                }
                if (result == 0) {
                    LogUtils.debug("rApdu:{}", ByteUtils.byteArray2HexStringWithSpace(Arrays.copyOfRange(rapdu, 0, lenOut[0])));
                    return Arrays.copyOfRange(rapdu, 0, lenOut[0]);
                }
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] exchangeAPDUCmdForIdentityCard(byte[] apdu) {
        if (apdu == null) {
            return null;
        }
        try {

            LogUtils.debug("in apdu:{}", ByteUtils.byteArray2HexString(apdu));
            int result;
            // This path always uses the inner Ddi identity-card call, whatever the slot or reader
            // type, with the command and its length wrapped in StrRfIdcApdu.
            StrRfIdcApdu in = new StrRfIdcApdu();
            StrRfIdcApdu out = new StrRfIdcApdu();

            in.setLen(apdu.length);
            in.setApdu(apdu);

            result = Ddi.ddi_innerkey_ioctl_identity_card(in, out);
            LogUtils.debug("result:{}", result);

            if (result == 0) {
                LogUtils.debug("out len:{}", out.getLen());
                LogUtils.debug("out apdu:{}", ByteUtils.byteArray2HexString(out.getApdu()));
                // out.getLen() is only logged; the caller receives the out apdu array as the
                // struct holds it.
                return out.getApdu();
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean active() {
        try {
            // If the slot was already powered on beforehand, only the keeper's three-argument
            // setStatus is called and no activation is sent.
            if (PowerOnStatusKeeper.getInstance().isPrePowerOn(slotType)) {
                PowerOnStatusKeeper.getInstance().setStatus(slotType, true, false);
                return true;
            }
            int result;
            // Reader type alone picks the path here; slotType is used only for the status
            // bookkeeping.
            if (mReaderType == ReaderTypeEnum.OUTER) {
                result = externalReader.active();
            } else {
                result = Ddi.ddi_rf_activate();
                LogUtils.debug("activate return:{}", result);
            }
            if (0 == result) {
                PowerOnStatusKeeper.getInstance().setStatus(slotType, true);
                return true;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            LogUtils.debug("active fail");
        }
        return false;
    }

    @Override
    public boolean remove() {
        try {
            int result;
            // The outer reader has no removal step and counts as removed at once; for the inner
            // reader, only a zero result from Ddi clears the powered status.
            if (mReaderType == ReaderTypeEnum.OUTER) {
                result = 0;
            } else {
                result = Ddi.ddi_rf_remove();
            }
            LogUtils.debug("remove return:{}", result);
            if (0 == result) {
                PowerOnStatusKeeper.getInstance().setStatus(slotType, false);
                return true;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            LogUtils.debug("remove fail");
        }
        return false;
    }
}
