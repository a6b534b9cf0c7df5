/*
 * Listener passed to Spo2Sdk.getData and on to DeviceSession.startMeasurement. The list methods
 * hand over a whole category in one call, while ECG and continuous records come one call per
 * record; onFail comes from FailCallback.
 */
package spo2callback;

import java.util.ArrayList;

import callback.FailCallback;
import spo2bean.DayStepData;
import spo2bean.EcgData;
import spo2bean.FiveMinStepData;
import spo2bean.PieceData;
import spo2bean.PointSpO2Data;

/**
 * Receives the stored records of one read, category by category, then its end, or onFail with
 * the code of the request that got no answer.
 */
public interface Spo2CommunicateCallback extends FailCallback {

    void onPointSpO2DataResult(ArrayList<PointSpO2Data> list);
    void onDayStepsDataResult(ArrayList<DayStepData> list);
    void onFiveMinStepsDataResult(ArrayList<FiveMinStepData> list);
    void onEachEcgDataResult(EcgData ecgData);
    void onEachPieceDataResult(PieceData pieceData);
    void onDataResultEnd();
    void onDataResultEmpty();
    void onDeleteSuccess();
    void onDeleteFail();
}
