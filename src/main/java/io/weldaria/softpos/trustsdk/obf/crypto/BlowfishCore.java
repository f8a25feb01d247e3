/*
 * Runs a Feistel cipher over one 64-bit block held as two ints. Each round mixes the left half
 * through four S-box lookups and swaps the halves, and the result is written to block[0] and
 * block[1]. Decryption reuses the same loop by reversing the subkey array in place before the
 * rounds and restoring it after them.
 */
package io.weldaria.softpos.trustsdk.obf.crypto;

public class BlowfishCore {
    
    
    public static void encryptBlock(int xl, int xr, boolean forEncryption, int rounds, int[] p, int[][] s, int[] block) {
        if (!forEncryption) {
            reverseKey(p);
        }
        for (int i = 0; i < rounds; i++) {
            xl ^= p[i];
            xr ^= ((s[0][(xl >>> 24) & 0xFF] + s[1][(xl >>> 16) & 0xFF]) 
                    ^ s[2][(xl >>> 8) & 0xFF]) + s[3][xl & 0xFF];
            // Swap left and right
            int temp = xl;
            xl = xr;
            xr = temp;
        }
        // Swap again
        int temp = xl;
        xl = xr;
        xr = temp;
        // These two whitening subkeys, applied after the undo swap, finish the block.
        xr ^= p[p.length - 2];
        xl ^= p[p.length - 1];
        // Restores p so the caller's subkeys end unchanged.
        if (!forEncryption) {
            reverseKey(p);
        }
        block[0] = xl;
        block[1] = xr;
    }

    // Reversing the subkeys lets the same routine decrypt
    private static void reverseKey(int[] p) {
        for (int i = 0; i < p.length / 2; i++) {
            int temp = p[i];
            p[i] = p[p.length - i - 1];
            p[p.length - i - 1] = temp;
        }
    }
}
