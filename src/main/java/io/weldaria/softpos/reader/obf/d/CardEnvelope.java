/*
 * Plain mutable holder of one char and one int field.
 */
package io.weldaria.softpos.reader.obf.d;

public class CardEnvelope {

    public char tag;
    public int length;

}
