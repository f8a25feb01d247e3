// Stand-in for the Newland NSDK's information on a contactless card found (NewlandDevice reads none
// of its fields).
package com.newland.nsdk.core.api.common.card.contactless;

public class ContactlessCardInfo {
}
