// Stand-in for the Dspread QPOS SDK's com.dspread.xpos.QPOSService (the service object of a
// Dspread card reader). DspreadReader only holds it and reaches its members by reflection through
// its hidden programs, so the stand-in is the bare type: a device with no card presented.
package com.dspread.xpos;

public class QPOSService {
}
