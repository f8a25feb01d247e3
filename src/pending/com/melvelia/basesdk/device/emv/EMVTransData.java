/*
 * Carries the per-transaction inputs handed to EMVDevice.process and its variants as a Parcelable
 * value object: channel, amounts, kernel, transaction type, flow, date, time, trace number and a
 * fixed AID. Parcelling goes through BaseParcelable, with writeToParcel calling writeFromParcel
 * and the Parcel constructor calling readFromParcelable. kernelID, transType and flow are stored
 * as ints and converted to their enums only in the accessors.
 */
package com.melvelia.basesdk.device.emv;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvelia.basesdk.utils.BaseParcelable;
import com.melvelia.basesdk.utils.ByteUtils;
import com.melvelia.basesdk.utils.FieldNumber;

public class EMVTransData extends BaseParcelable implements Parcelable {
    /**
     * FieldNumber values 1 to 10 are each used exactly once; any new field needs a number that
     * differs from all of these.
     */
    @FieldNumber(1)
    private int channelType;
    @FieldNumber(2)
    private long amount;
    @FieldNumber(3)
    private long otherAmount;
    @FieldNumber(4)
    private int kernelID;
    @FieldNumber(5)
    private int transType;
    @FieldNumber(6)
    private int flow;
    @FieldNumber(7)
    private String transDate;
    @FieldNumber(8)
    private String transTime;
    @FieldNumber(9)
    private String traceNo;
    @FieldNumber(10)
    private byte[] fixAID;

    /**
     * These are the values 0 and 1 for channelType, but setChannelType takes any int and never
     * checks it against them.
     */
    public static final int Channel_Type_IC = 0;
    public static final int Channel_Type_RF = 1;

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(long otherAmount) {
        this.otherAmount = otherAmount;
    }

    /**
     * Each call rebuilds the enum from the stored int through KernelID.valueOf. The setter calls
     * getId() on its argument, so passing null throws NullPointerException; the transType and flow
     * accessors work the same way.
     */
    public KernelID getKernelID() {
        return KernelID.valueOf(kernelID);
    }

    public void setKernelID(KernelID kernelID) {
        this.kernelID = kernelID.getId();
    }

    public TransType getTransType() {
        return TransType.valueOf(transType);
    }

    public void setTransType(TransType transType) {
        this.transType = transType.getType();
    }

    public TransFlow getFlow() {
        return TransFlow.valueOf(flow);
    }

    public void setFlow(TransFlow flow) {
        this.flow = flow.getFlow();
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public byte[] getFixAID() {
        return fixAID;
    }

    public void setFixAID(byte[] fixAID) {
        this.fixAID = fixAID;
    }

    public EMVTransData(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFromParcel(dest, flags);
    }

    /**
     * Called from CREATOR to rebuild the object from a Parcel that writeToParcel filled.
     */
    protected EMVTransData(Parcel in) {
        readFromParcelable(in);
    }

    public static final Creator<EMVTransData> CREATOR = new Creator<EMVTransData>() {
        @Override
        public EMVTransData createFromParcel(Parcel in) {
            return new EMVTransData(in);
        }

        @Override
        public EMVTransData[] newArray(int size) {
            return new EMVTransData[size];
        }
    };

    @Override
    public String toString() {
        // Prints kernelID, transType and flow as their stored ints and fixAID as hex, so log
        // output shows numeric codes rather than enum names.
        return "EMVTransData{" +
                "channelType=" + channelType +
                ", amount=" + amount +
                ", otherAmount=" + otherAmount +
                ", kernelID=" + kernelID +
                ", transType=" + transType +
                ", flow=" + flow +
                ", transDate='" + transDate + '\'' +
                ", transTime='" + transTime + '\'' +
                ", traceNo='" + traceNo + '\'' +
                ", fixAID=" + ByteUtils.byteArray2HexString(fixAID) +
                '}';
    }
}
