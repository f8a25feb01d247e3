/*
 * Holds the text style for one print call: alignment, line-through, font size, and bold, italic
 * and reverse flags, all exposed through getters and setters. The defaults give left-aligned,
 * normal, size-24 plain text. It crosses an Android Parcel through the inherited writeFromParcel
 * and readFromParcelable, with @FieldNumber tags 1 to 6 on the fields.
 */
package com.melvelia.basesdk.device.printer.format;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvelia.basesdk.utils.BaseParcelable;
import com.melvelia.basesdk.utils.FieldNumber;

public class TextFormat extends BaseParcelable implements Parcelable {
    @FieldNumber(1)
    private PrintAlign align = PrintAlign.FORMAT_ALIGN_LEFT;
    @FieldNumber(2)
    private PrintFontLineThrough lineThrough = PrintFontLineThrough.FORMAT_NORMAL;
    /**
     * 24 is the starting size; setFontSize stores any int without a range check, so 0 or negative
     * values pass through unchanged.
     */
    @FieldNumber(3)
    private int fontSize = 24;
    /**
     * The three flags are set to false explicitly, the same value Java would give them;
     * setBold(true) changes only isBold.
     */
    @FieldNumber(4)
    private boolean isBold = false;
    @FieldNumber(5)
    private boolean isItalic = false;
    @FieldNumber(6)
    private boolean isReverse = false;

    public PrintAlign getAlign() {
        return align;
    }

    public void setAlign(PrintAlign align) {
        this.align = align;
    }

    public PrintFontLineThrough getLineThrough() {
        return lineThrough;
    }

    public void setLineThrough(PrintFontLineThrough lineThrough) {
        this.lineThrough = lineThrough;
    }

    /**
     * 获取字体大小
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * 设置字体大小
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }


    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    public boolean isItalic() {
        return isItalic;
    }

    public void setItalic(boolean italic) {
        isItalic = italic;
    }

    public boolean isReverse() {
        return isReverse;
    }

    public void setReverse(boolean reverse) {
        isReverse = reverse;
    }

    @Override
    public String toString() {
        return "TextFormat{" +
                "align=" + align +
                ", lineThrough=" + lineThrough +
                ", fontSize=" + fontSize +
                ", isBold=" + isBold+
                ", isItalic=" + isItalic+
                ", isReverse=" + isReverse+
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFromParcel(dest,flags);
    }

    public TextFormat() {}

    /**
     * CREATOR builds instances here; the initializers above have already run, so
     * readFromParcelable starts from the default style.
     */
    protected TextFormat(Parcel source) {
        readFromParcelable(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextFormat> CREATOR = new Creator<TextFormat>() {
        @Override
        public TextFormat createFromParcel(Parcel source) {
            return new TextFormat(source);
        }

        @Override
        public TextFormat[] newArray(int size) {
            return new TextFormat[size];
        }
    };
}
