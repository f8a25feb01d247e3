/*
 * Mutable int box for passing one int by reference.
 */
package io.weldaria.softpos.trustsdk.obf.crypto;

public class IntHolder {
    public int value;
}
