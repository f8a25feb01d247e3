/*
 * Holds the settings for printing one barcode: alignment, HRI location, barcode type, width and
 * height, with getters and setters that store any value without checks. It travels through an
 * Android Parcel by handing both directions to the inherited helpers: writeFromParcel on write,
 * and readFromParcelable in the protected constructor that CREATOR calls.
 */
package com.melvelia.basesdk.device.printer.format;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvelia.basesdk.utils.BaseParcelable;
import com.melvelia.basesdk.utils.FieldNumber;

public class BarCodeFormat extends BaseParcelable implements Parcelable {
    @FieldNumber(1)
    private PrintAlign align = PrintAlign.FORMAT_ALIGN_LEFT;
    @FieldNumber(2)
    private PrintBarCodeHriLocation hriLocation = PrintBarCodeHriLocation.FORMAT_BARCODE_HRI_LOCATION_DOWN;
    @FieldNumber(3)
    private PrintBarCodeType barCodeType = PrintBarCodeType.BARCODE_TYPE_CODE39;
    /**
     * Width and height have no initializer, so a new instance holds 0 for both until they are set;
     * the other three start as left, HRI below and CODE39.
     */
    @FieldNumber(4)
    private int width;
    @FieldNumber(5)
    private int height;

    public PrintAlign getAlign() {
        return align;
    }

    public void setAlign(PrintAlign align) {
        this.align = align;
    }

    public PrintBarCodeHriLocation getHriLocation() {
        return hriLocation;
    }

    public void setHriLocation(PrintBarCodeHriLocation hriLocation) {
        this.hriLocation = hriLocation;
    }

    public PrintBarCodeType getBarCodeType() {
        return barCodeType;
    }

    public void setBarCodeType(PrintBarCodeType barCodeType) {
        this.barCodeType = barCodeType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFromParcel(dest, flags);
    }

    public BarCodeFormat() {
    }

    /**
     * Field initializers run before this body, so any field that readFromParcelable leaves
     * untouched keeps its declared default.
     */
    protected BarCodeFormat(Parcel source) {
        readFromParcelable(source);
    }

    @Override
    public String toString() {
        return "BarCodeFormat{" +
                "align=" + align +
                ", hriLocation=" + hriLocation +
                ", barCodeType=" + barCodeType +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    public static final Creator<BarCodeFormat> CREATOR = new Creator<BarCodeFormat>() {
        @Override
        public BarCodeFormat createFromParcel(Parcel source) {
            return new BarCodeFormat(source);
        }

        @Override
        public BarCodeFormat[] newArray(int size) {
            return new BarCodeFormat[size];
        }
    };
}
