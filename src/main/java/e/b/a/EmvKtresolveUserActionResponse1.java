/*
 * Buffers an input stream but reports markSupported as false, so callers that check it will not
 * try mark and reset.
 */
package e.b.a;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class EmvKtresolveUserActionResponse1 extends BufferedInputStream {
    public EmvKtresolveUserActionResponse1(InputStream streamIn) {
        super(streamIn);
    }

    @Override
    public boolean markSupported() {
        return false;
    }

}
