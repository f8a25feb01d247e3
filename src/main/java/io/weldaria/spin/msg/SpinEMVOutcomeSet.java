package io.weldaria.spin.msg;

import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvs;

import io.weldaria.spin.SpinUtils;

import java.util.Arrays;

/**
 * A decoded outcome: the kernel's final (or restart) decision with its optional UI requests, data
 * record and discretionary data. The byte array fields keep the arrays passed in and are not
 * copied; destroy() wipes the data record.
 */
public class SpinEMVOutcomeSet extends SpinEMVMessage {
    /** Application identifier tags looked up in the data record, in this order. */
    private static final BerTag[] AID_TAGS = {
            new BerTag(0x4F), new BerTag(0x84), new BerTag(0x9F, 0x06)
    };

    private final SpinEMVKernelID kernelID;
    private final SpinEMVMessageID msg_id;
    private final SpinEMVStart start;
    private final SpinEMVOnlineResponseData online_response_data;
    private final SpinEMVCVM cvm;
    private final byte present;
    private SpinEMVMessageSignal ui_request_on_outcome;
    private SpinEMVMessageSignal ui_request_on_restart;
    private final SpinEMVAltInterface alt_interface;
    private final byte receipt;
    private final byte data_record_flag;
    private final byte discretionary_data_flag;
    private final byte[] alternate_interface_preferences;
    private byte[] data_record;
    private BerTlvs data_record_tlv;
    private BerTlvs discretionary_data_tlv;

    public SpinEMVOutcomeSet(SpinEMVKernelID kernelID, SpinEMVMessageID msg_id, SpinEMVStart start,
                             SpinEMVOnlineResponseData online_response_data, SpinEMVCVM cvm, byte present,
                             SpinEMVMessageSignal ui_request_on_outcome, SpinEMVMessageSignal ui_request_on_restart,
                             SpinEMVAltInterface alt_interface, byte receipt, byte data_record_flag,
                             byte discretionary_data_flag, byte[] alternate_interface_preferences,
                             byte[] data_record, BerTlvs data_record_tlv, BerTlvs discretionary_data_tlv) {
        this.kernelID = kernelID;
        this.msg_id = msg_id;
        this.start = start;
        this.online_response_data = online_response_data;
        this.cvm = cvm;
        this.present = present;
        this.ui_request_on_outcome = ui_request_on_outcome;
        this.ui_request_on_restart = ui_request_on_restart;
        this.alt_interface = alt_interface;
        this.receipt = receipt;
        this.data_record_flag = data_record_flag;
        this.discretionary_data_flag = discretionary_data_flag;
        this.alternate_interface_preferences = alternate_interface_preferences;
        this.data_record = data_record;
        this.data_record_tlv = data_record_tlv;
        this.discretionary_data_tlv = discretionary_data_tlv;
    }

    public SpinEMVKernelID getKernelID() {
        return kernelID;
    }

    @Override
    public SpinEMVMessageID getMessageID() {
        return msg_id;
    }

    public SpinEMVStart getStart() {
        return start;
    }

    public SpinEMVOnlineResponseData getOnlineResponseData() {
        return online_response_data;
    }

    public SpinEMVCVM getCVM() {
        return cvm;
    }

    public SpinEMVAltInterface getAltInterface() {
        return alt_interface;
    }

    public byte getReceipt() {
        return receipt;
    }

    public byte[] getAlternateInterfacePreferences() {
        return alternate_interface_preferences;
    }

    /** Bit 7 of the presence byte: a UI request comes with the outcome. */
    public boolean hasUIOnOutcomeMessage() {
        return SpinUtils.getBitSet(present, 7) && ui_request_on_outcome != null;
    }

    /** Bit 6 of the presence byte: a UI request is to be shown on restart. */
    public boolean hasUIOnRestartMessage() {
        return SpinUtils.getBitSet(present, 6) && ui_request_on_restart != null;
    }

    /** The UI request on outcome, or null when the outcome carries none. */
    @Override
    public SpinEMVMessageSignal getUIMessage() {
        return ui_request_on_outcome;
    }

    public SpinEMVMessageSignal getUIRestartMessage() {
        return ui_request_on_restart;
    }

    /** The raw data record (the TLV bytes), or null when the outcome carries none. */
    public byte[] getDataRecord() {
        return data_record;
    }

    public BerTlvs getDataRecordTlv() {
        return data_record_tlv;
    }

    public BerTlvs getDiscretionaryDataTlv() {
        return discretionary_data_tlv;
    }

    /**
     * The application identifier from the data record (tag 4F, else 84, else 9F06), or null when
     * there is no data record or no such tag.
     */
    public byte[] getAid() {
        if (data_record_tlv == null)
            return null;
        for (BerTag tag : AID_TAGS) {
            BerTlv tlv = data_record_tlv.find(tag);
            if (tlv != null && tlv.isPrimitive())
                return tlv.getBytesValue();
        }
        return null;
    }

    /**
     * Wipes the data record bytes and drops the decoded records and UI requests, so card data
     * does not stay in memory after the outcome is handled.
     */
    public void destroy() {
        if (data_record != null)
            Arrays.fill(data_record, (byte) 0);
        data_record = null;
        data_record_tlv = null;
        discretionary_data_tlv = null;
        ui_request_on_outcome = null;
        ui_request_on_restart = null;
    }

    @Override
    public byte[] serialize() {
        byte[] ret = {};

        return ret;
    }

    @Override
    public String dump() {
        return this.toString();
    }

    @Override
    public String toString() {
        // Builds multi-line text for logs, like SpinEMVMessageSignal. The data record is shown by
        // length only.
        return "--->"
                + "MSG Outcome Set"
                + ":" + "\n"
                + "    "
                + "Kernel ID-----------------------: "
                + SpinUtils.toHexString(new byte[]{kernelID.id})
                + "(" + kernelID + ")"
                + "\n"
                + "    "
                + "Message ID----------------------: "
                + SpinUtils.toHexString(new byte[]{msg_id.id})
                + "(" + msg_id + ")"
                + "\n"
                + "    "
                + "Start---------------------------: " + SpinUtils.toHexString(new byte[]{start.id})
                + "(" + start + ")"
                + "\n"
                + "    "
                + "Online Response Data------------: " + SpinUtils.toHexString(new byte[]{online_response_data.id})
                + "(" + online_response_data + ")"
                + "\n"
                + "    "
                + "CVM-----------------------------: " + SpinUtils.toHexString(new byte[]{cvm.id})
                + "(" + cvm + ")"
                + "\n"
                + "    "
                + "Present-------------------------: " + SpinUtils.toHexString(new byte[]{present})
                + "\n"
                + "    "
                + "Alternate Interface-------------: " + SpinUtils.toHexString(new byte[]{alt_interface.id})
                + "(" + alt_interface + ")"
                + "\n"
                + "    "
                + "Receipt-------------------------: " + SpinUtils.toHexString(new byte[]{receipt})
                + "\n"
                + "    "
                + "Data Record Present-------------: " + SpinUtils.toHexString(new byte[]{data_record_flag})
                + "\n"
                + "    "
                + "Discretionary Data Present------: " + SpinUtils.toHexString(new byte[]{discretionary_data_flag})
                + "\n"
                + "    "
                + "Alt Interface Preferences-------: " + SpinUtils.toHexString(alternate_interface_preferences)
                + "\n"
                + "    "
                + "Data Record Length--------------: " + (data_record == null ? 0 : data_record.length)
                + "\n"
                + (ui_request_on_outcome != null ? ui_request_on_outcome.toString() : "")
                + (ui_request_on_restart != null ? ui_request_on_restart.toString() : "")
                + "\n";
    }
}
