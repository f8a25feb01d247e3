// Stand-in for the Dorvovan card-info record (com.dorvovan.oaf.apiv3.device.reader), which no
// registry serves: the magnetic tracks the device reads.
package com.dorvovan.oaf.apiv3.device.reader;

public class CardInfoEntity {
    public String tk1;
    public String tk2;
    public String tk3;
}
