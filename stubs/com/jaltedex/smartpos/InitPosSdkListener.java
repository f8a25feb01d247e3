// Stand-in for the Jaltedex smart-POS SDK init listener (com.jaltedex.smartpos), which no registry
// serves. The readers implement two generations of it, so every callback has an empty default.
package com.jaltedex.smartpos;

public interface InitPosSdkListener {
    default void onInitPosSdkStart() {
    }

    default void onInitPosSdkFinish(boolean success) {
    }

    default void onInitPosSuccess() {
    }

    default void onInitPosFail(int code) {
    }
}
