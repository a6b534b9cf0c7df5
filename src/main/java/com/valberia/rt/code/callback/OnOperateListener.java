package com.valberia.rt.code.callback;

import com.valberia.rt.code.bean.CaseData;
import com.valberia.rt.code.bean.RealtimeResultData;
import com.valberia.rt.code.bean.RealtimeWaveData;
import com.valberia.rt.code.bean.TrainResult;

import java.util.ArrayList;

/**
 * onFail passes the operation and the error code as two separate ints. onCaseData delivers its
 * records as one ArrayList per call.
 */
public interface OnOperateListener {

    void onImpedanceLevel(int level);

    void onFirmwareVersion(String version);

    void onSetTimeSuccess();

    void onFail(int operation, int errorCode);

    void onStopCommunicate();

    void onRealtimeWaveData(RealtimeWaveData realtimeWaveData);

    void onEmpty();

    void onCaseData(ArrayList<CaseData> caseDatas);

    void onDeleteSuccess();

    void onSetTrainParamsSuccess();

    void onStartTrainSuccess();

    void onRealtimeResultData(RealtimeResultData realtimeResultData);

    void onStopTrain( int star);

    void onTrainResult(TrainResult result);
}
