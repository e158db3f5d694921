// Stand-in for the CC (bokecc) video SDK: its download error type, only what the app calls.
package com.bokecc.sdk.mobile.exception;

public class HuodeException extends Exception {
    public HuodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
