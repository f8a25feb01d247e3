/*
 * Holds a single public int field and defines no methods.
 */
package io.weldaria.softpos.reader.obf.d;

public class getReasons {
     public int code;
}
