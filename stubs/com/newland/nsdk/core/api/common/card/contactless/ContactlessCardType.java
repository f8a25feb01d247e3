// Stand-in for the Newland NSDK's contactless card types (NewlandDevice reads types A and B).
package com.newland.nsdk.core.api.common.card.contactless;

public enum ContactlessCardType {
    TYPE_A,
    TYPE_B
}
