// Stand-in for the Newland ME SDK's contactless card module com.newland.sdk.module.rfcard.RFCardModule,
// as NewlandReader calls it: the module opens and closes on a terminal with no card presented.
package com.newland.sdk.module.rfcard;

public class RFCardModule {
    public RFCardModule() {
    }

    public void open() {
    }

    public void close() {
    }
}
