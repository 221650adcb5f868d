/*
 * Holds the three values that identify a taken queue number and turns them into a URL query
 * string.
 */
package com.veldavan.orderapp.object;

import android.text.TextUtils;

public class TakeNumberInfo {
    private String storeId;
    private String code;
    private String verifyCode;

    public TakeNumberInfo(String storeId, String code, String verifyCode) {
        this.storeId = storeId;
        this.code = code;
        this.verifyCode = verifyCode;
    }

    /**
     * The result always begins with "?". Only when store id, code and verify code are all
     * non-empty are the three parameters appended, unencoded, as queueNumber, queueCode and
     * storeID. If any value is null or empty, the result is just "?".
     */
    public String getUrlParam() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("?");
        if (!TextUtils.isEmpty(getStoreId()) && !TextUtils.isEmpty(getCode()) && !TextUtils.isEmpty(getVerifyCode())) {
            stringBuilder.append("queueNumber=").append(code).append("&").append("queueCode=").append(verifyCode)
                          .append("&").append("storeID=").append(storeId);
        }
        return stringBuilder.toString();
    }

    public String getStoreId() {
        return storeId;
    }

    public String getCode() {
        return code;
    }

    public String getVerifyCode() {
        return verifyCode;
    }
}
