/*
 * Holds one decoded UI signal, built by SpinEMVMessageSerialization from a signal body or from an
 * optional block of an outcome set. The constructor sets each field once, and the getters expose
 * them. getHoldTime converts the raw bytes to milliseconds. toString, which dump reuses, lists
 * every field as hex followed by a decoded name. The arrays are stored as passed, and serialize
 * produces no bytes.
 */
package io.weldaria.spin.msg;

import io.weldaria.spin.SpinUtils;

import java.nio.charset.StandardCharsets;

public class SpinEMVMessageSignal extends SpinEMVMessage {
    private final SpinEMVKernelID kernelID;
    private final SpinEMVMessageIdentifier msg_identifier;
    private final SpinEMVStatus msg_status;
    /**
     * Three bytes, big-endian; getHoldTime reads indexes 0 to 2 and throws if the array is
     * shorter.
     */
    private final byte[] hold_time;
    private final byte[] language_preference;
    private final SpinEMVValueQuantifier value_quantifier;
    private final byte[] value;
    private final byte[] currency_code;

    /**
     * Stores each array reference as given, so later changes made by the caller show up here.
     */
    public SpinEMVMessageSignal(SpinEMVKernelID kernelID, SpinEMVMessageIdentifier msg_identifier, SpinEMVStatus msg_status, byte[] hold_time, byte[] language_preference, SpinEMVValueQuantifier value_qualifier, byte[] value, byte[] currency_code) {
        this.kernelID = kernelID;
        this.msg_identifier = msg_identifier;
        this.msg_status = msg_status;
        this.hold_time = hold_time;
        this.language_preference = language_preference;
        this.value_quantifier = value_qualifier;
        this.value = value;
        this.currency_code = currency_code;
    }

    public SpinEMVMessageIdentifier getMessageIdentifier() {
        return msg_identifier;
    }

    public SpinEMVStatus getStatus() {
        return msg_status;
    }

    // hold time is given in units of 100 ms
    public long getHoldTime() {
        // Example: {0x00, 0x01, 0x2C} is 300 units, which gives 30000 ms.
        return (((this.hold_time[0] & 0xFF) * 256L + (this.hold_time[1] & 0xFF)) * 256L + (this.hold_time[2] & 0xFF)) * 100L;
    }

    public SpinEMVKernelID getKernelID() {
        return kernelID;
    }

    @Override
    public String toString() {
        // Each value prints as uppercase hex, followed in brackets by the enum name or, for the
        // language preference, its US-ASCII text; the output ends with a blank line.
        return "--->"
                + "MSG Signal"
                + ":" + "\n"
                + "    "
                + "Kernel ID-----------------------: "
                + SpinUtils.toHexString(new byte[]{kernelID.id})
                + "(" + kernelID + ")"
                + "\n"
                + "    "
                + "Message Identifier--------------: "
                + SpinUtils.toHexString(new byte[]{msg_identifier.id})
                + "(" + msg_identifier + ")"
                + "\n"
                + "    "
                + "Status--------------------------: " + SpinUtils.toHexString(new byte[]{msg_status.id})
                + "(" + msg_status + ")"
                + "\n"
                + "    "
                + "Hold Time-----------------------: " + SpinUtils.toHexString(hold_time)
                + "\n"
                + "    "
                + "Language Preference-------------: " + SpinUtils.toHexString(language_preference)
                + "(" + new String(language_preference, StandardCharsets.US_ASCII) + ")"
                + "\n"
                + "    "
                + "Value Qualifier-----------------: " + SpinUtils.toHexString(new byte[]{value_quantifier.id})
                + "(" + value_quantifier + ")"
                + "\n"
                + "    "
                + "Value---------------------------: " + SpinUtils.toHexString(value)
                + "\n"
                + "    "
                + "Currency Code-------------------: " + SpinUtils.toHexString(currency_code)
                + "\n\n";


 }

    @Override
    public String dump() {
        return this.toString();
    }

    @Override
    public byte[] serialize() {
        // Signals are not encoded back; the result is always an empty array.
        byte[] ret = {};

        return ret;
    }

    @Override
    public SpinEMVMessageID getMessageID() {
        // A signal carries no outcome code, so it always reports the not-applicable value.
        return SpinEMVMessageID.SP_MSG_OUTCOME_NOT_APPLICABLE;
    }

    public int getMessageIdentifierStringID() {
        return this.msg_identifier.getStringId();
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public  byte[] getLanguagePreference() {
        return this.language_preference;
    }

    /**
     * A signal is its own UI message.
     */
    @Override
    public SpinEMVMessageSignal getUIMessage() {return this;}

    /*
     * Key-mixing steps of hidden-string decoders in the kernel SDK. The decoder is not in the
     * tree, so each step throws where it would run.
     */
    public static char m(char value, int key) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }

    public static char mix(char value, int key) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
