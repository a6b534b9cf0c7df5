/*
 * Receives the outcomes of device operations: a ResultData on success, an error code on failure,
 * and a record total through onDataInformation.
 */
package com.valberia.sp.code.callback;

import com.valberia.sp.code.bean.ResultData;

/**
 * operate is one of SdkConstants.OPERATE_*; errorCode one of SdkConstants.ERRORCODE_*.
 */
public interface OnOperateListener {

    void onSuccess(int operate, ResultData data);

    void onFail(int operate, int errorCode);

    void onDataInformation(int totalNumber);
}
