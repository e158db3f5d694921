// Stand-in for the Tencent Cloud TTS SDK (com.tencent.qcloudtts): request error.
package com.tencent.qcloudtts.exception;

public class TtsException extends Exception {
    private final int errCode;
    private final String errMsg;

    public TtsException(int errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
