/*
 * Holds the answers a contactless ISO 14443 card gives while it is polled. The answers are raw
 * byte arrays set and read through plain accessors, plus a type and sub-type each kept to one
 * unsigned byte. toString joins whichever arrays are non-null into newline-separated uppercase hex
 * lines under a fixed header.
 */
package com.jaltedex.smartpos.cardreader;

public class RfCardResponse {
    private int subType;
    public int type;
    public byte[] ATQA;
    public byte[] ATQB;
    public byte[] ATS;
    public byte[] ATTRIBResp;
    public byte[] PUPI;
    public byte[] UID;
    public byte[] SAK;

    public RfCardResponse() {
    }

    /**
     * Turns each byte into exactly two uppercase hex digits with no separators. The 255 mask drops
     * sign extension, so byte -1 gives "FF" rather than "FFFFFFFF", and 0x0A gives "a", which is
     * padded to "0A". An empty array yields an empty string, and callers must not pass null.
     */
    private static String Bytes2HexString(byte[] data) {
        String hexString = "";

        for(int i = 0; i < data.length; ++i) {
            String ret = Integer.toHexString(255 & data[i]);
            if(ret.length() == 1) {
                ret = '0' + ret;
            }

            hexString = hexString + ret.toUpperCase();
        }

        return hexString;
    }

    public byte[] getATQA() {
        return this.ATQA;
    }

    public byte[] getATQB() {
        return this.ATQB;
    }

    public byte[] getATS() {
        return this.ATS;
    }

    public byte[] getATTRIBResp() {
        return this.ATTRIBResp;
    }

    public byte[] getPUPI() {
        return this.PUPI;
    }

    public byte[] getSAK() {
        return this.SAK;
    }

    public int getSubType() {
        return this.subType;
    }

    public int getType() {
        return this.type;
    }

    public byte[] getUID() {
        return this.UID;
    }

    public void setATQA(byte[] atqa) {
        this.ATQA = atqa;
    }

    public void setATQB(byte[] atqb) {
        this.ATQB = atqb;
    }

    public void setATS(byte[] aTS) {
        this.ATS = aTS;
    }

    public void setATTRIBResp(byte[] attRIBResp) {
        this.ATTRIBResp = attRIBResp;
    }

    public void setPUPI(byte[] pUPI) {
        this.PUPI = pUPI;
    }

    public void setSAK(byte[] sak) {
        this.SAK = sak;
    }

    public void setSubType(int iSubType) {
        // Keeps only the low eight bits, so -1 and 0x1FF both store 255.
        this.subType = iSubType & 255;
    }

    public void setType(int iType) {
        // Same 0 to 255 masking as setSubType.
        this.type = iType & 255;
    }

    public void setUID(byte[] uid) {
        this.UID = uid;
    }

    @Override
    public String toString() {
        // The header line is always emitted, so a response with every array null prints only the
        // header. Only ATQA, PUPI and UID carry a label; the other arrays appear as bare hex lines
        // in fixed field order.
        String ret = "";
        if(this.ATQA != null) {
            ret = ret + "ISO14443_PollingInfo:\n" + "ATQA:" + Bytes2HexString(this.ATQA) + "\n";
        } else {
            ret = ret + "ISO14443_PollingInfo:\n";
        }

        if(this.ATQB != null) {
            ret = ret + "" + Bytes2HexString(this.ATQB) + "\n";
        }

        if(this.ATS != null) {
            ret = ret + "" + Bytes2HexString(this.ATS) + "\n";
        }

        if(this.ATTRIBResp != null) {
            ret = ret + "" + Bytes2HexString(this.ATTRIBResp) + "\n";
        }

        if(this.PUPI != null) {
            ret = ret + "" + "PUPI:" + Bytes2HexString(this.PUPI) + "\n";
        }

        if(this.UID != null) {
            ret = ret + "" + "UID:" + Bytes2HexString(this.UID) + "\n";
        }

        if(this.SAK != null) {
            ret = ret + "" + Bytes2HexString(this.SAK) + "\n";
        }

        return ret;
    }
}
