/*
 * Buffers an input stream while reporting mark and reset as unsupported to its callers.
 */
package e.c.a;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BufferedSourceStream extends BufferedInputStream {
    @Override
    public boolean markSupported() {
        return false;
    }

    public BufferedSourceStream(InputStream inputStream) {
        super(inputStream);
    }
}
