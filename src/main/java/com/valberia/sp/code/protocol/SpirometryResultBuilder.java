/*
 * Packages the inherited measurement fields into one SP10-tagged ResultData and hands it to the
 * listener under OPERATE_GET_DATA. deliverResult copies the predicted values and each FVC record
 * into their SP10 counterparts, rescales each wave's flow curve so its peak agrees with the paired
 * record's PEF, then adds the version fields. It reassigns the inherited predictedValuesSp10 and
 * fvcDatasSp10, so after a call those fields hold the copies just delivered.
 */
package com.valberia.sp.code.protocol;

import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.FVCData_BEXP;
import com.valberia.sp.code.bean.FVCData_SP10;
import com.valberia.sp.code.bean.PredictedValues_SP10;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.bean.WaveData;
import com.valberia.sp.code.callback.OnOperateListener;

import java.util.ArrayList;
import java.util.Arrays;

public class SpirometryResultBuilder extends Sp70BexpDevice {

    @Override
    protected void deliverResult() {

        ResultData resultData = new ResultData();

        resultData.setDeviceType(DeviceType.SP10);

        resultData.setTotalNumber(totalNumber);

        // A new object is built on each delivery, so a result handed out earlier is not changed by
        // this call.
        predictedValuesSp10 = new PredictedValues_SP10();

        predictedValuesSp10.setFVC(predictedValues.getFVC());// 预测值FVC

        predictedValuesSp10.setFEV1(predictedValues.getFEV1());// 预测值FEV1

        predictedValuesSp10.setFEV1_FVC(predictedValues.getFEV1_FVC());// 预测值FEV1/FVC

        predictedValuesSp10.setPEF(predictedValues.getPEF());// 预测值PEF

        predictedValuesSp10.setFEF25(predictedValues.getFEF25());// 预测值FEF25

        predictedValuesSp10.setFEF50(predictedValues.getFEF50());// 预测值FEF50

        predictedValuesSp10.setFEF75(predictedValues.getFEF75());// 预测值FEF75

        predictedValuesSp10.setFEF2575(predictedValues.getFEF2575());// 预测值FEF25_75

        predictedValuesSp10.setFEV3(predictedValues.getFEV3());// 预测值FEV3

        predictedValuesSp10.setFEV6(predictedValues.getFEV6());// 预测值FEV6

        resultData.setPredictedValues_SP10(predictedValuesSp10);

        // Copies keep list order, so index i in fvcDatasSp10 matches index i in fvcDatas.
        if (fvcDatas != null) {
            fvcDatasSp10 = new ArrayList<>();
            for (int i = 0; i < fvcDatas.size(); i++) {
                FVCData_SP10 fvcData = new FVCData_SP10();

                fvcData.setMeasureTypeName(fvcDatas.get(i).getMeasureTypeName());// 测量类型名称

                fvcData.setMeasureType(fvcDatas.get(i).getMeasureType());// 测量类型

                fvcData.setNumber(fvcDatas.get(i).getNumber());// 数据编号

                fvcData.setYear(fvcDatas.get(i).getYear());// 年

                fvcData.setMonth(fvcDatas.get(i).getMonth());// 月

                fvcData.setDay(fvcDatas.get(i).getDay());// 日

                fvcData.setHour(fvcDatas.get(i).getHour());// 小时

                fvcData.setMinute(fvcDatas.get(i).getMinute());// 分

                fvcData.setSecond(fvcDatas.get(i).getSecond());// 秒

                fvcData.setGender(fvcDatas.get(i).getGender());// 性别

                fvcData.setAge(fvcDatas.get(i).getAge());// 年龄

                fvcData.setHeight(fvcDatas.get(i).getHeight());// 身高

                fvcData.setStandardType(fvcDatas.get(i).getStandardType());// 标准编号

                fvcData.setStandardTypeName(fvcDatas.get(i).getStandardTypeName());// 参考值标准(名称)

                fvcData.setDrug(fvcDatas.get(i).getDrug());// 用药状况

                fvcData.setFVC(fvcDatas.get(i).getFVC());// FVC计算值

                fvcData.setFEV05(fvcDatas.get(i).getFEV05());// FEV05计算值

                fvcData.setFEV1(fvcDatas.get(i).getFEV1());// FEV1计算值

                fvcData.setFEV1_FVC(fvcDatas.get(i).getFEV1_FVC());// FEV1/FVC计算值

                fvcData.setFEV3(fvcDatas.get(i).getFEV3());// FEV3计算值

                fvcData.setFEV6(fvcDatas.get(i).getFEV6());// FEV6计算值

                fvcData.setPEF(fvcDatas.get(i).getPEF());// PEF计算值

                fvcData.setFEF25(fvcDatas.get(i).getFEF25());// FEF25计算值

                fvcData.setFEF50(fvcDatas.get(i).getFEF50());// FEF50计算值

                fvcData.setFEF75(fvcDatas.get(i).getFEF75());// FEF75计算值

                fvcData.setFEF2575(fvcDatas.get(i).getFEF2575());// FEF25-75计算值

                fvcData.setPEFT(fvcDatas.get(i).getPEFT());// PEFT计算值

                fvcData.setEVOL(fvcDatas.get(i).getEVOL());// EVOL计算值

                fvcDatasSp10.add(fvcData);
            }
        }


        // Wave i is paired with FVC record i and the loop runs over the wave count, so fvcDatas
        // needs at least as many entries as waveDatas.
        if (fvcDatas != null && waveDatas != null && fvcDatas.size() > 0 && waveDatas.size() > 0) {
            int length = waveDatas.size();
            for (int i = 0; i < length; i++) {
                FVCData_BEXP bexp = fvcDatas.get(i);

                WaveData waveData = waveDatas.get(i);

                // Null waves and empty speed arrays are skipped; waveDatas is attached to the
                // result only when at least one wave passes this check.
                if (waveData != null && waveData.getSpeeds() != null && waveData.getSpeeds().length > 0) {
                    float[] speeds = waveData.getSpeeds();

                    // The peak comes from a sorted copy so the curve keeps its time order;
                    // correctCurve is the wave's own array, so the scaling below changes it in
                    // place.
                    float[] sortedSpeeds = Arrays.copyOf(speeds, speeds.length);
                    float[] correctCurve = speeds;

                    Arrays.sort(sortedSpeeds);
                    float maxSpeed = sortedSpeeds[sortedSpeeds.length - 1];
                    // Float.parseFloat throws NumberFormatException if the normalized PEF text is
                    // not a number.
                    float pef = Float.parseFloat(normalizeDecimal(bexp.getPEF()));
                    float gap = Math.abs(pef - maxSpeed);
                    float smaller = Math.min(pef, maxSpeed);
                    // The gap is relative to the smaller value: PEF 6.0 against peak 5.0 gives 1.0
                    // / 5.0 = 0.2 and the curve is scaled, while PEF 5.02 against 5.0 gives 0.004
                    // and it is left as is.
                    double relativeGap = gap / smaller;

                    // 波形峰值与PEF相差1%以上时按比例校正流速曲线
                    if (relativeGap >= 0.01f && maxSpeed > 0) {
                        // Multiplying each sample by PEF / peak makes the new peak equal PEF, a
                        // factor of 1.2 in the 6.0 / 5.0 case; the maxSpeed > 0 guard keeps the
                        // ratio finite and positive.
                        float ratio = pef / maxSpeed;
                        for (int j = 0, n = correctCurve.length; j < n; j++) {
                            correctCurve[j] = correctCurve[j] * ratio;
                        }

                        waveDatas.get(i).setSpeeds(correctCurve);
                    }

                    resultData.setWaveDatas(waveDatas);
                }
            }
        }

        // With a null fvcDatas the copy loop is skipped and fvcDatasSp10 keeps its earlier value,
        // which is what is attached here.
        resultData.setFVCDatas_SP10(fvcDatasSp10);

        resultData.setVersion(version);

        resultData.setAgreementVersion(agreementVersion);

        // The field is read once so the null check and the call use the same listener; without
        // one, the result is built and dropped.
        OnOperateListener onOperateListener = this.operateListener;
        if (onOperateListener != null) {
            onOperateListener.onSuccess(SdkConstants.OPERATE_GET_DATA, resultData);
        }
    }
}
