/*
 * Plain mutable holder of two public int fields, without methods.
 */
package io.weldaria.softpos.reader.obf.d;

public class linkProfile {
    public int first;
    public int second;

}
