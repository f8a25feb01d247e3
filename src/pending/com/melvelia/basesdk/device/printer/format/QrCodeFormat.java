/*
 * Holds alignment, width and height for printing a QR code, with @FieldNumber tags 1 to 3. It
 * crosses an Android Parcel by delegating both directions to the inherited writeFromParcel and
 * readFromParcelable.
 */
package com.melvelia.basesdk.device.printer.format;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvelia.basesdk.utils.BaseParcelable;
import com.melvelia.basesdk.utils.FieldNumber;

public class QrCodeFormat extends BaseParcelable implements Parcelable {
    @FieldNumber(1)
    private PrintAlign align = PrintAlign.FORMAT_ALIGN_LEFT;
    /**
     * Width and height start at 0 because they have no initializer, and the setters accept any int
     * without checks.
     */
    @FieldNumber(2)
    private int width;
    @FieldNumber(3)
    private int height;

    public PrintAlign getAlign() {
        return align;
    }

    public void setAlign(PrintAlign align) {
        this.align = align;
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
        // The flags argument is passed through unchanged to the base class helper.
        writeFromParcel(dest,flags);
    }

    public QrCodeFormat() {}

    /**
     * Used by CREATOR.createFromParcel; align is already left when readFromParcelable starts.
     */
    protected QrCodeFormat(Parcel source) {
        readFromParcelable(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QrCodeFormat> CREATOR = new Creator<QrCodeFormat>() {
        @Override
        public QrCodeFormat createFromParcel(Parcel source) {
            return new QrCodeFormat(source);
        }

        @Override
        public QrCodeFormat[] newArray(int size) {
            return new QrCodeFormat[size];
        }
    };

    @Override
    public String toString() {
        return "QrCodeFormat{" +
                "align=" + align +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
