// Stand-in for the Melvelia base SDK's result of a contact card search (the callers read none of
// its fields).
package com.melvelia.basesdk.device.icc;

public class ICCCardSearchResult {
}
