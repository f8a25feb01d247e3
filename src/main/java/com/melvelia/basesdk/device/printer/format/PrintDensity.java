/*
 * Five print darkness levels, each carrying an int from 0 (lightest) to 4 (darkest), that can be
 * sent through an Android Parcel.
 */
package com.melvelia.basesdk.device.printer.format;

import android.os.Parcel;
import android.os.Parcelable;

public enum PrintDensity implements Parcelable{
    FORMAT_DENSITY_LIGHTER(0),
    FORMAT_DENSITY_LIGHT(1),
    FORMAT_DENSITY_MEDIUM(2),
    FORMAT_DENSITY_DARK(3),
    FORMAT_DENSITY_DARKER(4);

    private int density;

    PrintDensity(int density) {
        this.density = density;
    }

    /**
     * 获取打印浓度值
     * @return 打印浓度值
     */
    public int getDensity() {
        return density;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the ordinal, not density; the two match only because the constants are declared
        // in value order, so DARK is written as 3.
        parcel.writeInt(ordinal());
    }

    public static final Creator<PrintDensity> CREATOR = new Creator<PrintDensity>() {
        @Override
        public PrintDensity createFromParcel(Parcel parcel) {
            int ordinal = parcel.readInt();
            for (PrintDensity printDensity:PrintDensity.values()){
                if (printDensity.ordinal()==ordinal){
                    return printDensity;
                }
            }
            // An int with no matching ordinal, such as 5 or -1, yields null rather than an
            // exception.
            return null;
        }
        @Override
        public PrintDensity[] newArray(int i) {
            return new PrintDensity[i];
        }
    };
}
