/*
 * Describes a terminal: manufacturer, model, OS version, API level, serial number, module version
 * and an SDK version number, filled in through setters and read back through getters. It crosses
 * an Android Parcel by delegating to the inherited writeFromParcel and readFromParcelable, with
 * @FieldNumber tags 1 to 7 on the fields. toString gives a one-line dump of every field.
 */
package com.melvelia.basesdk.device.terminal;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvelia.basesdk.utils.BaseParcelable;
import com.melvelia.basesdk.utils.FieldNumber;

public class TerminalSpec extends BaseParcelable implements Parcelable {

    /**
     * No initializers, so all six strings start null until they are set.
     */
    @FieldNumber(1)
    private String manufacturer;
    @FieldNumber(2)
    private String model;
    @FieldNumber(3)
    private String OSVersion;
    /**
     * The API level is kept as a String, while sdkVersion below is an int that starts at 0.
     */
    @FieldNumber(4)
    private String APILevel;
    @FieldNumber(5)
    private String serialNumber;
    @FieldNumber(6)
    private String moduleVersion;
    @FieldNumber(7)
    private int sdkVersion;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public String getAPILevel() {
        return APILevel;
    }

    public void setAPILevel(String APILevel) {
        this.APILevel = APILevel;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public void setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFromParcel(dest, flags);
    }

    public TerminalSpec() {
    }

    /**
     * CREATOR builds instances here, so any string that readFromParcelable does not fill stays
     * null.
     */
    protected TerminalSpec(Parcel source) {
        readFromParcelable(source);
    }

    @Override
    public int describeContents() {
        // Zero signals that the parceled form contains no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and a null prints as 'null', so an unset model
        // shows as model='null', while sdkVersion is printed bare.
        return "TerminalSpec{" +
        "manufacturer='" + manufacturer + '\'' +
        ", model='" + model + '\'' +
        ", OSVersion='" + OSVersion + '\'' +
        ", APILevel='" + APILevel + '\'' +
        ", serialNumber='" + serialNumber + '\'' +
        ", moduleVersion='" + moduleVersion + '\'' +
        ", sdkVersion=" + sdkVersion +
        '}';
    }

    public static final Creator<TerminalSpec> CREATOR = new Creator<TerminalSpec>() {
        @Override
        public TerminalSpec createFromParcel(Parcel source) {
            return new TerminalSpec(source);
        }

        @Override
        public TerminalSpec[] newArray(int size) {
            return new TerminalSpec[size];
        }
    };
}
