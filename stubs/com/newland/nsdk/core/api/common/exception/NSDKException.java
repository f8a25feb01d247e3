// Stand-in for the Newland NSDK's exception: an SDK error with its numeric code.
package com.newland.nsdk.core.api.common.exception;

public class NSDKException extends Exception {
    private final int code;

    public NSDKException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
