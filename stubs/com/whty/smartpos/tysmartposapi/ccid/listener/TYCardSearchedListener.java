// Stand-in for the WHTY (Tianyu) smart-POS card-search listener
// (com.whty.smartpos.tysmartposapi.ccid.listener), which no registry serves.
package com.whty.smartpos.tysmartposapi.ccid.listener;

public interface TYCardSearchedListener {
    void onRFCardSearched(int status);

    void onICCardSearched(int status);

    void onMAGCardSearched(byte[] data);
}
