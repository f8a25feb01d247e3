// Stand-in for the Newland NSDK's contact card slots (NewlandDevice uses slot IC1).
package com.newland.nsdk.core.api.common.card.contact;

public enum ContactCardSlot {
    IC1
}
