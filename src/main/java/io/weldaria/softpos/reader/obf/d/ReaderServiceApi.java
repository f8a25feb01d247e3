/*
 * Mutable holder of two char and five int public fields, with no methods.
 */
package io.weldaria.softpos.reader.obf.d;

public class ReaderServiceApi {
    public char mode;
    public char separator;
    public int port;
    public int offset;
    public int size;
    public int retries;
          public int timeout;
}
