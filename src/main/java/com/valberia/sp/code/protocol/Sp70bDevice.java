/*
 * Reuses the whole SP80B exchange but narrows the version check, so only 0.0.0 and 1.0.0 skip the
 * predicted-values request, and tags the reported result SP70B without an agreement version.
 */
package com.valberia.sp.code.protocol;

import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.SdkConstants;

public class Sp70bDevice extends Sp80bDevice {

    @Override
    protected boolean isOutOfRange(int major, int minor, int patch) {
        // Minor is capped at 0 here, so 1.1.0 counts as out of range, unlike in Sp80bDevice.
        if (major > 1) {
            return true;
        }
        if (minor > 0) {
            return true;
        }
        return patch > 0;
    }


    @Override
    protected void reportResult() {
        ResultData data = new ResultData();
        data.setDeviceType(DeviceType.SP70B);
        data.setTotalNumber(totalNumber);
        data.setPredictedValues_B(predictedValuesB);
        data.setFVCDatas_B(fvcDatasB);
        data.setVersion(version);
        if (operateListener != null) {
            operateListener.onSuccess(SdkConstants.OPERATE_GET_DATA, data);
        }
    }


}
