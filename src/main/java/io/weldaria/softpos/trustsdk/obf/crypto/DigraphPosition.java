/*
 * Mutable holder for two table indices and their characters.
 */
package io.weldaria.softpos.trustsdk.obf.crypto;

public class DigraphPosition {

    public int leftIndex;
    public int rightIndex;

    public char leftChar;
    public char rightChar;
}
