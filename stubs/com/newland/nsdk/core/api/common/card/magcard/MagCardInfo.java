// Stand-in for the Newland NSDK's magnetic-stripe card data: the three tracks as read.
package com.newland.nsdk.core.api.common.card.magcard;

public class MagCardInfo {
    private final byte[] track1Data;
    private final byte[] track2Data;
    private final byte[] track3Data;

    public MagCardInfo(byte[] track1Data, byte[] track2Data, byte[] track3Data) {
        this.track1Data = track1Data;
        this.track2Data = track2Data;
        this.track3Data = track3Data;
    }

    public byte[] getTrack1Data() {
        return track1Data;
    }

    public byte[] getTrack2Data() {
        return track2Data;
    }

    public byte[] getTrack3Data() {
        return track3Data;
    }
}
