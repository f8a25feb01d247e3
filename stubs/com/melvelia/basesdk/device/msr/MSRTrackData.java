// Stand-in for the Melvelia base SDK's magnetic-stripe track data: the three tracks as read.
package com.melvelia.basesdk.device.msr;

public class MSRTrackData {
    private final byte[] track1;
    private final byte[] track2;
    private final byte[] track3;

    public MSRTrackData(byte[] track1, byte[] track2, byte[] track3) {
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
    }

    public byte[] getTrack1() {
        return track1;
    }

    public byte[] getTrack2() {
        return track2;
    }

    public byte[] getTrack3() {
        return track3;
    }
}
