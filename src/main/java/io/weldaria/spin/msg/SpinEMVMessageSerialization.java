/*
 * Decodes a raw message into a SpinEMVMessageSignal or a SpinEMVOutcomeSet. Byte 0 picks the kind
 * and byte 1 gives the kernel ID. A UI signal then has a fixed 22-byte body. An outcome set has 15
 * fixed bytes, then up to four optional sections, each present only when its bit (7 down to 4) is
 * set in the fifth byte. The buffer is read strictly forward, so those sections must appear in bit
 * order, highest first.
 */
package io.weldaria.spin.msg;

import io.weldaria.spin.SpinEMV;
import io.weldaria.spin.SpinUtils;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SpinEMVMessageSerialization {

    /**
     * Null input returns null, and an empty or truncated buffer throws BufferUnderflowException at
     * the first read that runs out. Unknown enum codes do not fail; they decode to their fallback
     * constants. Bytes after the last section are left unread.
     */
    static public SpinEMVMessage deserialize(SpinEMV spEmv, byte[] buf) {
        if (buf == null)
            return null;

        ByteBuffer bb_buf = ByteBuffer.wrap(buf);
        // Only the two getInt length prefixes depend on this, so the sender must write them in the
        // platform's native order; on a little-endian machine, the bytes 10 00 00 00 read as 16.
        bb_buf.order(ByteOrder.nativeOrder()); // default order is big-endian
        SPINEMVMessageType msg_type = SPINEMVMessageType.valueOf(bb_buf.get());
        SpinEMVKernelID kernelID = SpinEMVKernelID.valueOf(bb_buf.get());

        if (msg_type == SPINEMVMessageType.SP_MSG_TYPE_UI_SIGNAL) {

            // Body layout: identifier, status, 3-byte hold time, 8-byte language preference,
            // qualifier, 6-byte value and 2-byte currency code, which makes 24 bytes with the
            // header.
            SpinEMVMessageIdentifier msg_identifier = SpinEMVMessageIdentifier.valueOf(bb_buf.get());
            SpinEMVStatus msg_status = SpinEMVStatus.valueOf(bb_buf.get());
            byte[] hold_time = readBytes(bb_buf, 3);
            byte[] language_preference = readBytes(bb_buf, 8);
            SpinEMVValueQuantifier value_qualifier = SpinEMVValueQuantifier.valueOf(bb_buf.get());
            byte[] value = readBytes(bb_buf, 6);
            byte[] currency_code = readBytes(bb_buf, 2);

            return new SpinEMVMessageSignal(kernelID, msg_identifier, msg_status, hold_time, language_preference, value_qualifier, value, currency_code);

        } else if (msg_type == SPINEMVMessageType.SP_MSG_TYPE_OUTCOME_SET) {

            SpinEMVMessageID msg_id = SpinEMVMessageID.valueOf(bb_buf.get());
            SpinEMVStart emvStart = SpinEMVStart.valueOf(bb_buf.get());
            SpinEMVOnlineResponseData emvOnlineResponseData = SpinEMVOnlineResponseData.valueOf(bb_buf.get());
            SpinEMVCVM emvcvm = SpinEMVCVM.valueOf(bb_buf.get());
            // bit mask: 7 = UI request on outcome, 6 = UI request on restart, 5 = data record, 4 = discretionary data
            byte ui_request_on_oc_present = bb_buf.get();
            SpinEMVAltInterface altInterface = SpinEMVAltInterface.valueOf(bb_buf.get());
            // The receipt, data-record and discretionary-data bytes are kept raw; the optional
            // sections below are chosen by the mask bits, not by these bytes.
            byte receipt = bb_buf.get();
            byte data_record = bb_buf.get();
            byte discretionary_data = bb_buf.get();
            byte[] alternate_interface_preferences = readBytes(bb_buf, 6);

            SpinEMVMessageSignal ui_request_on_oc = null;
            // Uses the same 22-byte layout as a UI signal body and tags the signal with this
            // message's kernel ID.
            if (SpinUtils.getBitSet(ui_request_on_oc_present, 7)) {
                SpinEMVMessageIdentifier ui_req_op_msg_identifier = SpinEMVMessageIdentifier.valueOf(bb_buf.get());
                SpinEMVStatus ui_req_op_msg_status = SpinEMVStatus.valueOf(bb_buf.get());
                byte[] ui_req_op_hold_time = readBytes(bb_buf, 3);
                byte[] ui_req_op_language_preference = readBytes(bb_buf, 8);
                SpinEMVValueQuantifier ui_req_op_value_qualifier = SpinEMVValueQuantifier.valueOf(bb_buf.get());
                byte[] ui_req_op_value = readBytes(bb_buf, 6);
                byte[] ui_req_op_currency_code = readBytes(bb_buf, 2);

                ui_request_on_oc = new SpinEMVMessageSignal(kernelID, ui_req_op_msg_identifier, ui_req_op_msg_status, ui_req_op_hold_time, ui_req_op_language_preference, ui_req_op_value_qualifier, ui_req_op_value, ui_req_op_currency_code);
            }
            SpinEMVMessageSignal ui_request_on_restart = null;
            // Read only after the bit-7 block, so when both bits are set, the restart signal
            // starts 22 bytes later.
            if (SpinUtils.getBitSet(ui_request_on_oc_present, 6)) {
                SpinEMVMessageIdentifier ui_req_rest_msg_identifier = SpinEMVMessageIdentifier.valueOf(bb_buf.get());
                SpinEMVStatus ui_req_rest_msg_status = SpinEMVStatus.valueOf(bb_buf.get());
                byte[] ui_req_rest_hold_time = readBytes(bb_buf, 3);
                byte[] ui_req_rest_language_preference = readBytes(bb_buf, 8);
                SpinEMVValueQuantifier ui_req_rest_value_qualifier = SpinEMVValueQuantifier.valueOf(bb_buf.get());
                byte[] ui_req_rest_value = readBytes(bb_buf, 6);
                byte[] ui_req_rest_currency_code = readBytes(bb_buf, 2);

                ui_request_on_restart = new SpinEMVMessageSignal(kernelID, ui_req_rest_msg_identifier, ui_req_rest_msg_status, ui_req_rest_hold_time, ui_req_rest_language_preference, ui_req_rest_value_qualifier, ui_req_rest_value, ui_req_rest_currency_code);
            }

            byte[] data_record_array = null;
            BerTlvs data_record_tlv = null;

            if (SpinUtils.getBitSet(ui_request_on_oc_present, 5)) {
                // A 4-byte length comes before the record, and a negative or oversized value makes
                // readBytes throw. The record is kept as raw bytes and also parsed as BER-TLV.
                int data_record_size = bb_buf.getInt();
                data_record_array = readBytes(bb_buf, data_record_size);
                data_record_tlv = new BerTlvParser().parse(data_record_array);
            }
            
            BerTlvs discretionary_data_tlv = null;
            if (SpinUtils.getBitSet(ui_request_on_oc_present, 4)) {
                // Same length-prefixed form, but only the parsed TLVs are passed on; the raw bytes
                // are not.
                int discretionary_data_size = bb_buf.getInt();
                byte[] discretionary_data_buf = readBytes(bb_buf, discretionary_data_size);
                discretionary_data_tlv = new BerTlvParser().parse(discretionary_data_buf);
            }


            return new SpinEMVOutcomeSet(kernelID, msg_id, emvStart, emvOnlineResponseData, emvcvm,
                    ui_request_on_oc_present, ui_request_on_oc, ui_request_on_restart, altInterface,
                    receipt, data_record, discretionary_data, alternate_interface_preferences,
                    data_record_array, data_record_tlv, discretionary_data_tlv);
        } else {
            // Reached for type 0xF0 and for every code that SPINEMVMessageType does not match.
            throw new RuntimeException("invalid msg_type during deserialization");
        }
    }


    public static byte[] readBytes(ByteBuffer bb_buf, int size) {
        // This check makes a negative size fail the same way as a short buffer; otherwise, exactly
        // size bytes are copied and the position advances.
        if (size < 0 || size > bb_buf.remaining())
            throw new BufferUnderflowException();
        byte[] ret = new byte[size];
        bb_buf.get(ret, 0, ret.length);
        return ret;
    }

    public static int neededMessageLength(int tagLength) {
        // Adds a fixed 12 to the tag length: a tag length of 20 gives 32.
        return 12 + tagLength;
    }
}
