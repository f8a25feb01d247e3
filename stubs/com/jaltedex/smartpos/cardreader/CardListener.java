// Stand-in for the Jaltedex card-reader listener (com.jaltedex.smartpos.cardreader), which no
// registry serves. The readers implement two generations of it, so every callback has an empty
// default.
package com.jaltedex.smartpos.cardreader;

import java.util.Map;

public interface CardListener {
    default void onSuccess(Map<String, String> payload) {
    }

    default void onError(int error, String description) {
    }

    default void onRfCardDetected(RfCardResponse response) {
    }

    default void onIcDetected(String atr) {
    }

    default void onMagCardDetected(MagCardResponse response) {
    }

    default void onError(int error) {
    }
}
