/*
 * Describes one issuer public key revocation entry as a Parcelable value object: an RID, a CAPK
 * index and a certificate serial. It is the type taken by EMVDevice.addIPKRevoke and
 * removeIPKRevoke. Parcelling is delegated to BaseParcelable through writeFromParcel and
 * readFromParcelable, and the fields carry FieldNumber annotations 1 to 3.
 */
package com.melvelia.basesdk.device.emv;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvelia.basesdk.utils.BaseParcelable;
import com.melvelia.basesdk.utils.ByteUtils;
import com.melvelia.basesdk.utils.FieldNumber;

public class IPKRevoke extends BaseParcelable implements Parcelable {
    @FieldNumber(1)
    private byte[] RID;
    /**
     * The CAPK index is a single byte, while the RID and the serial are arrays stored by reference
     * without copying.
     */
    @FieldNumber(2)
    private byte capkIndex;
    @FieldNumber(3)
    private byte[] CERTSerial;

    public byte[] getRID() {
        return RID;
    }

    public void setRID(byte[] RID) {
        this.RID = RID;
    }

    public byte getCapkIndex() {
        return capkIndex;
    }

    public void setCapkIndex(byte capkIndex) {
        this.capkIndex = capkIndex;
    }

    public byte[] getCERTSerial() {
        return CERTSerial;
    }

    public void setCERTSerial(byte[] CERTSerial) {
        this.CERTSerial = CERTSerial;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFromParcel(dest, flags);
    }

    public IPKRevoke(){}

    protected IPKRevoke(Parcel in) {
        readFromParcelable(in);
    }

    public static final Creator<IPKRevoke> CREATOR = new Creator<IPKRevoke>() {
        @Override
        public IPKRevoke createFromParcel(Parcel in) {
            return new IPKRevoke(in);
        }

        @Override
        public IPKRevoke[] newArray(int size) {
            return new IPKRevoke[size];
        }
    };

    @Override
    public String toString() {
        // The arrays print as hex, but the index prints as a signed byte, so an index above 0x7F
        // shows as a negative number.
        return "IPKRevoke{" +
                "RID=" + ByteUtils.byteArray2HexString(RID) +
                ", capkIndex=" + capkIndex +
                ", CERTSerial=" + ByteUtils.byteArray2HexString(CERTSerial) +
                '}';
    }
}
