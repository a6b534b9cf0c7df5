/*
 * Drives an SP80B exchange from incoming bytes: onDataReceived appends them to the shared
 * dataQueue and lazily starts a ReceiveThread, which reads a header byte, reads that reply's fixed
 * remaining length into a reusable frame, and answers with the next request. In a GET_DATA read,
 * 0xF3 leads to a version query, 0xF2 leads to the predicted values (0xE4) or straight to the
 * status query, 0xE0 gives the record count, and then one 0xE1 arrives per record, followed by a
 * closing request whose 0xE1 answer triggers reportResult. Results build up in inherited fields
 * (version, predictedValuesB, totalNumber, fvcDatasB) that reportResult packs for the listener.
 * Terminal replies call cancelProcessThread and cancelTimer, which clear the queue and stop the
 * thread, so the next incoming bytes start a fresh one.
 */
package com.valberia.sp.code.protocol;

import com.valberia.sp.code.base.ValberiaDevice;
import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.FVCData_B;
import com.valberia.sp.code.bean.PredictedValues_B;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.connect.ValberiaSdk;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Reads SP80B frames from a shared byte queue on a background thread. Each reply it recognises
 * sends the next request, records currentCommand and restarts the timer.
 */
public class Sp80bDevice extends ValberiaDevice {
    private String deviceName = "ValberiaSP80B";
    /**
     * Null until the first onDataReceived, and reset to null by cancelProcessThread so the
     * following bytes spawn a new thread.
     */
    public ReceiveThread receiveThread = null;

    /**
     * 解析FVC测量数据
     */
    private FVCData_B parseFvcData(byte[] b) {
        // Decodes one 0xE1 record frame: byte 0 is the header and byte 1 is the byte checked for
        // the closing answer, so fields run from index 2 through index 24, each number taking
        // either one 7-bit byte or a pair of 7-bit bytes with the low part first.
        FVCData_B data = new FVCData_B();
        int index = 2;
        // Only the low 7 bits of each byte carry data; type values 0 to 4 map to a type and name,
        // and any other value leaves both unset.
        int value = b[index] & 0x7F;
        switch(value){
            case 0:
                data.setMeatureType(0);
                data.setMeasureTypeName("ALL");
                break;
            case 1:
                data.setMeatureType(1);
                data.setMeasureTypeName("FVC");
                break;
            case 2:
                data.setMeatureType(2);
                data.setMeasureTypeName("VC");
                break;
            case 3:
                data.setMeatureType(3);
                data.setMeasureTypeName("MVV");

                break;
            case 4:
                data.setMeatureType(4);
                data.setMeasureTypeName("MV");
                break;
        }
        index++;

        // Two 7-bit bytes combine low first: 0x05, 0x01 gives 5 + 1*128 = 133, and since the
        // result never exceeds 16383 the 0xFFFF mask changes nothing.
        value = (b[index] & 0x7F) | ((b[index+1] & 0x7F)<<7);
        data.setNumber(value & 0xFFFF);
        index = index+2;

        // The year byte is an offset added to 2000.
        value = 2000 + (b[index] & 0x7F);
        data.setYear(value);
        index++;

        value = b[index] & 0x7F;
        data.setMonth(value);
        index++;

        value = b[index] & 0x7F;
        data.setDay(value);
        index++;

        value = b[index] & 0x7F;
        data.setHour(value);
        index++;

        value = b[index] & 0x7F;
        data.setMinute(value);
        index++;

        value = b[index] & 0x7F;
        data.setSecond(value);
        index++;

        value = b[index] & 0x7F;
        // Values other than 0 and 1 leave gender unset.
        if(value==0){
            data.setGender(0);
        }else if(value==1){
            data.setGender(1);
        }
        index++;

        value = b[index] & 0x7F;
        data.setAge(value);
        index++;

        value = (b[index] & 0x7F) | ((b[index+1] & 0x7F)<<7);
        data.setHeight(value & 0xFFFF);
        index = index+2;

        value = b[index] & 0x7F;
        // Only 1 to 3 are mapped; other values leave the standard type and name unset.
        switch(value){
            case 1:
                data.setStandardType(1);
                data.setStandardTypeName("ERS");
                break;
            case 2:
                data.setStandardType(2);
                data.setStandardTypeName("KNUDSON");
                break;
            case 3:
                data.setStandardType(3);
                data.setStandardTypeName("USA");
                break;
        }
        index++;

        value = b[index] & 0x7F;
        // Any nonzero byte is stored as 1.
        if(value==0){
            data.setDrug(0);
        }else{
            data.setDrug(1);
        }
        index++;

        // Volumes and flows are sent in hundredths: 0x2C, 0x03 gives 44 + 384 = 428, formatted as
        // 4.28.
        int ifvc = (b[index] & 0x7F) | ((b[index+1] & 0x7F)<<7);
        ifvc = ifvc & 0xFFFF;
        float fvc = (float)(ifvc * 1.0) / (float)100;
        // A DecimalFormat built from a pattern uses the default locale's symbols, so the separator
        // in the stored strings may be a comma.
        DecimalFormat df = new DecimalFormat("0.00");
        data.setFVC(df.format(fvc));
        index = index+2;

        int iFEV1 = (b[index] & 0x7F) | ((b[index+1] & 0x7F)<<7);
        iFEV1 = iFEV1 & 0xFFFF;
        float fev1 = (float)(iFEV1 * 1.0) / (float)100;
        data.setFEV1(df.format(fev1));
        index = index+2;

        int iPEF = (b[index] & 0x7F) | ((b[index+1] & 0x7F)<<7);
        iPEF = iPEF & 0xFFFF;
        float pef = (float)(iPEF * 1.0) / (float)100;
        data.setPEF(df.format(pef));
        index = index+2;

        value = (b[index] & 0x7F) | ((b[index+1] & 0x7F)<<7);
        value = value & 0xFFFF;
        // The ratio is sent in tenths: 0x35, 0x05 gives 53 + 640 = 693, shown as 69.3.
        float tmpFEV1_FVC = (float)(value * (float)1.0) / (float)10;
        DecimalFormat df1 = new DecimalFormat("0.0");
        data.setFEV1_FVC(df1.format(tmpFEV1_FVC));
        return data;
    }


    /**
     * 解析预计数据
     */
    private void parsePredictedValues(byte[] b) {
        // Replaces any earlier predicted values, reading the 0xE4 frame's indices 2 to 9 as four
        // 7-bit pairs scaled as in parseFvcData: three in hundredths and the ratio in tenths.
        predictedValuesB = new PredictedValues_B();

        int value = (b[2] & 0x7F) | ((b[3]&0x7F)<<7);
        value = value & 0xFFFF;
        float fvc = (float)(value * 1.0) / (float)100;
        DecimalFormat df = new DecimalFormat("0.00");
        String s = df.format(fvc);
        predictedValuesB.setFVC(s);

        value = (b[4] & 0x7F) | ((b[5]&0x7F)<<7);
        value = value & 0xFFFF;
        float fev1 = (float)(value * 1.0) / (float)100;
        s = df.format(fev1);
        predictedValuesB.setFEV1(s);

        value = (b[6] & 0x7F) | ((b[7]&0x7F)<<7);
        value = value & 0xFFFF;
        float pef = (float)(value * 1.0) / (float)100;
        s = df.format(pef);
        predictedValuesB.setPEF(s);

        value = (b[8] & 0x7F) | ((b[9]&0x7F)<<7);
        value = value & 0xFFFF;
        float fev1Fvc = (float)(value * (float)1.0) / (float)10;
        DecimalFormat df1 = new DecimalFormat("0.0");
        s = df1.format(fev1Fvc);
        predictedValuesB.setFEV1_FVC(s);
    }


    /**
     * Packs the accumulated fields into one ResultData for the GET_DATA listener; Sp70bDevice
     * overrides this to tag SP70B and leave out the agreement version.
     */
    protected void reportResult() {
        ResultData data = new ResultData();
        data.setDeviceType(DeviceType.SP80B);
        data.setTotalNumber(totalNumber);
        data.setPredictedValues_B(predictedValuesB);
        data.setFVCDatas_B(fvcDatasB);
        data.setVersion(version);
        data.setAgreementVersion(agreementVersion);

        if (operateListener != null) {
            operateListener.onSuccess(SdkConstants.OPERATE_GET_DATA, data);
        }
    }

    @Override
    public void cancelProcessThread() {
        // Clearing the queue drops unread bytes of the finished exchange; when called from the
        // receive thread itself, stopThread only flips running, and run returns at its next check.
        if (dataQueue != null) {
            dataQueue.clear();
        }
        if (receiveThread != null) {
            receiveThread.stopThread();
            receiveThread = null;
        }
    }

    @Override
    public void cancelTimer() {
        // Nulling the field makes repeated calls harmless.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Returns false only for 0.0.0, 0.1.0, 1.0.0 and 1.1.0; for example 1.1.0 gives false (status
     * query) and 1.1.1 gives true (predicted values).
     */
    protected boolean isOutOfRange(int major, int minor, int patch) {
        if (major > 1) {
            return true;
        }
        if (minor > 1) {
            return true;
        }
        return patch > 0;
    }



    //接收数据
    @Override
    public void onDataReceived(byte[] buffer) {
        // With a null dataQueue the bytes are dropped, though a thread is still started below.
        if (dataQueue != null) {
            for (int j = 0; j < buffer.length; j++) {
                dataQueue.offer(buffer[j]);
            }
        }

        // One thread serves all later calls until cancelProcessThread clears the field.
        if (receiveThread == null) {
            receiveThread = new ReceiveThread(dataQueue);
            receiveThread.start();
        }
    }

    /**
     * running stays true from construction until stopThread() sets it false.
     */
    public class ReceiveThread extends Thread {
        private ConcurrentLinkedQueue<Byte> queue;
        /**
         * Reused for every reply; the longest read fills indices 0 to 25.
         */
        private byte[] frame = new byte[128];
        /**
         * Volatile so that a stopThread call from another thread is seen by the loops in run and
         * readBytes.
         */
        private volatile boolean running;

        public ReceiveThread(ConcurrentLinkedQueue<Byte> queue) {
            this.queue = queue;
            running = true;
        }

        public void stopThread() {
            running = false;
        }

        /**
         * Busy-waits, retrying the same slot until a byte arrives. It returns early only when
         * stopped, so callers must check running before using the bytes.
         */
        public void readBytes(byte[] bytes, int offset, int length) {
            // Fills bytes[offset] through bytes[offset+length-1]; the i-- cancels the loop's i++,
            // so an empty queue retries the same slot.
            for (int i = offset; i < length + offset && running; i++) {
                if (queue != null && !queue.isEmpty()) {
                    bytes[i] = queue.poll();
                } else {
                    i--;
                }
            }
        }

        @Override
        public void run() {
            // While the queue is empty this loop spins without sleeping.
            while (running) {
                if (queue != null && !queue.isEmpty()) {
                    // If a stop cuts this read short, frame[0] keeps the previous header, and the
                    // running check inside each case then returns before acting on it.
                    readBytes(frame, 0, 1);
                    // Header bytes not listed below are dropped, and the next byte is tried as a
                    // header.
                    switch (frame[0]) {
                        case (byte) 0xF0:
                            // The extra byte of 0xF0 is not inspected; the reply is answered with
                            // a set-time command.
                            readBytes(frame, 1, 1);
                            if (!running) return;
                            sendData(CommandBuilder.buildSetTime());
                            currentCommand = SdkConstants.ERRORCODE_SETTIME_TIMEOUT;
                            startTimer();
                            break;
                        case (byte) 0xF2://软件版本号(xx.xx.xx）
                            readBytes(frame, 1, 7);
                            if (!running) return;
                            // The version string is built as frame[6].frame[5].frame[4]. The same
                            // three values go to isOutOfRange in that order.
                            int patchVersion = frame[4] & 0x7F;
                            int minorVersion = frame[5] & 0x7F;
                            int majorVersion = frame[6] & 0x7F;
                            version = majorVersion + "." + minorVersion + "." + patchVersion;
                            // A true result asks for the predicted values (step 4). Otherwise the
                            // status is queried (step 5).
                            if (isOutOfRange(majorVersion, minorVersion, patchVersion)) {
                                sendData(CommandBuilder.buildRequestPredictedValues());
                                currentCommand = SdkConstants.ERRORCODE_PREDICT_TIMEOUT;
                                startTimer();
                            } else {
                                sendData(CommandBuilder.buildQueryStatus());
                                currentCommand = SdkConstants.ERRORCODE_STORAGE_INFO_TIMEOUT;
                                startTimer();
                            }
                            break;
                        case (byte) 0xE0://数据信息：总数据组数
                            readBytes(frame, 1, 3);
                            if (!running) return;
                            // The count comes from frame[1] and frame[2] as a 7-bit pair, so 0x03,
                            // 0x00 gives 3.
                            totalNumber = ((frame[1] & 0x7F) | ((frame[2] & 0x7F) << 7)) & 0xFFFF;
                            // A data-info operation ends here, reporting the count alone.
                            if (operateType == SdkConstants.OPERATE_GET_DATA_INFO) {
                                cancelProcessThread();
                                cancelTimer();
                                if (operateListener != null) {
                                    operateListener.onDataInformation(totalNumber);
                                }
                            } else if (operateType == SdkConstants.OPERATE_GET_DATA) {
                                // With no stored records the list is cleared and nulled, and the
                                // exchange ends at once with a report.
                                if (totalNumber == 0) {
                                    if (fvcDatasB != null) {
                                        fvcDatasB.clear();
                                        fvcDatasB = null;
                                    }
                                    initData();
                                    cancelProcessThread();
                                    cancelTimer();
                                    reportResult();
                                } else {
                                    // A fresh list collects this read's records; the 0xE1 branch
                                    // adds to it and needs it to be non-null.
                                    fvcDatasB = new ArrayList<FVCData_B>();
                                    // The first request is range (0, 1); later ones use (1, 1)
                                    // from the 0xE1 branch.
                                    sendData(CommandBuilder.buildRequestCaseRange(0, 1));
                                    currentCommand = SdkConstants.ERRORCODE_STORAGE_DATA_TIMEOUT;
                                    startTimer();
                                    break;
                                }
                            }
                            break;
                        case (byte) 0xFB:
                            readBytes(frame, 1, 2);
                            if (!running) return;
                            cancelProcessThread();
                            cancelTimer();
                            if (operateListener != null) {
                                // A zero status byte means success; anything else reports
                                // ERRORCODE_FAIL.
                                if (frame[1] == 0x00) {
                                    operateListener.onSuccess(SdkConstants.OPERATE_SET_PARAMS, null);
                                } else {
                                    operateListener.onFail(SdkConstants.OPERATE_SET_PARAMS, SdkConstants.ERRORCODE_FAIL);
                                }
                            }
                            break;
                        case (byte) 0xE4://分包发送预计数据
                            // Reads 10 more bytes, giving indices 0 to 10, of which
                            // parsePredictedValues uses 2 to 9.
                            readBytes(frame, 1, 10);
                            if (!running) return;
                            parsePredictedValues(frame);//解析预计数据
                            // After the predicted values the chain rejoins the status query used
                            // for in-range versions.
                            sendData(CommandBuilder.buildQueryStatus());
                            currentCommand = SdkConstants.ERRORCODE_STORAGE_INFO_TIMEOUT;
                            startTimer();
                            break;
                        case (byte) 0xE3:
                            readBytes(frame, 1, 2);
                            if (!running) return;
                            cancelProcessThread();
                            cancelTimer();
                            if (operateListener != null) {
                                if (frame[1] == 0x00) {
                                    operateListener.onSuccess(SdkConstants.OPERATE_DELETE_DATA, null);
                                } else {
                                    operateListener.onFail(SdkConstants.OPERATE_DELETE_DATA, SdkConstants.ERRORCODE_FAIL);
                                }
                            }
                            break;
                        case (byte) 0xE1://测量数据
                            // 26 bytes in all, of which parseFvcData reads up to index 24.
                            readBytes(frame, 1, 25);
                            if (!running) return;
                            // 0x7F and 0x7E in frame[1] answer the closing request sent after the
                            // last record. They end the exchange and report it, no longer busy.
                            if (frame[1] == 0x7F || frame[1] == 0x7E) {
                                cancelProcessThread();
                                cancelTimer();
                                isReadingData = false;
                                reportResult();
                                initData();
                                break;
                            }
                            FVCData_B detail = parseFvcData(frame);
                            fvcDatasB.add(detail);
                            // frame[3] and frame[4] form the record number that parseFvcData
                            // stores via setNumber; with totalNumber 3, any other number asks for
                            // the next record, and 3 sends the closing request.
                            if ((((frame[3] & 0x7F) | ((frame[4] & 0x7F) << 7)) & 0xFFFF) != totalNumber) {//判断是否需要下一条
                                sendData(CommandBuilder.buildRequestCaseRange(1, 1));
                                currentCommand = 7;
                                startTimer();
                            } else {
                                // The last record has arrived. The closing request sends 0x7F when
                                // ValberiaSdk.isDelete is set and 0x7E otherwise, and the result is
                                // reported on the device's answer.
                                if (ValberiaSdk.isDelete) {
                                    sendData(CommandBuilder.buildRequestCaseRange(0x7F, 1));
                                } else {
                                    sendData(CommandBuilder.buildRequestCaseRange(0x7E, 1));
                                }
                                // No timer is started for the closing request.
                                delay(500);
                            }
                            break;
                        case (byte) 0xF3:
                            readBytes(frame, 1, 2);
                            if (!running) return;
                            // 0xF3 branches on operateType: SET_PARAMS sends the short user
                            // params, GET_DATA asks for the version, and other types send nothing.
                            if (operateType == SdkConstants.OPERATE_SET_PARAMS) {
                                sendData(CommandBuilder.buildSetShortUserParams(userParams));
                                currentCommand = 2;
                                startTimer();
                            } else if (operateType == SdkConstants.OPERATE_GET_DATA) {
                                sendData(CommandBuilder.buildQueryVersion());
                                currentCommand = SdkConstants.ERRORCODE_VERSION_TIMEOUT;
                                startTimer();
                            }
                            break;
                    }
                }
            }
        }
    }

}
