/*
 * Holds the terminal and merchant settings for an EMV device as a Parcelable value object. All
 * parcelling is delegated to BaseParcelable: writeToParcel calls writeFromParcel, and the Parcel
 * constructor calls readFromParcelable, which CREATOR uses when Android unmarshals. Fields are
 * plain get/set pairs with no validation. The exception is terminalType, which is stored as an int
 * and converted to and from TerminalType in its accessors. toString prints the byte-array fields
 * as hex.
 */
package com.melvelia.basesdk.device.emv;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvelia.basesdk.utils.BaseParcelable;
import com.melvelia.basesdk.utils.ByteUtils;
import com.melvelia.basesdk.utils.FieldNumber;

/**
 * Extends BaseParcelable to get the field marshalling helpers, and implements Parcelable so
 * Android accepts the object in a Parcel. Both are needed: the base supplies writeFromParcel and
 * readFromParcelable, and this class supplies the Parcelable entry points that call them.
 */
public class EMVTermConfig extends BaseParcelable implements Parcelable {
    /**
     * FieldNumber values run from 1 to 27 across the fields, each used exactly once. This class
     * never reads them itself, so whatever they control lives in BaseParcelable, and a new field
     * should take an unused number.
     */
    @FieldNumber(1)
    private String IFDSerialNo;
    @FieldNumber(2)
    private String terminalNo;
    @FieldNumber(3)
    private byte[] merchantCateCode;
    @FieldNumber(4)
    private String merchantNo;
    @FieldNumber(5)
    private String merchantName;
    @FieldNumber(6)
    private byte[] countryCode;
    @FieldNumber(7)
    private byte[] transCurrencyCode;
    /**
     * The currency exponent is a single byte, unlike the currency code above it, which is a byte
     * array.
     */
    @FieldNumber(8)
    private byte transCurrencyExp;
    @FieldNumber(9)
    private byte[] terminalTransPredicable;
    @FieldNumber(10)
    private byte[] terminalCapabilities;
    @FieldNumber(11)
    private byte[] terminalAddCapabilities;
    @FieldNumber(12)
    private byte[] transReferCurrencyCode;
    @FieldNumber(13)
    private byte transReferCurrencyExp;
    @FieldNumber(14)
    private boolean forceOnline;
    /**
     * Stored as a raw int. getTerminalType and both setTerminalType overloads convert between this
     * int and TerminalType, while toString prints the int as is.
     */
    @FieldNumber(15)
    private int terminalType;
    @FieldNumber(16)
    private boolean supportQPBOC;
    @FieldNumber(17)
    private boolean supportPAYWAVE;
    @FieldNumber(18)
    private boolean supportPAYPASS;
    @FieldNumber(19)
    private byte[] payPassMerchantCustomData;
    @FieldNumber(20)
    private byte payPassCardDataInputCapability;
    @FieldNumber(21)
    private byte payPassSecurityCapability;
    @FieldNumber(22)
    private byte CVMCap_CVMReq;
    @FieldNumber(23)
    private byte CVMCap_NoCVMReq;
    @FieldNumber(24)
    private byte magCVMCap_CVMReq;
    @FieldNumber(25)
    private byte magCVMCap_NoCVMReq;
    @FieldNumber(26)
    private byte payPassKernelCfg;
    @FieldNumber(27)
    private boolean supportPaywaveDRLCheck;

    public String getIFDSerialNo() {
        return IFDSerialNo;
    }

    public void setIFDSerialNo(String IFDSerialNo) {
        this.IFDSerialNo = IFDSerialNo;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public byte[] getMerchantCateCode() {
        return merchantCateCode;
    }

    /**
     * Array setters keep the caller's reference without copying, and getters hand back that same
     * array. Changing the array afterwards therefore changes this config too.
     */
    public void setMerchantCateCode(byte[] merchantCateCode) {
        this.merchantCateCode = merchantCateCode;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public byte[] getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(byte[] countryCode) {
        this.countryCode = countryCode;
    }

    public byte[] getTransCurrencyCode() {
        return transCurrencyCode;
    }

    public void setTransCurrencyCode(byte[] transCurrencyCode) {
        this.transCurrencyCode = transCurrencyCode;
    }

    public byte getTransCurrencyExp() {
        return transCurrencyExp;
    }

    public void setTransCurrencyExp(byte transCurrencyExp) {
        this.transCurrencyExp = transCurrencyExp;
    }

    public byte[] getTerminalTransPredicable() {
        return terminalTransPredicable;
    }

    public void setTerminalTransPredicable(byte[] terminalTransPredicable) {
        this.terminalTransPredicable = terminalTransPredicable;
    }

    public byte[] getTerminalCapabilities() {
        return terminalCapabilities;
    }

    public void setTerminalCapabilities(byte[] terminalCapabilities) {
        this.terminalCapabilities = terminalCapabilities;
    }

    public byte[] getTerminalAddCapabilities() {
        return terminalAddCapabilities;
    }

    public void setTerminalAddCapabilities(byte[] terminalAddCapabilities) {
        this.terminalAddCapabilities = terminalAddCapabilities;
    }

    public byte[] getTransReferCurrencyCode() {
        return transReferCurrencyCode;
    }

    public void setTransReferCurrencyCode(byte[] transReferCurrencyCode) {
        this.transReferCurrencyCode = transReferCurrencyCode;
    }

    public byte getTransReferCurrencyExp() {
        return transReferCurrencyExp;
    }

    public void setTransReferCurrencyExp(byte transReferCurrencyExp) {
        this.transReferCurrencyExp = transReferCurrencyExp;
    }

    public boolean isForceOnline() {
        return forceOnline;
    }

    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    /**
     * Rebuilds the enum from the stored int on every call. An int set through setTerminalType(int)
     * is not checked here, so the result for an unmatched number depends entirely on
     * TerminalType.valueOf.
     */
    public TerminalType getTerminalType() {
        return TerminalType.valueOf(terminalType);
    }

    /**
     * Calls getType() on the argument, so passing null throws NullPointerException rather than
     * clearing the field.
     */
    public void setTerminalType(TerminalType terminalType) {
        this.terminalType = terminalType.getType();
    }

    public boolean isSupportQPBOC() {
        return supportQPBOC;
    }

    public void setSupportQPBOC(boolean supportQPBOC) {
        this.supportQPBOC = supportQPBOC;
    }

    public boolean isSupportPAYWAVE() {
        return supportPAYWAVE;
    }

    public void setSupportPAYWAVE(boolean supportPAYWAVE) {
        this.supportPAYWAVE = supportPAYWAVE;
    }

    public boolean isSupportPAYPASS() {
        return supportPAYPASS;
    }

    public void setSupportPAYPASS(boolean supportPAYPASS) {
        this.supportPAYPASS = supportPAYPASS;
    }

    public byte[] getPayPassMerchantCustomData() {
        return payPassMerchantCustomData;
    }

    public void setPayPassMerchantCustomData(byte[] payPassMerchantCustomData) {
        this.payPassMerchantCustomData = payPassMerchantCustomData;
    }

    public byte getPayPassCardDataInputCapability() {
        return payPassCardDataInputCapability;
    }

    public void setPayPassCardDataInputCapability(byte payPassCardDataInputCapability) {
        this.payPassCardDataInputCapability = payPassCardDataInputCapability;
    }

    public byte getPayPassSecurityCapability() {
        return payPassSecurityCapability;
    }

    public void setPayPassSecurityCapability(byte payPassSecurityCapability) {
        this.payPassSecurityCapability = payPassSecurityCapability;
    }

    public byte getCVMCap_CVMReq() {
        return CVMCap_CVMReq;
    }

    public void setCVMCap_CVMReq(byte CVMCap_CVMReq) {
        this.CVMCap_CVMReq = CVMCap_CVMReq;
    }

    public byte getCVMCap_NoCVMReq() {
        return CVMCap_NoCVMReq;
    }

    public void setCVMCap_NoCVMReq(byte CVMCap_NoCVMReq) {
        this.CVMCap_NoCVMReq = CVMCap_NoCVMReq;
    }

    public byte getMagCVMCap_CVMReq() {
        return magCVMCap_CVMReq;
    }

    public void setMagCVMCap_CVMReq(byte magCVMCap_CVMReq) {
        this.magCVMCap_CVMReq = magCVMCap_CVMReq;
    }

    public byte getMagCVMCap_NoCVMReq() {
        return magCVMCap_NoCVMReq;
    }

    public void setMagCVMCap_NoCVMReq(byte magCVMCap_NoCVMReq) {
        this.magCVMCap_NoCVMReq = magCVMCap_NoCVMReq;
    }

    public byte getPayPassKernelCfg() {
        return payPassKernelCfg;
    }

    public void setPayPassKernelCfg(byte payPassKernelCfg) {
        this.payPassKernelCfg = payPassKernelCfg;
    }

    public boolean isSupportPaywaveDRLCheck() {
        return supportPaywaveDRLCheck;
    }

    public void setSupportPaywaveDRLCheck(boolean supportPaywaveDRLCheck) {
        this.supportPaywaveDRLCheck = supportPaywaveDRLCheck;
    }

    /**
     * This overload bypasses the enum and stores any int without checking it; it writes the same
     * field as setTerminalType(TerminalType).
     */
    public void setTerminalType(int terminalType){
        this.terminalType = terminalType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFromParcel(dest, flags);
    }

    /**
     * No-arg constructor for building a config in code and filling it through setters. Every field
     * starts at its Java default: null, 0 or false.
     */
    public EMVTermConfig(){}

    /**
     * Called from CREATOR to fill a new object from the parcel through readFromParcelable,
     * mirroring writeToParcel.
     */
    protected EMVTermConfig(Parcel in) {
        readFromParcelable(in);
    }

    /**
     * Android's Parcelable machinery finds this public static field by the name CREATOR to
     * recreate EMVTermConfig instances, so renaming or removing it breaks unparcelling.
     */
    public static final Creator<EMVTermConfig> CREATOR = new Creator<EMVTermConfig>() {
        @Override
        public EMVTermConfig createFromParcel(Parcel in) {
            return new EMVTermConfig(in);
        }

        @Override
        public EMVTermConfig[] newArray(int size) {
            return new EMVTermConfig[size];
        }
    };

    @Override
    public String toString() {
        return "EMVTermConfig{" +
                "IFDSerialNo='" + IFDSerialNo + '\'' +
                ", terminalNo='" + terminalNo + '\'' +
                ", merchantCateCode=" + ByteUtils.byteArray2HexString(merchantCateCode) +
                ", merchantNo='" + merchantNo + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", countryCode=" + ByteUtils.byteArray2HexString(countryCode) +
                ", transCurrencyCode=" + ByteUtils.byteArray2HexString(transCurrencyCode) +
                ", transCurrencyExp=" + transCurrencyExp +
                ", terminalTransPredicable=" + ByteUtils.byteArray2HexString(terminalTransPredicable) +
                ", terminalCapabilities=" + ByteUtils.byteArray2HexString(terminalCapabilities) +
                ", terminalAddCapabilities=" + ByteUtils.byteArray2HexString(terminalAddCapabilities) +
                ", transReferCurrencyCode=" + ByteUtils.byteArray2HexString(transReferCurrencyCode) +
                ", transReferCurrencyExp=" + transReferCurrencyExp +
                ", forceOnline=" + forceOnline +
                ", terminalType=" + terminalType +
                ", supportQPBOC=" + supportQPBOC +
                ", supportPAYWAVE=" + supportPAYWAVE +
                ", supportPAYPASS=" + supportPAYPASS +
                ", payPassMerchantCustomData=" + ByteUtils.byteArray2HexString(payPassMerchantCustomData) +
                ", payPassCardDataInputCapability=" + payPassCardDataInputCapability +
                ", payPassSecurityCapability=" + payPassSecurityCapability +
                ", CVMCap_CVMReq=" + CVMCap_CVMReq +
                ", CVMCap_NoCVMReq=" + CVMCap_NoCVMReq +
                ", magCVMCap_CVMReq=" + magCVMCap_CVMReq +
                ", magCVMCap_NoCVMReq=" + magCVMCap_NoCVMReq +
                ", payPassKernelCfg=" + payPassKernelCfg +
                ", supportPaywaveDRLCheck=" + supportPaywaveDRLCheck +
                '}';
    }
}
