/*
 * Plain mutable holder of three public int fields, without methods.
 */
package io.weldaria.softpos.reader.obf.d;

public class onResult {
    public int left;
    public int middle;
    public int right;

}
