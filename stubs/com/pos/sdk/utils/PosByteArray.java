// Stand-in for the Kozen POS SDK's com.pos.sdk.utils.PosByteArray: an out-parameter holding a
// byte buffer that the SDK fills.
package com.pos.sdk.utils;

public class PosByteArray {
    public byte[] buffer;

    public PosByteArray() {
    }
}
