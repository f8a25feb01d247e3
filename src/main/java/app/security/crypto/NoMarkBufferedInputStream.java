package app.security.crypto;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class NoMarkBufferedInputStream extends BufferedInputStream {

    /**
     * Constructs a new {@code BufferedInputStream} on the {@link InputStream}
     * {@code in}. All reads are now filtered through this stream.
     */
    public NoMarkBufferedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
