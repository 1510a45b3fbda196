/*
 * Reports a payment outcome: either a failure with an error code and message, or success.
 */
package com.yao.guang.base.beans.huawei;

public interface IHuaweiPayCallback {
    void payFail(int errCode, String message);

    void paySuccess();
}
