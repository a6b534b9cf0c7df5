/*
 * Extends Sp70BexpDevice with a three-part version comparison and a result delivery that, before
 * calling the listener, rescales each waveform's speeds so their peak matches the record's PEF.
 * deliverResult reads the inherited fvcDatas, waveDatas, predicted values and version fields,
 * pairing records and waveforms by index.
 */
package com.valberia.sp.code.protocol;

import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.FVCData_BEXP;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.bean.WaveData;

import java.util.Arrays;

public class Sp80bExpDevice extends Sp70BexpDevice {

    /**
     * 此方法用于版本比较
     */
    @Override
    protected boolean isNewVersion(int thisMain, int thisCenter, int thisSon,
                                   int otherMain, int otherCenter, int otherSon) {
        // True only when this version is strictly newer, compared part by part: 2.0.0 against
        // 1.9.9 gives true, and 1.2.3 against 1.2.3 gives false.
        if (thisMain > otherMain) {
            return true;
        } else if (thisMain == otherMain && thisCenter > otherCenter) {
            return true;
        } else if (thisMain == otherMain && thisCenter == otherCenter && thisSon > otherSon) {
            return true;
        }
        return false;
    }



    @Override
    protected void deliverResult() {
        ResultData resultData = new ResultData();
        resultData.setDeviceType(DeviceType.SP80BEXP);
        resultData.setTotalNumber(totalNumber);
        resultData.setFVCDatas_BEXP(fvcDatas);
        // newDevice selects whether the list or the single predicted-values object is attached.
        if (newDevice) {
            resultData.setPredictedValues_BEXPArrayList(predictedValuesList);
        } else {
            resultData.setPredictedValues_BEXP(predictedValues);
        }
        resultData.setVersion(version);
        resultData.setAgreementVersion(agreementVersion);
        if (fvcDatas != null && waveDatas != null && fvcDatas.size() > 0 && waveDatas.size() > 0) {
            // The loop runs over waveDatas but also indexes fvcDatas, so fvcDatas must
            // hold at least as many entries.
            int count = waveDatas.size();
            for (int index = 0; index < count; index++) {
                FVCData_BEXP fvcData = fvcDatas.get(index);
                WaveData waveData = waveDatas.get(index);
                if (waveData == null || waveData.getSpeeds() == null || waveData.getSpeeds().length == 0) {
                    continue;
                }
                // The sorted copy gives the peak without reordering speeds, which is then scaled
                // in place.
                float[] speeds = waveData.getSpeeds();
                float[] sortedSpeeds = Arrays.copyOf(speeds, speeds.length);
                Arrays.sort(sortedSpeeds);
                float maxSpeed = sortedSpeeds[sortedSpeeds.length - 1];

                float pef = Float.parseFloat(normalizeDecimal(fvcData.getPEF()));
                // Rescales when PEF and peak differ by at least 1% of the smaller one: PEF 5.00
                // and peak 4.00 give 1.00 / 4.00 = 0.25, so every speed is multiplied by 1.25 and
                // the peak becomes 5.00.
                if (Math.abs(pef - maxSpeed) / Math.min(pef, maxSpeed) >= 0.01F && maxSpeed > 0) {
                    float ratio = pef / maxSpeed;
                    for (int i = 0, length = speeds.length; i < length; i++) {
                        speeds[i] *= ratio;
                    }
                    waveDatas.get(index).setSpeeds(speeds);
                }
                // Set inside the loop, so if every waveform is skipped the wave data is never
                // attached.
                resultData.setWaveDatas(waveDatas);
            }
        }
        if (operateListener != null) {
            operateListener.onSuccess(SdkConstants.OPERATE_GET_DATA, resultData);
        }
    }


}
