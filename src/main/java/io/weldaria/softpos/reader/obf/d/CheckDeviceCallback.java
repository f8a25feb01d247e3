/*
 * Plain mutable holder of two int and two char fields.
 */
package io.weldaria.softpos.reader.obf.d;

public class CheckDeviceCallback {
    public int status;
    public char code;
    public char flag;
    public int count;


}
