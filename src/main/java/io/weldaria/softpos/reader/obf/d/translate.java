/*
 * Plain mutable holder of two public int fields, without methods.
 */
package io.weldaria.softpos.reader.obf.d;

public class translate {
    public int source;
    public int target;

}
