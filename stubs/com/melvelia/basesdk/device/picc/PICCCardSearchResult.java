// Stand-in for the Melvelia base SDK's result of a contactless card search (the callers read none
// of its fields).
package com.melvelia.basesdk.device.picc;

public class PICCCardSearchResult {
}
