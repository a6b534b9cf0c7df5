/*
 * Runs a spirometer link over a byte stream. Bytes given to onDataReceived are queued, and one
 * ReceiveThread reads them, frames each packet by its first byte and answers with the next
 * command, so the device's replies step the code through time setting, version and agreement
 * queries, and then either a user-parameter upload or a record download. The agreement reply fixes
 * which SpirometerProtocol is used, NewProtocol or LegacyProtocol; the two differ in record
 * layout, in predicted-value layout and in which reply moves on to the next case. Records, wave
 * curves and predicted values collect in the inherited fields until the download ends, when
 * deliverResult packs them into a ResultData for operateListener. Most numeric fields arrive as
 * two bytes of seven bits each, low byte first.
 */
package com.valberia.sp.code.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.valberia.sp.code.base.ValberiaDevice;
import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.FVCData_BEXP;
import com.valberia.sp.code.bean.PredictedValues_BEXP;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.bean.UserParams;
import com.valberia.sp.code.bean.WaveData;
import com.valberia.sp.code.connect.ValberiaSdk;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Builds on ValberiaDevice, whose fields (dataQueue, fvcDatas, waveDatas, predictedValues,
 * totalNumber, operateType and others) carry the download state that the receive thread and the
 * calls below read and write.
 */
public class Sp70BexpDevice extends ValberiaDevice {

    /**
     * Tag for the Log.e traces of the version and agreement replies.
     */
    private String logTag = "ContecSP70BEXP";

    /**
     * Set from the agreement reply (0xF1) through isNewVersion. It picks the 0xE1 record length
     * (48 bytes against 44) and decides whether a finished wave asks for the case's predicted
     * values or moves straight to the next case.
     */
    protected boolean newDevice = false;
    /**
     * Built on the first 0xF1 reply and not reset anywhere in this class, so later agreement
     * replies reuse the same instance.
     */
    private SpirometerProtocol protocol;

    @Override
    public void onDataReceived(byte[] originData) {
        // Chunks can be any size and need not line up with packet boundaries, so bytes are only
        // queued here and all framing is left to the receive thread; with a null dataQueue the
        // chunk is dropped.
        if (dataQueue != null) {
            for (int i = 0; i < originData.length; i++) {
                dataQueue.offer(originData[i]);
            }
        }

        // The reader is created lazily on the first chunk after construction or after
        // cancelProcessThread cleared the reference, so a stopped reader is replaced by a fresh
        // one when data next arrives.
        if (receiveThread == null) {
            receiveThread = new ReceiveThread(dataQueue);
            receiveThread.start();
        }
    }

    /**
     * Null means no reader has been started since construction or since the last
     * cancelProcessThread.
     */
    public ReceiveThread receiveThread = null;

    /**
     * Used when newDevice is true: records use the longer 0xE1 layout with weight, region and
     * smoking, predicted values arrive per case in one of three layouts chosen by type, and the
     * step to the next case is taken in handlePredictedValues.
     */
    private class NewProtocol implements SpirometerProtocol {

        /**
         * Layout for predicted types 1 to 3: nine values in byte pairs from bytes 5 and 6 up to 23
         * and 24, each low byte first with seven bits used per byte. Example for FVC: byte 5 =
         * 0x2C and byte 6 = 0x03 give 44 | (3 << 7) = 428, shown as "4.28".
         */
        private void parseStandardPredicted(byte[] originData) {
            // A new object per packet, so an object already appended to predictedValuesList for an
            // earlier case is not overwritten.
            predictedValues = new PredictedValues_BEXP();
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // US symbols keep the decimal separator a dot under any default locale, so the strings
            // parse the same on every device.
            decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            //FVC
            int FVC_High = (originData[6] & 0x7F) << 7;
            int FVC_Low = originData[5] & 0x7F;
            int FVCOrigin = FVC_Low | FVC_High;
            // The & 0xFFFF leaves the value unchanged: two seven-bit bytes reach at most (0x7F <<
            // 7) | 0x7F = 16383.
            float FVCInt = (float) (FVCOrigin & 0xFFFF);
            // Multiplying by 1.0 keeps the value as is; the only scaling is the division by 100
            // below, so the largest pair, 16383, shows as "163.83".
            float FVC = (float) (FVCInt * 1.0);
            String FVCString = decimalFormat.format(FVC / 100);
            predictedValues.setFVC(FVCString);
            //FEV1
            int FEV1_High = (originData[8] & 0x7F) << 7;
            int FEV1_Low = originData[7] & 0x7F;
            int FEV1Origin = FEV1_Low | FEV1_High;
            float FEV1Int = (float) (FEV1Origin & 0xFFFF);
            float FEV1 = (float) (FEV1Int * 1.0);
            String FEV1String = decimalFormat.format(FEV1 / 100);
            predictedValues.setFEV1(FEV1String);
            //PEF
            int PEF_High = (originData[10] & 0x7F) << 7;
            int PEF_Low = originData[9] & 0x7F;
            int PEFOrigin = PEF_Low | PEF_High;
            float PEFInt = (float) (PEFOrigin & 0xFFFF);
            float PEF = (float) (PEFInt * 1.0);
            String PEFString = decimalFormat.format(PEF / 100);
            predictedValues.setPEF(PEFString);
            //FEV1_FVC
            int FEV1_FVC_High = (originData[12] & 0x7F) << 7;
            int FEV1_FVC_Low = originData[11] & 0x7F;
            int FEV1_FVCOrigin = FEV1_FVC_Low | FEV1_FVC_High;
            float FEV1_FVCInt = (float) (FEV1_FVCOrigin & 0xFFFF);
            float FEV1_FVC = (float) (FEV1_FVCInt * 1.0);
            // FEV1/FVC is in tenths rather than hundredths: byte 11 = 0x2F and byte 12 = 0x06 give
            // 47 + 768 = 815, shown as "81.5".
            DecimalFormat decimalFormat2 = new DecimalFormat("0.0");
            decimalFormat2.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            String FEV1_FVCString = decimalFormat2.format(FEV1_FVC / 10);
            predictedValues.setFEV1_FVC(FEV1_FVCString);
            //FEF25
            int FEF25_High = (originData[14] & 0x7F) << 7;
            int FEF25_Low = originData[13] & 0x7F;
            int FEF25Origin = FEF25_Low | FEF25_High;
            float FEF25Int = (float) (FEF25Origin & 0xFFFF);
            float FEF25 = (float) (FEF25Int * 1.0);
            String FEF25String = decimalFormat.format(FEF25 / 100);
            predictedValues.setFEF25(FEF25String);
            //FEF50
            int FEF50_High = (originData[16] & 0x7F) << 7;
            int FEF50_Low = originData[15] & 0x7F;
            int FEF50Origin = FEF50_Low | FEF50_High;
            float FEF50Int = (float) (FEF50Origin & 0xFFFF);
            float FEF50 = (float) (FEF50Int * 1.0);
            String FEF50String = decimalFormat.format(FEF50 / 100);
            predictedValues.setFEF50(FEF50String);
            //FEF75
            int FEF75_High = (originData[18] & 0x7F) << 7;
            int FEF75_Low = originData[17] & 0x7F;
            int FEF75Origin = FEF75_Low | FEF75_High;
            float FEF75Int = (float) (FEF75Origin & 0xFFFF);
            float FEF75 = (float) (FEF75Int * 1.0);
            String FEF75String = decimalFormat.format(FEF75 / 100);
            predictedValues.setFEF75(FEF75String);
            //FEF2575
            int FEF2575_High = (originData[20] & 0x7F) << 7;
            int FEF2575_Low = originData[19] & 0x7F;
            int FEF2575Origin = FEF2575_Low | FEF2575_High;
            float FEF2575Int = (float) (FEF2575Origin & 0xFFFF);
            float FEF2575 = (float) (FEF2575Int * 1.0);
            String FEF2575String = decimalFormat.format(FEF2575 / 100);
            predictedValues.setFEF2575(FEF2575String);
            //FEV3
            int FEV3_High = (originData[22] & 0x7F) << 7;
            int FEV3_Low = originData[21] & 0x7F;
            int FEV3Origin = FEV3_Low | FEV3_High;
            float FEV3Int = (float) (FEV3Origin & 0xFFFF);
            float FEV3 = (float) (FEV3Int * 1.0);
            String FEV3String = decimalFormat.format(FEV3 / 100);
            predictedValues.setFEV3(FEV3String);
            //FEV6
            int FEV6_High = (originData[24] & 0x7F) << 7;
            int FEV6_Low = originData[23] & 0x7F;
            int FEV6Origin = FEV6_Low | FEV6_High;
            float FEV6Int = (float) (FEV6Origin & 0xFFFF);
            float FEV6 = (float) (FEV6Int * 1.0);
            String FEV6String = decimalFormat.format(FEV6 / 100);
            predictedValues.setFEV6(FEV6String);
        }

        /**
         * Layout for predicted type 4: six measures, each as a value, an LLN and a Z score, in
         * eighteen byte pairs from bytes 5 and 6 to 39 and 40. For this type the 0xE4 handler
         * reads 40 bytes after the type byte, ending at index 41.
         */
        private void parseZScorePredicted(byte[] originData) {
            predictedValues = new PredictedValues_BEXP();
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            //FVC
            int FVC_High = (originData[6] & 0x7F) << 7;
            int FVC_Low = originData[5] & 0x7F;
            int FVCOrigin = FVC_Low | FVC_High;
            float FVCInt = (float) (FVCOrigin & 0xFFFF);
            float FVC = (float) (FVCInt * 1.0);
            String FVCString = decimalFormat.format(FVC / 100);
            predictedValues.setFVC(FVCString);
            //FVC LLN
            int FVCLLN_High = (originData[8] & 0x7F) << 7;
            int FVCLLN_Low = originData[7] & 0x7F;
            int FVCLLNOrigin = FVCLLN_Low | FVCLLN_High;
            float FVCLLNInt = (float) (FVCLLNOrigin & 0xFFFF);
            float FVCLLN = (float) (FVCLLNInt * 1.0);
            String FVCLLNString = decimalFormat.format(FVCLLN / 100);
            predictedValues.setFVCLLN(FVCLLNString);
            //FVC Z Score
            int FVCZScore_High = (originData[10] & 0x3F) << 7;
            int FVCZScore_Low = originData[9] & 0x7F;
            int FVCZScoreOrigin = FVCZScore_Low | FVCZScore_High;
            float FVCZScoreInt = (float) (FVCZScoreOrigin & 0xFFFF);
            if ((originData[10] & 0x40) != 0) {
                FVCZScoreInt = 0 - FVCZScoreInt;
            }
            float FVCZScore = (float) (FVCZScoreInt * 1.0);
            String FVCZScoreString = decimalFormat.format(FVCZScore / 100);
            predictedValues.setFVC_Z_Score(FVCZScoreString);
            //FEV1
            int FEV1_High = (originData[12] & 0x7F) << 7;
            int FEV1_Low = originData[11] & 0x7F;
            int FEV1Origin = FEV1_Low | FEV1_High;
            float FEV1Int = (float) (FEV1Origin & 0xFFFF);
            float FEV1 = (float) (FEV1Int * 1.0);
            String FEV1String = decimalFormat.format(FEV1 / 100);
            predictedValues.setFEV1(FEV1String);
            //FEV1 LLN
            int FEV1LLN_High = (originData[14] & 0x7F) << 7;
            int FEV1LLN_Low = originData[13] & 0x7F;
            int FEV1LLNOrigin = FEV1LLN_Low | FEV1LLN_High;
            float FEV1LLNInt = (float) (FEV1LLNOrigin & 0xFFFF);
            float FEV1LLN = (float) (FEV1LLNInt * 1.0);
            String FEV1LLNString = decimalFormat.format(FEV1LLN / 100);
            predictedValues.setFEV1LLN(FEV1LLNString);
            //FEV1 Z Score
            int FEV1ZScore_High = (originData[16] & 0x3F) << 7;
            int FEV1ZScore_Low = originData[15] & 0x7F;
            int FEV1ZScoreOrigin = FEV1ZScore_Low | FEV1ZScore_High;
            float FEV1ZScoreInt = (float) (FEV1ZScoreOrigin & 0xFFFF);
            if ((originData[16] & 0x40) != 0) {
                FEV1ZScoreInt = 0 - FEV1ZScoreInt;
            }
            float FEV1ZScore = (float) (FEV1ZScoreInt * 1.0);
            String FEV1ZScoreString = decimalFormat.format(FEV1ZScore / 100);
            predictedValues.setFEV1_Z_Score(FEV1ZScoreString);
            //FEV1_FVC
            int FEV1_FVC_High = (originData[18] & 0x7F) << 7;
            int FEV1_FVC_Low = originData[17] & 0x7F;
            int FEV1_FVCOrigin = FEV1_FVC_Low | FEV1_FVC_High;
            float FEV1_FVCInt = (float) (FEV1_FVCOrigin & 0xFFFF);
            float FEV1_FVC = (float) (FEV1_FVCInt * 1.0);
            // In this layout FEV1/FVC uses the two-decimal format and divides by 100, unlike the
            // tenths of parseStandardPredicted and the legacy layout; a raw 8150 shows as "81.50".
            String FEV1_FVCString = decimalFormat.format(FEV1_FVC / 100);
            predictedValues.setFEV1_FVC(FEV1_FVCString);
            //FEV1_FVC LLN
            int FEV1_FVCLLN_High = (originData[20] & 0x7F) << 7;
            int FEV1_FVCLLN_Low = originData[19] & 0x7F;
            int FEV1_FVCLLNOrigin = FEV1_FVCLLN_Low | FEV1_FVCLLN_High;
            float FEV1_FVCLLNInt = (float) (FEV1_FVCLLNOrigin & 0xFFFF);
            float FEV1_FVCLLN = (float) (FEV1_FVCLLNInt * 1.0);
            String FEV1_FVCLLNString = decimalFormat.format(FEV1_FVCLLN / 100);
            predictedValues.setFEV1_FVCLLN(FEV1_FVCLLNString);
            //FEV1_FVC Z Score
            int FEV1_FVCZScore_High = (originData[22] & 0x3F) << 7;
            int FEV1_FVCZScore_Low = originData[21] & 0x7F;
            int FEV1_FVCZScoreOrigin = FEV1_FVCZScore_Low | FEV1_FVCZScore_High;
            float FEV1_FVCZScoreInt = (float) (FEV1_FVCZScoreOrigin & 0xFFFF);
            if ((originData[22] & 0x40) != 0) {
                FEV1_FVCZScoreInt = 0 - FEV1_FVCZScoreInt;
            }
            float FEV1_FVCZScore = (float) (FEV1_FVCZScoreInt * 1.0);
            String FEV1_FVCZScoreString = decimalFormat.format(FEV1_FVCZScore / 100);
            predictedValues.setFEV1_FVC_Z_Score(FEV1_FVCZScoreString);
            //PEF
            int PEF_High = (originData[24] & 0x7F) << 7;
            int PEF_Low = originData[23] & 0x7F;
            int PEFOrigin = PEF_Low | PEF_High;
            float PEFInt = (float) (PEFOrigin & 0xFFFF);
            float PEF = (float) (PEFInt * 1.0);
            String PEFString = decimalFormat.format(PEF / 100);
            predictedValues.setPEF(PEFString);
            //PEF LLN
            int PEFLLN_High = (originData[26] & 0x7F) << 7;
            int PEFLLN_Low = originData[25] & 0x7F;
            int PEFLLNOrigin = PEFLLN_Low | PEFLLN_High;
            float PEFLLNInt = (float) (PEFLLNOrigin & 0xFFFF);
            float PEFLLN = (float) (PEFLLNInt * 1.0);
            String PEFLLNString = decimalFormat.format(PEFLLN / 100);
            predictedValues.setPEFLLN(PEFLLNString);
            //PEF Z Score
            int PEFZScore_High = (originData[28] & 0x3F) << 7;
            int PEFZScore_Low = originData[27] & 0x7F;
            int PEFZScoreOrigin = PEFZScore_Low | PEFZScore_High;
            float PEFZScoreInt = (float) (PEFZScoreOrigin & 0xFFFF);
            if ((originData[28] & 0x40) != 0) {
                PEFZScoreInt = 0 - PEFZScoreInt;
            }
            float PEFZScore = (float) (PEFZScoreInt * 1.0);
            String PEFZScoreString = decimalFormat.format(PEFZScore / 100);
            predictedValues.setPEF_Z_Score(PEFZScoreString);
            //FEF75
            int FEF75_High = (originData[30] & 0x7F) << 7;
            int FEF75_Low = originData[29] & 0x7F;
            int FEF75Origin = FEF75_Low | FEF75_High;
            float FEF75Int = (float) (FEF75Origin & 0xFFFF);
            float FEF75 = (float) (FEF75Int * 1.0);
            String FEF75String = decimalFormat.format(FEF75 / 100);
            predictedValues.setFEF75(FEF75String);
            //FEF75 LLN
            int FEF75LLN_High = (originData[32] & 0x7F) << 7;
            int FEF75LLN_Low = originData[31] & 0x7F;
            int FEF75LLNOrigin = FEF75LLN_Low | FEF75LLN_High;
            float FEF75LLNInt = (float) (FEF75LLNOrigin & 0xFFFF);
            float FEF75LLN = (float) (FEF75LLNInt * 1.0);
            String FEF75LLNString = decimalFormat.format(FEF75LLN / 100);
            predictedValues.setFEF75LLN(FEF75LLNString);
            //FEF75 Z Score
            int FEF75ZScore_High = (originData[34] & 0x3F) << 7;
            int FEF75ZScore_Low = originData[33] & 0x7F;
            int FEF75ZScoreOrigin = FEF75ZScore_Low | FEF75ZScore_High;
            float FEF75ZScoreInt = (float) (FEF75ZScoreOrigin & 0xFFFF);
            if ((originData[34] & 0x40) != 0) {
                FEF75ZScoreInt = 0 - FEF75ZScoreInt;
            }
            float FEF75ZScore = (float) (FEF75ZScoreInt * 1.0);
            String FEF75ZScoreString = decimalFormat.format(FEF75ZScore / 100);
            predictedValues.setFEF75_Z_Score(FEF75ZScoreString);
            //FEF2575
            int FEF2575_High = (originData[36] & 0x7F) << 7;
            int FEF2575_Low = originData[35] & 0x7F;
            int FEF2575Origin = FEF2575_Low | FEF2575_High;
            float FEF2575Int = (float) (FEF2575Origin & 0xFFFF);
            float FEF2575 = (float) (FEF2575Int * 1.0);
            String FEF2575String = decimalFormat.format(FEF2575 / 100);
            predictedValues.setFEF2575(FEF2575String);
            //FEF2575 LLN
            int FEF2575LLN_High = (originData[38] & 0x7F) << 7;
            int FEF2575LLN_Low = originData[37] & 0x7F;
            int FEF2575LLNOrigin = FEF2575LLN_Low | FEF2575LLN_High;
            float FEF2575LLNInt = (float) (FEF2575LLNOrigin & 0xFFFF);
            float FEF2575LLN = (float) (FEF2575LLNInt * 1.0);
            String FEF2575LLNString = decimalFormat.format(FEF2575LLN / 100);
            predictedValues.setFEF2575LLN(FEF2575LLNString);
            //FEF2575 Z Score
            int FEF2575ZScore_High = (originData[40] & 0x3F) << 7;
            int FEF2575ZScore_Low = originData[39] & 0x7F;
            int FEF2575ZScoreOrigin = FEF2575ZScore_Low | FEF2575ZScore_High;
            // With the flag clear the score stays positive: byte 39 = 0x19 and byte 40 = 0x01 give
            // 25 + 128 = 153, shown as "1.53".
            float FEF2575ZScoreInt = (float) (FEF2575ZScoreOrigin & 0xFFFF);
            if ((originData[40] & 0x40) != 0) {
                FEF2575ZScoreInt = 0 - FEF2575ZScoreInt;
            }
            float FEF2575ZScore = (float) (FEF2575ZScoreInt * 1.0);
            String FEF2575ZScoreString = decimalFormat.format(FEF2575ZScore / 100);
            predictedValues.setFEF2575_Z_Score(FEF2575ZScoreString);
        }

        /**
         * Layout for predicted type 5: seven measures, each as a value and an LLN, in fourteen
         * byte pairs from bytes 5 and 6 to 31 and 32, with no Z scores and no sign bit. For this
         * type the 0xE4 handler reads 32 bytes after the type byte, ending at index 33.
         */
        private void parseLlnPredicted(byte[] originData) {
            predictedValues = new PredictedValues_BEXP();
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            //FVC
            int FVC_High = (originData[6] & 0x7F) << 7;
            int FVC_Low = originData[5] & 0x7F;
            int FVCOrigin = FVC_Low | FVC_High;
            float FVCInt = (float) (FVCOrigin & 0xFFFF);
            float FVC = (float) (FVCInt * 1.0);
            String FVCString = decimalFormat.format(FVC / 100);
            predictedValues.setFVC(FVCString);
            //FVC LLN
            int FVCLLN_High = (originData[8] & 0x7F) << 7;
            int FVCLLN_Low = originData[7] & 0x7F;
            int FVCLLNOrigin = FVCLLN_Low | FVCLLN_High;
            float FVCLLNInt = (float) (FVCLLNOrigin & 0xFFFF);
            float FVCLLN = (float) (FVCLLNInt * 1.0);
            String FVCLLNString = decimalFormat.format(FVCLLN / 100);
            predictedValues.setFVCLLN(FVCLLNString);
            //FEV1
            int FEV1_High = (originData[10] & 0x7F) << 7;
            int FEV1_Low = originData[9] & 0x7F;
            int FEV1Origin = FEV1_Low | FEV1_High;
            float FEV1Int = (float) (FEV1Origin & 0xFFFF);
            float FEV1 = (float) (FEV1Int * 1.0);
            String FEV1String = decimalFormat.format(FEV1 / 100);
            predictedValues.setFEV1(FEV1String);
            //FEV1 LLN
            int FEV1LLN_High = (originData[12] & 0x7F) << 7;
            int FEV1LLN_Low = originData[11] & 0x7F;
            int FEV1LLNOrigin = FEV1LLN_Low | FEV1LLN_High;
            float FEV1LLNInt = (float) (FEV1LLNOrigin & 0xFFFF);
            float FEV1LLN = (float) (FEV1LLNInt * 1.0);
            String FEV1LLNString = decimalFormat.format(FEV1LLN / 100);
            predictedValues.setFEV1LLN(FEV1LLNString);
            //FEV1_FVC
            int FEV1_FVC_High = (originData[14] & 0x7F) << 7;
            int FEV1_FVC_Low = originData[13] & 0x7F;
            int FEV1_FVCOrigin = FEV1_FVC_Low | FEV1_FVC_High;
            float FEV1_FVCInt = (float) (FEV1_FVCOrigin & 0xFFFF);
            float FEV1_FVC = (float) (FEV1_FVCInt * 1.0);
            // As in the Z-score layout, FEV1/FVC and its LLN are hundredths with two decimals
            // here.
            String FEV1_FVCString = decimalFormat.format(FEV1_FVC / 100);
            predictedValues.setFEV1_FVC(FEV1_FVCString);
            //FEV1_FVC LLN
            int FEV1_FVCLLN_High = (originData[16] & 0x7F) << 7;
            int FEV1_FVCLLN_Low = originData[15] & 0x7F;
            int FEV1_FVCLLNOrigin = FEV1_FVCLLN_Low | FEV1_FVCLLN_High;
            float FEV1_FVCLLNInt = (float) (FEV1_FVCLLNOrigin & 0xFFFF);
            float FEV1_FVCLLN = (float) (FEV1_FVCLLNInt * 1.0);
            String FEV1_FVCLLNString = decimalFormat.format(FEV1_FVCLLN / 100);
            predictedValues.setFEV1_FVCLLN(FEV1_FVCLLNString);
            //PEF
            int PEF_High = (originData[18] & 0x7F) << 7;
            int PEF_Low = originData[17] & 0x7F;
            int PEFOrigin = PEF_Low | PEF_High;
            float PEFInt = (float) (PEFOrigin & 0xFFFF);
            float PEF = (float) (PEFInt * 1.0);
            String PEFString = decimalFormat.format(PEF / 100);
            predictedValues.setPEF(PEFString);
            //PEF LLN
            int PEFLLN_High = (originData[20] & 0x7F) << 7;
            int PEFLLN_Low = originData[19] & 0x7F;
            int PEFLLNOrigin = PEFLLN_Low | PEFLLN_High;
            float PEFLLNInt = (float) (PEFLLNOrigin & 0xFFFF);
            float PEFLLN = (float) (PEFLLNInt * 1.0);
            String PEFLLNString = decimalFormat.format(PEFLLN / 100);
            predictedValues.setPEFLLN(PEFLLNString);
            //FEF50
            int FEF50_High = (originData[22] & 0x7F) << 7;
            int FEF50_Low = originData[21] & 0x7F;
            int FEF50Origin = FEF50_Low | FEF50_High;
            float FEF50Int = (float) (FEF50Origin & 0xFFFF);
            float FEF50 = (float) (FEF50Int * 1.0);
            String FEF50String = decimalFormat.format(FEF50 / 100);
            predictedValues.setFEF50(FEF50String);
            //FEF50 LLN
            int FEF50LLN_High = (originData[24] & 0x7F) << 7;
            int FEF50LLN_Low = originData[23] & 0x7F;
            int FEF50LLNOrigin = FEF50LLN_Low | FEF50LLN_High;
            float FEF50LLNInt = (float) (FEF50LLNOrigin & 0xFFFF);
            float FEF50LLN = (float) (FEF50LLNInt * 1.0);
            String FEF50LLNString = decimalFormat.format(FEF50LLN / 100);
            predictedValues.setFEF50LLN(FEF50LLNString);
            //FEF75
            int FEF75_High = (originData[26] & 0x7F) << 7;
            int FEF75_Low = originData[25] & 0x7F;
            int FEF75Origin = FEF75_Low | FEF75_High;
            float FEF75Int = (float) (FEF75Origin & 0xFFFF);
            float FEF75 = (float) (FEF75Int * 1.0);
            String FEF75String = decimalFormat.format(FEF75 / 100);
            predictedValues.setFEF75(FEF75String);
            //FEF75 LLN
            int FEF75LLN_High = (originData[28] & 0x7F) << 7;
            int FEF75LLN_Low = originData[27] & 0x7F;
            int FEF75LLNOrigin = FEF75LLN_Low | FEF75LLN_High;
            float FEF75LLNInt = (float) (FEF75LLNOrigin & 0xFFFF);
            float FEF75LLN = (float) (FEF75LLNInt * 1.0);
            String FEF75LLNString = decimalFormat.format(FEF75LLN / 100);
            predictedValues.setFEF75LLN(FEF75LLNString);
            //FEF2575
            int FEF2575_High = (originData[30] & 0x7F) << 7;
            int FEF2575_Low = originData[29] & 0x7F;
            int FEF2575Origin = FEF2575_Low | FEF2575_High;
            float FEF2575Int = (float) (FEF2575Origin & 0xFFFF);
            float FEF2575 = (float) (FEF2575Int * 1.0);
            String FEF2575String = decimalFormat.format(FEF2575 / 100);
            predictedValues.setFEF2575(FEF2575String);
            //FEF2575 LLN
            int FEF2575LLN_High = (originData[32] & 0x7F) << 7;
            int FEF2575LLN_Low = originData[31] & 0x7F;
            int FEF2575LLNOrigin = FEF2575LLN_Low | FEF2575LLN_High;
            float FEF2575LLNInt = (float) (FEF2575LLNOrigin & 0xFFFF);
            float FEF2575LLN = (float) (FEF2575LLNInt * 1.0);
            String FEF2575LLNString = decimalFormat.format(FEF2575LLN / 100);
            predictedValues.setFEF2575LLN(FEF2575LLNString);
        }

        /**
         * Decodes a 48-byte 0xE1 record of the newer layout. Compared with parseLegacyFvcData it
         * adds weight (bytes 15 and 16) and region (byte 17) after height and smoking after the
         * standard, so the standard moves from byte 15 to 18, the drug flag from 16 to 20, and
         * every measurement starts four bytes later, from bytes 21 and 22 up to EVOL at 45 and 46.
         */
        private FVCData_BEXP parseFvcData(byte[] originData) {
            FVCData_BEXP fvcData = new FVCData_BEXP();
            // Byte 2 is the measure type; a value outside 0 to 4 calls neither setter, so both
            // type fields keep what the new object holds.
            int type = originData[2] & 0x7F;
            switch (type) {
                case 0:
                    fvcData.setMeasureType(0);
                    fvcData.setMeasureTypeName("ALL");
                    break;
                case 1:
                    fvcData.setMeasureType(1);
                    fvcData.setMeasureTypeName("FVC");
                    break;
                case 2:
                    fvcData.setMeasureType(2);
                    fvcData.setMeasureTypeName("VC");
                    break;
                case 3:
                    fvcData.setMeasureType(3);
                    fvcData.setMeasureTypeName("MVV");
                    break;
                case 4:
                    fvcData.setMeasureType(4);
                    fvcData.setMeasureTypeName("MV");
                    break;
                default:
                    break;
            }
            // Case number, low byte 3 first: byte 3 = 0x05 and byte 4 = 0x01 give 5 + 128 = 133.
            int caseNumber_high = (originData[4] & 0x7F) << 7;
            int caseNumber_low = originData[3] & 0x7F;
            int caseNumber = (caseNumber_low | caseNumber_high) & 0x0000FFFF;
            fvcData.setNumber(caseNumber);
            // Byte 5 is the year as an offset added to 2000; month, day and time follow one byte
            // each and are stored as sent, without any range check.
            int year = 2000 + (originData[5] & 0x7F);
            fvcData.setYear(year);
            int month = originData[6] & 0x7F;
            fvcData.setMonth(month);
            int day = originData[7] & 0x7F;
            fvcData.setDay(day);
            int hour = originData[8] & 0x7F;
            fvcData.setHour(hour);
            int minute = originData[9] & 0x7F;
            fvcData.setMinute(minute);
            int second = originData[10] & 0x7F;
            fvcData.setSecond(second);
            // Only 0 and 1 reach setGender; any other value calls no setter.
            int sex = originData[11] & 0x7F;
            switch (sex) {
                case 0:
                    fvcData.setGender(0);
                    break;
                case 1:
                    fvcData.setGender(1);
                    break;
                default:
                    break;
            }
            int age = originData[12] & 0x7F;
            fvcData.setAge(age);
            // Height and weight are whole numbers built from seven-bit pairs and stored without
            // scaling.
            int height_high = (originData[14] & 0x7F) << 7;
            int height_low = originData[13] & 0x7F;
            int height = (height_low | height_high) & 0x0000FFFF;
            fvcData.setHeight(height);
            int weight_high = (originData[16] & 0x7F) << 7;
            int weight_low = originData[15] & 0x7F;
            int weight = (weight_low | weight_high) & 0x0000FFFF;
            fvcData.setWeight(weight);
            int district = originData[17] & 0x7F;
            fvcData.setRegion(district);
            // Standards 1 to 5 are named; any other value, including 0, calls no setter. The
            // legacy layout names only 1 to 3.
            int calStandard = originData[18] & 0x7F;
            switch (calStandard) {
                case 1:
                    fvcData.setStandardType(1);
                    fvcData.setStandardTypeName("ERS");
                    break;
                case 2:
                    fvcData.setStandardType(2);
                    fvcData.setStandardTypeName("K_NUDSON");
                    break;
                case 3:
                    fvcData.setStandardType(3);
                    fvcData.setStandardTypeName("USA");
                    break;
                case 4:
                    fvcData.setStandardType(4);
                    fvcData.setStandardTypeName("GLI");
                    break;
                case 5:
                    fvcData.setStandardType(5);
                    fvcData.setStandardTypeName("SBPT");
                    break;
                default:
                    break;
            }
            int smoking = originData[19] & 0x7F;
            fvcData.setSmoke(smoking);
            int medicine = originData[20] & 0x7F;
            // Any nonzero drug byte becomes 1, so only yes or no survives from the device value.
            if (medicine == 0) {
                fvcData.setDrug(0);
            } else {
                fvcData.setDrug(1);
            }
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));

            int FVC_High = (originData[22] & 0x7F) << 7;
            int FVC_Low = originData[21] & 0x7F;
            // Measured values are hundredths: byte 21 = 0x2C and byte 22 = 0x03 give 428, stored
            // as "4.28".
            float FVC = (float) ((FVC_Low | FVC_High) & 0x0000FFFF);
            FVC = (float) (FVC * 1.0 / 100);
            String FVCString = decimalFormat.format(FVC);
            fvcData.setFVC(FVCString);
            int FEV05_High = (originData[24] & 0x7F) << 7;
            int FEV05_Low = originData[23] & 0x7F;
            float FEV05 = (float) ((FEV05_Low | FEV05_High) & 0x0000FFFF);
            FEV05 = (float) (FEV05 * 1.0 / 100);
            String FEV05String = decimalFormat.format(FEV05);
            fvcData.setFEV05(FEV05String);
            int FEV1_High = (originData[26] & 0x7F) << 7;
            int FEV1_Low = originData[25] & 0x7F;
            float FEV1 = (float) ((FEV1_Low | FEV1_High) & 0x0FFF);
            FEV1 = (float) (FEV1 * 1.0 / 100);
            String FEV1String = decimalFormat.format(FEV1);
            fvcData.setFEV1(FEV1String);
            int FEV1_FVC_High = (originData[28] & 0x7F) << 7;
            int FEV1_FVC_Low = originData[27] & 0x7F;
            float FEV1_FVC = (float) ((FEV1_FVC_Low | FEV1_FVC_High) & 0x0000FFFF);
            // FEV1/FVC is tenths with one decimal, matching parseStandardPredicted: a raw 815
            // becomes "81.5".
            FEV1_FVC = (float) (FEV1_FVC * 1.0 / 10);
            DecimalFormat decimalFormat2 = new DecimalFormat("0.0");
            decimalFormat2.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            String FEV1_FVCString = decimalFormat2.format(FEV1_FVC);
            fvcData.setFEV1_FVC(FEV1_FVCString);
            int FEV3_High = (originData[30] & 0x7F) << 7;
            int FEV3_Low = originData[29] & 0x7F;
            float FEV3 = (float) ((FEV3_Low | FEV3_High) & 0x0000FFFF);
            FEV3 = (float) (FEV3 * 1.0 / 100);
            String FEV3String = decimalFormat.format(FEV3);
            fvcData.setFEV3(FEV3String);
            int FEV6_High = (originData[32] & 0x7F) << 7;
            int FEV6_Low = originData[31] & 0x7F;
            float FEV6 = (float) ((FEV6_Low | FEV6_High) & 0x0000FFFF);
            FEV6 = (float) (FEV6 * 1.0 / 100);
            String FEV6String = decimalFormat.format(FEV6);
            fvcData.setFEV6(FEV6String);
            int PEF_High = (originData[34] & 0x7F) << 7;
            int PEF_Low = originData[33] & 0x7F;
            float PEF = (float) ((PEF_Low | PEF_High) & 0x0000FFFF);
            PEF = (float) (PEF * 1.0 / 100);
            String PEFString = decimalFormat.format(PEF);
            fvcData.setPEF(PEFString);
            int FEF25_High = (originData[36] & 0x7F) << 7;
            int FEF25_Low = originData[35] & 0x7F;
            float FEF25 = (float) ((FEF25_Low | FEF25_High) & 0x0000FFFF);
            FEF25 = (float) (FEF25 * 1.0 / 100);
            String FEF25String = decimalFormat.format(FEF25);
            fvcData.setFEF25(FEF25String);
            int FEF50_High = (originData[38] & 0x7F) << 7;
            int FEF50_Low = originData[37] & 0x7F;
            float FEF50 = (float) ((FEF50_Low | FEF50_High) & 0x0000FFFF);
            FEF50 = (float) (FEF50 * 1.0 / 100);
            String FEF50String = decimalFormat.format(FEF50);
            fvcData.setFEF50(FEF50String);
            int FEF75_High = (originData[40] & 0x7F) << 7;
            int FEF75_Low = originData[39] & 0x7F;
            float FEF75 = (float) ((FEF75_Low | FEF75_High) & 0x0000FFFF);
            FEF75 = (float) (FEF75 * 1.0 / 100);
            String FEF75String = decimalFormat.format(FEF75);
            fvcData.setFEF75(FEF75String);
            int FEF2575_High = (originData[42] & 0x7F) << 7;
            int FEF2575_Low = originData[41] & 0x7F;
            float FEF2575 = (float) ((FEF2575_Low | FEF2575_High) & 0x0000FFFF);
            FEF2575 = (float) (FEF2575 * 1.0 / 100);
            String FEF2575String = decimalFormat.format(FEF2575);
            fvcData.setFEF2575(FEF2575String);
            // PEFT and EVOL are stored as plain integer strings without scaling, so a raw 150
            // stays "150".
            int PEFT_High = (originData[44] & 0x7F) << 7;
            int PEFT_Low = originData[43] & 0x7F;
            int PEFT = PEFT_Low | PEFT_High;
            String PEFTString = "" + (PEFT & 0x0000FFFF);
            fvcData.setPEFT(PEFTString);
            int EVOL_High = (originData[46] & 0x7F) << 7;
            int EVOL_Low = originData[45] & 0x7F;
            int EVOL = EVOL_Low | EVOL_High;
            String EVOLString = "" + (EVOL & 0x0000FFFF);
            fvcData.setEVOL(EVOLString);
            return fvcData;
        }

        /**
         * Skips the predicted-value request that the legacy flow starts with and asks for the
         * record count at once; here predicted values come per case later, after each wave.
         */
        @Override
        public void getData() {
            sendData(CommandBuilder.buildQueryStatus());
            currentCommand = SdkConstants.ERRORCODE_STORAGE_INFO_TIMEOUT;
            startTimer();
        }

        /**
         * Called by the 0xE1 handler for each record before its wave is requested, so fvcDatas
         * keeps arrival order, which deliverResult pairs with waveDatas by index.
         */
        @Override
        public void addRecord(byte[] originData) {
            FVCData_BEXP fvcData = parseFvcData(originData);
            fvcDatas.add(fvcData);
        }

        /**
         * Reached from the 0xE4 handler after a case's wave has been read. Byte 1 picks the
         * layout, and bytes 2 and 3 carry the case serial, low byte first, which is compared with
         * totalNumber to choose between the next case and the closing request.
         */
        @Override
        public void handlePredictedValues(byte[] originData) {
            int type = originData[1] & 0x7F;
            int serialNumber_low = originData[2] & 0x7F;
            int serialNumber_high = (originData[3] & 0x7F) << 7;
            // Example: byte 2 = 0x0A and byte 3 = 0x00 give 10; with totalNumber 10 this is the
            // last case.
            int serialNumber = (serialNumber_low | serialNumber_high) & 0x0000FFFF;
            switch (type) {
                case 1:
                case 2:
                case 3:
                    parseStandardPredicted(originData);
                    break;
                case 4:
                    parseZScorePredicted(originData);
                    break;
                case 5:
                    parseLlnPredicted(originData);
                    break;
                default:
                    break;
            }
            // Appended after parsing, so predictedValuesList grows by one per 0xE4 packet, while
            // deliverResult reads only the predictedValues field, which holds the latest set.
            predictedValuesList.add(predictedValues);
            // On this protocol the step to the next case happens here, after the predicted values.
            // The legacy flow takes that step after the wave data instead. The final request code
            // depends on ValberiaSdk.isDelete.
            if (serialNumber == totalNumber) {
                if (ValberiaSdk.isDelete) {
                    sendData(CommandBuilder.buildRequestCaseRange(127, 1));
                } else {
                    sendData(CommandBuilder.buildRequestCaseRange(126, 1));
                }
                // No timer is started on this path; delay(500) follows the closing request
                // instead.
                delay(500);
            } else {
                // Every case after the first is requested with (1, 1); the first one is requested
                // by the 0xE0 handler with (0, 1).
                sendData(CommandBuilder.buildRequestCaseRange(1, 1));
                currentCommand = SdkConstants.ERRORCODE_STORAGE_DATA_TIMEOUT;
                startTimer();
            }
        }

        /**
         * Sends the full parameter set from userParams, which setUserParams stores before it sends
         * the time command; the legacy protocol sends the short form instead.
         */
        @Override
        public void sendUserParams() {
            sendData(CommandBuilder.buildSetUserParams(userParams));
            operateType = SdkConstants.OPERATE_SET_PARAMS;
            currentCommand = 2;
            startTimer();
        }
    }

    /**
     * Used when newDevice is false: one set of predicted values is read at the start for the whole
     * download, records use the 44-byte 0xE1 layout, and the 0xE2 wave handler moves on to the
     * next case.
     */
    private class LegacyProtocol implements SpirometerProtocol {

        /**
         * Starts a record read by asking for the predicted values. The 0xE4 reply then queries the
         * record count, and the 0xE0 reply starts the case loop.
         */
        @Override
        public void getData() {
            sendData(CommandBuilder.buildRequestPredictedValues());
            currentCommand = SdkConstants.ERRORCODE_PREDICT_TIMEOUT;
            startTimer();
        }

        /**
         * Same role as the newer addRecord, but the record is decoded with parseLegacyFvcData,
         * whose last field ends at byte 42.
         */
        @Override
        public void addRecord(byte[] originData) {
            FVCData_BEXP fvcData = parseLegacyFvcData(originData);
            fvcDatas.add(fvcData);
        }

        /**
         * Reads ten values from bytes 2 to 21 and never looks at byte 1. The 0xE4 handler still
         * sizes the packet from byte 1: types 1 to 3 read 24 more bytes, 4 reads 40, 5 reads 32
         * and any other reads 21, ending at index 22, just enough for this layout.
         */
        @Override
        public void handlePredictedValues(byte[] originData) {
            // parse predicted value
            predictedValues = new PredictedValues_BEXP();
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            //FVC
            int FVC_High = (originData[3] & 0x7F) << 7;
            int FVC_Low = originData[2] & 0x7F;
            int FVCOrigin = FVC_Low | FVC_High;
            float FVCInt = (float) (FVCOrigin & 0xFFFF);
            float FVC = (float) (FVCInt * 1.0);
            String FVCString = decimalFormat.format(FVC / 100);
            predictedValues.setFVC(FVCString);
            //FEV1
            int FEV1_High = (originData[5] & 0x7F) << 7;
            int FEV1_Low = originData[4] & 0x7F;
            int FEV1Origin = FEV1_Low | FEV1_High;
            float FEV1Int = (float) (FEV1Origin & 0xFFFF);
            float FEV1 = (float) (FEV1Int * 1.0);
            String FEV1String = decimalFormat.format(FEV1 / 100);
            predictedValues.setFEV1(FEV1String);
            //PEF
            int PEF_High = (originData[7] & 0x7F) << 7;
            int PEF_Low = originData[6] & 0x7F;
            int PEFOrigin = PEF_Low | PEF_High;
            float PEFInt = (float) (PEFOrigin & 0xFFFF);
            float PEF = (float) (PEFInt * 1.0);
            String PEFString = decimalFormat.format(PEF / 100);
            predictedValues.setPEF(PEFString);
            //FEV1_FVC
            int FEV1_FVC_High = (originData[9] & 0x7F) << 7;
            int FEV1_FVC_Low = originData[8] & 0x7F;
            int FEV1_FVCOrigin = FEV1_FVC_Low | FEV1_FVC_High;
            float FEV1_FVCInt = (float) (FEV1_FVCOrigin & 0xFFFF);
            float FEV1_FVC = (float) (FEV1_FVCInt * 1.0);
            DecimalFormat decimalFormat2 = new DecimalFormat("0.0");
            decimalFormat2.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            // Tenths with one decimal, as in parseStandardPredicted: a raw 815 gives "81.5".
            String FEV1_FVCString = decimalFormat2.format(FEV1_FVC / 10);
            predictedValues.setFEV1_FVC(FEV1_FVCString);
            //FEF25
            int FEF25_High = (originData[11] & 0x7F) << 7;
            int FEF25_Low = originData[10] & 0x7F;
            int FEF25Origin = FEF25_Low | FEF25_High;
            float FEF25Int = (float) (FEF25Origin & 0xFFFF);
            float FEF25 = (float) (FEF25Int * 1.0);
            String FEF25String = decimalFormat.format(FEF25 / 100);
            predictedValues.setFEF25(FEF25String);
            //FEF50
            int FEF50_High = (originData[13] & 0x7F) << 7;
            int FEF50_Low = originData[12] & 0x7F;
            int FEF50Origin = FEF50_Low | FEF50_High;
            float FEF50Int = (float) (FEF50Origin & 0xFFFF);
            float FEF50 = (float) (FEF50Int * 1.0);
            String FEF50String = decimalFormat.format(FEF50 / 100);
            predictedValues.setFEF50(FEF50String);
            //FEF75
            int FEF75_High = (originData[15] & 0x7F) << 7;
            int FEF75_Low = originData[14] & 0x7F;
            int FEF75Origin = FEF75_Low | FEF75_High;
            float FEF75Int = (float) (FEF75Origin & 0xFFFF);
            float FEF75 = (float) (FEF75Int * 1.0);
            String FEF75String = decimalFormat.format(FEF75 / 100);
            predictedValues.setFEF75(FEF75String);
            //FEF2575
            int FEF2575_High = (originData[17] & 0x7F) << 7;
            int FEF2575_Low = originData[16] & 0x7F;
            int FEF2575Origin = FEF2575_Low | FEF2575_High;
            float FEF2575Int = (float) (FEF2575Origin & 0xFFFF);
            float FEF2575 = (float) (FEF2575Int * 1.0);
            String FEF2575String = decimalFormat.format(FEF2575 / 100);
            predictedValues.setFEF2575(FEF2575String);
            //FEV3
            int FEV3_High = (originData[19] & 0x7F) << 7;
            int FEV3_Low = originData[18] & 0x7F;
            int FEV3Origin = FEV3_Low | FEV3_High;
            float FEV3Int = (float) (FEV3Origin & 0xFFFF);
            float FEV3 = (float) (FEV3Int * 1.0);
            String FEV3String = decimalFormat.format(FEV3 / 100);
            predictedValues.setFEV3(FEV3String);
            //FEV6
            int FEV6_High = (originData[21] & 0x7F) << 7;
            int FEV6_Low = originData[20] & 0x7F;
            int FEV6Origin = FEV6_Low | FEV6_High;
            float FEV6Int = (float) (FEV6Origin & 0xFFFF);
            float FEV6 = (float) (FEV6Int * 1.0);
            String FEV6String = decimalFormat.format(FEV6 / 100);
            predictedValues.setFEV6(FEV6String);
            // The count query goes out only after all ten values are stored, so predictedValues is
            // complete before any record arrives.
            sendData(CommandBuilder.buildQueryStatus());
            currentCommand = SdkConstants.ERRORCODE_STORAGE_INFO_TIMEOUT;
            startTimer();
        }

        /**
         * Same steps as the newer sendUserParams, but with the short parameter command.
         */
        @Override
        public void sendUserParams() {
            sendData(CommandBuilder.buildSetShortUserParams(userParams));
            operateType = SdkConstants.OPERATE_SET_PARAMS;
            currentCommand = 2;
            startTimer();
        }

    }

    /**
     * Decodes a 44-byte 0xE1 record: type, case number, date and time, gender, age and height as
     * in parseFvcData, then the standard at byte 15, the drug flag at 16, and measurements in
     * pairs from bytes 17 and 18 up to EVOL at 41 and 42. It has no weight, region or smoking
     * fields, so those setters are not called.
     */
    private FVCData_BEXP parseLegacyFvcData(byte[] originData) {
        FVCData_BEXP fvcData = new FVCData_BEXP();
        int type = originData[2] & 0x7F;
        switch (type) {
            case 0:
                fvcData.setMeasureType(0);
                fvcData.setMeasureTypeName("ALL");
                break;
            case 1:
                fvcData.setMeasureType(1);
                fvcData.setMeasureTypeName("FVC");
                break;
            case 2:
                fvcData.setMeasureType(2);
                fvcData.setMeasureTypeName("VC");
                break;
            case 3:
                fvcData.setMeasureType(3);
                fvcData.setMeasureTypeName("MVV");
                break;
            case 4:
                fvcData.setMeasureType(4);
                fvcData.setMeasureTypeName("MV");
                break;
            default:
                break;
        }
        /* Case-number*/
        int caseNumber_high = (originData[4] & 0x7F) << 7;
        int caseNumber_low = originData[3] & 0x7F;
        // Fourteen bits fit anyway, so the mask applied when storing leaves the value as is: byte
        // 3 = 0x05 and byte 4 = 0x01 still give 133.
        int caseNumber = caseNumber_low | caseNumber_high;
        fvcData.setNumber(caseNumber & 0x0000FFFF);
        /* year*/
        int year = 2000 + (originData[5] & 0x7F);
        fvcData.setYear(year);
        /* month*/
        int month = originData[6] & 0x7F;
        fvcData.setMonth(month);
        /* day*/
        int day = originData[7] & 0x7F;
        fvcData.setDay(day);
        /* h*/
        int hour = originData[8] & 0x7F;
        fvcData.setHour(hour);
        /* min*/
        int min = originData[9] & 0x7F;
        fvcData.setMinute(min);
        /* sec*/
        int sec = originData[10] & 0x7F;
        fvcData.setSecond(sec);
        /* gender*/
        int gender = originData[11] & 0x7F;
        switch (gender) {
            case 0:
                fvcData.setGender(0);
                break;
            case 1:
                fvcData.setGender(1);
                break;
            default:
                break;
        }
        /*age*/
        int age = originData[12] & 0x7F;
        fvcData.setAge(age);
        /*height*/
        int height_high = (originData[14] & 0x7F) << 7;
        int height_low = originData[13] & 0x7F;
        int height = height_low | height_high;
        fvcData.setHeight(height & 0x0000FFFF);
        /*calStandard*/
        int calStandard = originData[15] & 0x7F;
        // This layout names only standards 1 to 3; values 4 and 5 call no setter here.
        switch (calStandard) {
            case 1:
                fvcData.setStandardType(1);
                fvcData.setStandardTypeName("ERS");
                break;
            case 2:
                fvcData.setStandardType(2);
                fvcData.setStandardTypeName("K_NUDSON");
                break;
            case 3:
                fvcData.setStandardType(3);
                fvcData.setStandardTypeName("USA");
                break;
            default:
                break;
        }
        /*drug*/
        int medicine = originData[16] & 0x7F;
        if (medicine == 0) {
            fvcData.setDrug(0);
        } else {
            fvcData.setDrug(1);
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        /*FVC*/
        int FVC_High = (originData[18] & 0x7F) << 7;
        int FVC_Low = originData[17] & 0x7F;
        // Byte 17 = 0x2C and byte 18 = 0x03 give 428, stored as "4.28".
        float FVC = (float) ((FVC_Low | FVC_High) & 0x0000FFFF);
        FVC = (float) (FVC * 1.0 / 100);
        String FVCString = decimalFormat.format(FVC);
        fvcData.setFVC(FVCString);
        /*FEV05*/
        int FEV05_High = (originData[20] & 0x7F) << 7;
        int FEV05_Low = originData[19] & 0x7F;
        float FEV05 = (float) ((FEV05_Low | FEV05_High) & 0x0000FFFF);
        FEV05 = (float) (FEV05 * 1.0 / 100);
        String FEV05String = decimalFormat.format(FEV05);
        fvcData.setFEV05(FEV05String);
        /*FEV1*/
        int FEV1_High = (originData[22] & 0x7F) << 7;
        int FEV1_Low = originData[21] & 0x7F;
        float FEV1 = (float) ((FEV1_Low | FEV1_High) & 0x0FFF);
        FEV1 = (float) (FEV1 * 1.0 / 100);
        String FEV1String = decimalFormat.format(FEV1);
        fvcData.setFEV1(FEV1String);
        /* FEV1_FVC */
        int FEV1_FVC_High = (originData[24] & 0x7F) << 7;
        int FEV1_FVC_Low = originData[23] & 0x7F;
        float FEV1_FVC = (float) ((FEV1_FVC_Low | FEV1_FVC_High) & 0x0000FFFF);
        // Tenths with one decimal: a raw 815 becomes "81.5".
        FEV1_FVC = (float) (FEV1_FVC * 1.0 / 10);
        DecimalFormat decimalFormat2 = new DecimalFormat("0.0");
        decimalFormat2.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        String FEV1_FVCString = decimalFormat2.format(FEV1_FVC);
        fvcData.setFEV1_FVC(FEV1_FVCString);
        /* FEV3 */
        int FEV3_High = (originData[26] & 0x7F) << 7;
        int FEV3_Low = originData[25] & 0x7F;
        float FEV3 = (float) ((FEV3_Low | FEV3_High) & 0x0000FFFF);
        FEV3 = (float) (FEV3 * 1.0 / 100);
        String FEV3String = decimalFormat.format(FEV3);
        fvcData.setFEV3(FEV3String);
        /* FEV6 */
        int FEV6_High = (originData[28] & 0x7F) << 7;
        int FEV6_Low = originData[27] & 0x7F;
        float FEV6 = (float) ((FEV6_Low | FEV6_High) & 0x0000FFFF);
        FEV6 = (float) (FEV6 * 1.0 / 100);
        String FEV6String = decimalFormat.format(FEV6);
        fvcData.setFEV6(FEV6String);
        /* PEF */
        int PEF_High = (originData[30] & 0x7F) << 7;
        int PEF_Low = originData[29] & 0x7F;
        float PEF = (float) ((PEF_Low | PEF_High) & 0x0000FFFF);
        PEF = (float) (PEF * 1.0 / 100);
        String PEFString = decimalFormat.format(PEF);
        fvcData.setPEF(PEFString);
        /* FEF25 */
        int FEF25_High = (originData[32] & 0x7F) << 7;
        int FEF25_Low = originData[31] & 0x7F;
        float FEF25 = (float) ((FEF25_Low | FEF25_High) & 0x0000FFFF);
        FEF25 = (float) (FEF25 * 1.0 / 100);
        String FEF25String = decimalFormat.format(FEF25);
        fvcData.setFEF25(FEF25String);
        /* FEF50 */
        int FEF50_High = (originData[34] & 0x7F) << 7;
        int FEF50_Low = originData[33] & 0x7F;
        float FEF50 = (float) ((FEF50_Low | FEF50_High) & 0x0000FFFF);
        FEF50 = (float) (FEF50 * 1.0 / 100);
        String FEF50String = decimalFormat.format(FEF50);
        fvcData.setFEF50(FEF50String);
        /* FEF75 */
        int FEF75_High = (originData[36] & 0x7F) << 7;
        int FEF75_Low = originData[35] & 0x7F;
        float FEF75 = (float) ((FEF75_Low | FEF75_High) & 0x0000FFFF);
        FEF75 = (float) (FEF75 * 1.0 / 100);
        String FEF75String = decimalFormat.format(FEF75);
        fvcData.setFEF75(FEF75String);
        /* FEF2575 */
        int FEF2575_High = (originData[38] & 0x7F) << 7;
        int FEF2575_Low = originData[37] & 0x7F;
        float FEF2575 = (float) ((FEF2575_Low | FEF2575_High) & 0x0000FFFF);
        FEF2575 = (float) (FEF2575 * 1.0 / 100);
        String FEF2575String = decimalFormat.format(FEF2575);
        fvcData.setFEF2575(FEF2575String);
        /* PEFT */
        int PEFT_High = (originData[40] & 0x7F) << 7;
        int PEFT_Low = originData[39] & 0x7F;
        int PEFT = PEFT_Low | PEFT_High;
        // Kept as an unscaled integer string, like EVOL below.
        String PEFTString = (PEFT & 0x0000FFFF) + "";
        fvcData.setPEFT(PEFTString);
        /* EVOL */
        int EVOL_High = (originData[42] & 0x7F) << 7;
        int EVOL_Low = originData[41] & 0x7F;
        int EVOL = EVOL_Low | EVOL_High;
        String EVOLString = (EVOL & 0x0000FFFF) + "";
        fvcData.setEVOL(EVOLString);
        return fvcData;
    }

    /**
     * Same layout and scaling as LegacyProtocol.handlePredictedValues, with values from byte 2 to
     * byte 21.
     */
    private void parsePredictedValues(byte[] originData) {
        predictedValues = new PredictedValues_BEXP();
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        //FVC
        int FVC_High = (originData[3] & 0x7F) << 7;
        int FVC_Low = originData[2] & 0x7F;
        int FVCOrigin = FVC_Low | FVC_High;
        float FVCInt = (float) (FVCOrigin & 0xFFFF);
        float FVC = (float) (FVCInt * 1.0);
        String FVCString = decimalFormat.format(FVC / 100);
        predictedValues.setFVC(FVCString);
        //FEV1
        int FEV1_High = (originData[5] & 0x7F) << 7;
        int FEV1_Low = originData[4] & 0x7F;
        int FEV1Origin = FEV1_Low | FEV1_High;
        float FEV1Int = (float) (FEV1Origin & 0xFFFF);
        float FEV1 = (float) (FEV1Int * 1.0);
        String FEV1String = decimalFormat.format(FEV1 / 100);
        predictedValues.setFEV1(FEV1String);
        //PEF
        int PEF_High = (originData[7] & 0x7F) << 7;
        int PEF_Low = originData[6] & 0x7F;
        int PEFOrigin = PEF_Low | PEF_High;
        float PEFInt = (float) (PEFOrigin & 0xFFFF);
        float PEF = (float) (PEFInt * 1.0);
        String PEFString = decimalFormat.format(PEF / 100);
        predictedValues.setPEF(PEFString);
        //FEV1_FVC
        int FEV1_FVC_High = (originData[9] & 0x7F) << 7;
        int FEV1_FVC_Low = originData[8] & 0x7F;
        int FEV1_FVCOrigin = FEV1_FVC_Low | FEV1_FVC_High;
        float FEV1_FVCInt = (float) (FEV1_FVCOrigin & 0xFFFF);
        float FEV1_FVC = (float) (FEV1_FVCInt * 1.0);
        DecimalFormat decimalFormat2 = new DecimalFormat("0.0");
        decimalFormat2.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        String FEV1_FVCString = decimalFormat2.format(FEV1_FVC / 10);
        predictedValues.setFEV1_FVC(FEV1_FVCString);
        //FEF25
        int FEF25_High = (originData[11] & 0x7F) << 7;
        int FEF25_Low = originData[10] & 0x7F;
        int FEF25Origin = FEF25_Low | FEF25_High;
        float FEF25Int = (float) (FEF25Origin & 0xFFFF);
        float FEF25 = (float) (FEF25Int * 1.0);
        String FEF25String = decimalFormat.format(FEF25 / 100);
        predictedValues.setFEF25(FEF25String);
        //FEF50
        int FEF50_High = (originData[13] & 0x7F) << 7;
        int FEF50_Low = originData[12] & 0x7F;
        int FEF50Origin = FEF50_Low | FEF50_High;
        float FEF50Int = (float) (FEF50Origin & 0xFFFF);
        float FEF50 = (float) (FEF50Int * 1.0);
        String FEF50String = decimalFormat.format(FEF50 / 100);
        predictedValues.setFEF50(FEF50String);
        //FEF75
        int FEF75_High = (originData[15] & 0x7F) << 7;
        int FEF75_Low = originData[14] & 0x7F;
        int FEF75Origin = FEF75_Low | FEF75_High;
        float FEF75Int = (float) (FEF75Origin & 0xFFFF);
        float FEF75 = (float) (FEF75Int * 1.0);
        String FEF75String = decimalFormat.format(FEF75 / 100);
        predictedValues.setFEF75(FEF75String);
        //FEF2575
        int FEF2575_High = (originData[17] & 0x7F) << 7;
        int FEF2575_Low = originData[16] & 0x7F;
        int FEF2575Origin = FEF2575_Low | FEF2575_High;
        float FEF2575Int = (float) (FEF2575Origin & 0xFFFF);
        float FEF2575 = (float) (FEF2575Int * 1.0);
        String FEF2575String = decimalFormat.format(FEF2575 / 100);
        predictedValues.setFEF2575(FEF2575String);
        //FEV3
        int FEV3_High = (originData[19] & 0x7F) << 7;
        int FEV3_Low = originData[18] & 0x7F;
        int FEV3Origin = FEV3_Low | FEV3_High;
        float FEV3Int = (float) (FEV3Origin & 0xFFFF);
        float FEV3 = (float) (FEV3Int * 1.0);
        String FEV3String = decimalFormat.format(FEV3 / 100);
        predictedValues.setFEV3(FEV3String);
        //FEV6
        int FEV6_High = (originData[21] & 0x7F) << 7;
        int FEV6_Low = originData[20] & 0x7F;
        int FEV6Origin = FEV6_Low | FEV6_High;
        float FEV6Int = (float) (FEV6Origin & 0xFFFF);
        float FEV6 = (float) (FEV6Int * 1.0);
        String FEV6String = decimalFormat.format(FEV6 / 100);
        predictedValues.setFEV6(FEV6String);
    }

    /**
     * The 0xF1 handler passes the agreement version with 1, 2 and 5 as the reference values, and
     * the result sets newDevice and so the protocol. In this class it returns false for any input,
     * which keeps LegacyProtocol in use unless a subclass overrides it.
     */
    protected boolean isNewVersion(int Main_version, int Mid_version, int Sub_version, int old_Main_version, int old_Mid_version, int old_Sub_version) {
        return false;
    }

    /**
     * Decodes one 8-byte wave sample into the waveIndex slot of waveTimes, waveSpeeds and
     * waveVolumes. Bytes 1 to 7 carry seven bits each, and byte 0 holds their eighth bits, bit 0
     * for byte 1 up to bit 6 for byte 7. The caller must size the arrays and keep waveIndex below
     * their length.
     */
    private void parseWaveData(byte[] originData) {
        //time
        int timeLow_7_6_5_4_3_2_1 = originData[1] & 0x7F;
        // Bit 0 of byte 0 becomes bit 7 of the low time byte: byte 0 = 0x01 and byte 1 = 0x10 give
        // 0x90 = 144.
        int timeLow_8 = (originData[0] & 0x01) << 7;
        int timeLow = (short) (timeLow_7_6_5_4_3_2_1 | timeLow_8);
        timeLow = (short) (timeLow & 0XFFFF);

        int timeMiddle_7_6_5_4_3_2_1 = originData[2] & 0x7F;
        int timeMiddle_8 = (originData[0] & 0x02) << 6;
        int timeMiddle = (short) (timeMiddle_7_6_5_4_3_2_1 | timeMiddle_8);
        timeMiddle = (short) (timeMiddle & 0XFFFF);
        // The middle byte moves to bits 8 to 15 here, and the high byte below to bits 16 to 23.
        timeMiddle = (timeMiddle << 8);

        int timeHigh_7_6_5_4_3_2_1 = originData[3] & 0x7F;
        int timeHigh_8 = (originData[0] & 0x04) << 5;
        int timeHigh = (short) (timeHigh_7_6_5_4_3_2_1 | timeHigh_8);
        timeHigh = (short) (timeHigh & 0XFFFF);
        timeHigh = (timeHigh << 16);
        int rawTime = timeLow | timeMiddle | timeHigh;
        // Time is a 24-bit count divided by 10000: byte 1 = 0x10, byte 2 = 0x27 and byte 3 = 0
        // with byte 0 = 0 give 0x2710 = 10000, so 1.0.
        rawTime = rawTime & 0x00ffffff;
        float time = (float) ((rawTime) * 1.0 / 10000.0);

        //speed
        int tmpSpeed0 = (short) (((originData[4] & 0x7f) | (originData[0] & 0x08) << 4) & 0XFFFF);
        int tmpSpeed1 = (short) (((originData[0] & 0x10) << 3 | (originData[5] & 0x7f)) & 0XFFFF);
        float speed = (float) (((tmpSpeed0 | tmpSpeed1 << 8) & 0xFFFF) * 1.0 / 1000.0);

        //volume
        int tmpVolume0 = (short) (((originData[0] & 0x20) << 2 | (originData[6] & 0x7f)) & 0XFFFF);
        int tmpVolume1 = (short) (((originData[0] & 0x40) << 1 | (originData[7] & 0x7f)) & 0XFFFF);
        float volume = (float) (((tmpVolume1 << 8 | tmpVolume0) & 0xFFFF) * 1.0 / 1000.0);

        // The 0xE2 handler allocates these arrays to the sample count and increments waveIndex
        // after each call.
        waveTimes[waveIndex] = time;
        waveSpeeds[waveIndex] = speed;
        waveVolumes[waveIndex] = volume;
    }

    /**
     * Frames packets out of the shared byte queue: it takes one header byte, reads the fixed
     * number of bytes that header needs, acts on them, and loops until stopRunning clears isRun.
     * Device replies and the follow-up commands they trigger are handled on this thread.
     */
    public class ReceiveThread extends Thread {

        /**
         * Volatile so a stopRunning call from another thread is seen by the read loops without
         * locking.
         */
        private volatile boolean isRun = false;
        private ConcurrentLinkedQueue<Byte> cqueue;
        /**
         * Reused for every packet. The longest read is the newer 0xE1 record ending at index 47,
         * within 128, and bytes from an earlier packet stay in place, so a handler must read only
         * the indices it has just filled.
         */
        private byte[] cmdBuf = new byte[128];

        /**
         * The queue is the device's dataQueue, filled by onDataReceived; this thread only takes
         * bytes from it.
         */
        public ReceiveThread(ConcurrentLinkedQueue<Byte> queue) {
            cqueue = queue;
            isRun = true;
        }

        /**
         * Only clears the flag; the thread leaves at its next check of isRun, including inside
         * readFully.
         */
        public void stopRunning() {
            this.isRun = false;
        }

        // Blocks until length bytes are read into buf at start, or the thread is stopped.
        public void readFully(byte[] buf, int start, int length) {
            // Takes one byte per index. On an empty queue i is stepped back, so the loop keeps
            // trying the same slot until a byte arrives. On stop it returns early with the buffer
            // partly filled, which is why every caller checks isRun before using the data.
            for (int i = start; i < length + start; i++) {
                if (!isRun) {
                    break;
                }
                if (cqueue != null && !cqueue.isEmpty()) {
                    buf[i] = cqueue.poll();
                } else {
                    i--;
                }
            }
        }

        @Override
        public void run() {
            // Until data arrives the loop returns straight to the isRun test.
            while (isRun) {
                if (cqueue == null || cqueue.isEmpty()) {
                    continue;
                }

                // Header byte. Each case below reads the rest of its packet; an unknown header
                // falls to default and only that one byte is dropped, so reading resumes with the
                // next byte.
                readFully(cmdBuf, 0, 1);
                if (!isRun) {
                    return;
                }

                // Java bytes are signed, so headers are compared as (byte) casts; 0xE3, for one,
                // is -29 as a byte.
                switch (cmdBuf[0]) {
                    // Delete result: a byte 1 of 0 is success, anything else is reported with
                    // ERRORCODE_FAIL. cancelProcessThread runs on this same thread, so it clears
                    // the queue and ends this loop after the switch, and the next onDataReceived
                    // starts a new reader.
                    case (byte) 0xE3:
                        readFully(cmdBuf, 1, 2);
                        if (!isRun) {
                            return;
                        }
                        cancelProcessThread();
                        cancelTimer();
                        if (operateListener != null) {
                            if (cmdBuf[1] == 0x00) {
                                operateListener.onSuccess(SdkConstants.OPERATE_DELETE_DATA, null);
                            } else {
                                operateListener.onFail(SdkConstants.OPERATE_DELETE_DATA, SdkConstants.ERRORCODE_FAIL);
                            }
                        }
                        break;
                    // Parameter-set result, reported like the delete result but as
                    // OPERATE_SET_PARAMS, and it also ends this reader.
                    case (byte) 0xFB:
                        readFully(cmdBuf, 1, 2);
                        if (!isRun) {
                            return;
                        }
                        cancelProcessThread();
                        cancelTimer();
                        if (operateListener != null) {
                            if (cmdBuf[1] == 0x00) {
                                operateListener.onSuccess(SdkConstants.OPERATE_SET_PARAMS, null);
                            } else {
                                operateListener.onFail(SdkConstants.OPERATE_SET_PARAMS, SdkConstants.ERRORCODE_FAIL);
                            }
                        }
                        break;
                    // Answered with the version query. The payload is ignored.
                    case (byte) 0xF3:
                        readFully(cmdBuf, 1, 2);
                        if (!isRun) {
                            return;
                        }
                        // Starts the chain of version reply (0xF2) and agreement reply (0xF1),
                        // which leads to the requested operation.
                        sendData(CommandBuilder.buildQueryVersion());
                        currentCommand = SdkConstants.ERRORCODE_VERSION_TIMEOUT;
                        startTimer();
                        break;
                    // Firmware version packet. Bytes 4, 5 and 6 hold patch, minor and major, so 3,
                    // 2, 1 gives "1.2.3". The agreement version query is sent afterwards.
                    case (byte) 0xF2: {
                        readFully(cmdBuf, 1, 7);
                        if (!isRun) {
                            return;
                        }
                        int patchVersion = (cmdBuf[4] & 0x7f);
                        int minorVersion = (cmdBuf[5] & 0x7f);
                        int majorVersion = (cmdBuf[6] & 0x7f);
                        version = majorVersion + "." + minorVersion + "." + patchVersion;
                        Log.e(logTag, "version = " + version);
                        sendData(CommandBuilder.buildQueryAgreementVersion());
                        currentCommand = SdkConstants.ERRORCODE_AGREEMENT_TIMEOUT;
                        startTimer();
                        break;
                    }
                    // Reply that leads to the time command; its one payload byte is read and
                    // ignored.
                    case (byte) 0xF0:
                        readFully(cmdBuf, 1, 1);
                        if (!isRun) {
                            return;
                        }
                        sendData(CommandBuilder.buildSetTime());
                        currentCommand = SdkConstants.ERRORCODE_SETTIME_TIMEOUT;
                        startTimer();
                        break;
                    // Agreement reply, with patch, minor and major in bytes 4 to 6 as in 0xF2. It
                    // is the branch point: it fixes the protocol and starts either the parameter
                    // upload or the record download, depending on operateType; any other
                    // operateType sends nothing further here.
                    case (byte) 0xF1: {
                        readFully(cmdBuf, 1, 9);
                        if (!isRun) {
                            return;
                        }
                        int Patch_version = (cmdBuf[4] & 0x7f);
                        int Minor_version = (cmdBuf[5] & 0x7f);
                        int Major_version = (cmdBuf[6] & 0x7f);
                        agreementVersion = Major_version + "." + Minor_version + "." + Patch_version;
                        Log.e(logTag, "agreement = " + agreementVersion);
                        newDevice = isNewVersion(Major_version, Minor_version, Patch_version, 1, 2, 5);
                        Log.e(logTag, "isNewDevice = " + newDevice);
                        if (protocol == null) {
                            protocol = newDevice ? new NewProtocol() : new LegacyProtocol();
                        }
                        if (operateType == SdkConstants.OPERATE_SET_PARAMS) {
                            protocol.sendUserParams();
                        } else if (operateType == SdkConstants.OPERATE_GET_DATA) {
                            protocol.getData();
                        }
                        break;
                    }
                    // Record packet: 48 bytes for the newer layout, 44 for the legacy one. Outside
                    // a download the bytes are read and discarded; continue goes back to the same
                    // loop test that break would reach.
                    case (byte) 0xE1:
                        readFully(cmdBuf, 1, newDevice ? 47 : 43);
                        if (!isRun) {
                            return;
                        }
                        if (!isReadingData) continue;
                        // A byte 1 of 0x7E or 0x7F marks that no record follows. Reading stops, the
                        // result is delivered, no longer busy, and state is reset.
                        if (cmdBuf[1] != 0x7F && cmdBuf[1] != 0x7E) {
                            // The wave for this record is requested next, so fvcDatas and
                            // waveDatas grow in step, one entry each per case.
                            protocol.addRecord(cmdBuf);
                            sendData(CommandBuilder.buildRequestWaveData());
                            currentCommand = SdkConstants.ERRORCODE_STORAGE_WAVE_TIMEOUT;
                            startTimer();
                        } else {
                            // cancelProcessThread clears the queue and stops this thread, so the
                            // continue below leaves the loop once deliverResult and initData
                            // return.
                            cancelProcessThread();
                            cancelTimer();
                            isReadingData = false;
                            deliverResult();
                            initData();
                            continue;
                        }
                        break;
                    // Wave packet: bytes 1 and 2 give the case number and bytes 3 and 4 the sample
                    // count, both low byte first; then come that many 8-byte samples and one
                    // trailing byte stored at cmdBuf[5]. Example: byte 3 = 0x2C and byte 4 = 0x01
                    // mean 172 samples, so 1376 sample bytes follow.
                    case (byte) 0xE2: {
                        readFully(cmdBuf, 1, 4);
                        if (!isRun) {
                            return;
                        }
                        if (!isReadingData) continue;
                        int case_no = ((cmdBuf[2] & 0x7F) << 7) | (cmdBuf[1] & 0x7F);
                        case_no = case_no & 0x0000FFFF;
                        int dataNumber = ((cmdBuf[4] & 0x7F) << 7) | (cmdBuf[3] & 0x7F);
                        dataNumber = dataNumber & 0x0000FFFF;
                        // Fresh arrays per case, so each WaveData below gets the arrays of its own
                        // case. A count of 0 gives empty arrays and reads no samples, and
                        // deliverResult later skips a wave with no speeds.
                        waveTimes = new float[dataNumber];
                        waveSpeeds = new float[dataNumber];
                        waveVolumes = new float[dataNumber];
                        waveIndex = 0;
                        while (dataNumber > waveIndex) {
                            // Each sample gets its own 64-byte buffer, of which only the first 8
                            // bytes are filled and decoded.
                            byte[] waveData = new byte[64];
                            // receive
                            readFully(waveData, 0, 8);
                            if (!isRun) {
                                return;
                            }
                            parseWaveData(waveData);
                            waveIndex++;
                        }
                        WaveData data = new WaveData();
                        data.setWaveCount(dataNumber);
                        data.setTimes(waveTimes);
                        data.setSpeeds(waveSpeeds);
                        data.setVolumes(waveVolumes);
                        waveDatas.add(data);
                        // receive checksum data
                        readFully(cmdBuf, 5, 1);
                        if (!isRun) {
                            return;
                        }
                        // The newer protocol asks for this case's predicted values next, and
                        // handlePredictedValues then moves on. The legacy flow moves on here.
                        if (newDevice) {
                            sendData(CommandBuilder.buildRequestCase(case_no));
                        } else {
                            // case_no is compared with the count from 0xE0, so the case numbered
                            // totalNumber is treated as the last.
                            if (case_no == totalNumber) {
                                if (ValberiaSdk.isDelete) {
                                    sendData(CommandBuilder.buildRequestCaseRange(127, 1));
                                } else {
                                    sendData(CommandBuilder.buildRequestCaseRange(126, 1));
                                }
                                delay(500);
                            } else {
                                sendData(CommandBuilder.buildRequestCaseRange(1, 1));
                                currentCommand = SdkConstants.ERRORCODE_STORAGE_DATA_TIMEOUT;
                                startTimer();
                            }
                        }
                        break;
                    }
                    // Predicted-value packet: byte 1 is the type, which sets how many bytes
                    // follow. Both protocols get the whole buffer, with values starting at index 2
                    // in the legacy layout and at index 5 in the newer ones. Unlike 0xE1 and 0xE2,
                    // it is handled even when isReadingData is false.
                    case (byte) 0xE4: {
                        readFully(cmdBuf, 1, 1);
                        if (!isRun) {
                            return;
                        }
                        // The mask drops bit 7, so the type is 0 to 127; any type outside 1 to 5
                        // is read with the 21-byte legacy length.
                        int dataType = cmdBuf[1] & 0x7F;
                        int dataLength = 0;
                        switch (dataType) {
                            case 1:
                            case 2:
                            case 3:
                                dataLength = 24;
                                break;
                            case 4:
                                dataLength = 40;
                                break;
                            case 5:
                                dataLength = 32;
                                break;
                            default:
                                dataLength = 21;
                                break;
                        }
                        // Example: type 4 means 40 more bytes at indices 2 to 41, a 42-byte
                        // packet.
                        readFully(cmdBuf, 2, dataLength);
                        if (!isRun) {
                            return;
                        }
                        protocol.handlePredictedValues(cmdBuf);
                        break;
                    }
                    // Record-count reply: bytes 1 and 2 give totalNumber, low byte first, so 0x05
                    // and 0x00 give 5; bytes 3 to 9 are read but not used here. operateType
                    // decides whether the count is only reported or starts the download.
                    case (byte) 0xE0:
                        readFully(cmdBuf, 1, 9);
                        if (!isRun) {
                            return;
                        }
                        // total number of stored records
                        totalNumber = (((cmdBuf[2] & 0x7F) << 7) | (cmdBuf[1] & 0x7F)) & 0xFFFF;
                        // Count-only request: the count goes to onDataInformation and the reader
                        // stops without any download.
                        if (operateType == SdkConstants.OPERATE_GET_DATA_INFO) {
                            cancelProcessThread();
                            cancelTimer();
                            if (operateListener != null) {
                                operateListener.onDataInformation(totalNumber);
                            }
                        } else if (operateType == SdkConstants.OPERATE_GET_DATA) {
                            // With no records the lists are dropped, the reader is stopped and a
                            // result with totalNumber 0 is delivered at once, so the listener gets
                            // onSuccess even for an empty device.
                            if (totalNumber == 0) {
                                if (fvcDatas != null) {
                                    fvcDatas.clear();
                                    fvcDatas = null;
                                }
                                if (waveDatas != null) {
                                    waveDatas.clear();
                                    waveDatas = null;
                                }
                                if (predictedValuesList != null) {
                                    predictedValuesList.clear();
                                    predictedValuesList = null;
                                }
                                initData();
                                cancelProcessThread();
                                cancelTimer();
                                deliverResult();
                            } else {
                                if (fvcDatas != null) {
                                    fvcDatas.clear();
                                } else {
                                    fvcDatas = new ArrayList<>();
                                }
                                if (waveDatas != null) {
                                    waveDatas.clear();
                                } else {
                                    waveDatas = new ArrayList<>();
                                }
                                if (predictedValuesList != null) {
                                    predictedValuesList.clear();
                                } else {
                                    predictedValuesList = new ArrayList<>();
                                }
                                // The download starts with three new empty lists, whatever the
                                // branches above left.
                                fvcDatas = new ArrayList<>();
                                waveDatas = new ArrayList<>();
                                predictedValuesList = new ArrayList<>();
                                // The first case is requested with (0, 1); each following case, in
                                // either protocol, uses (1, 1).
                                sendData(CommandBuilder.buildRequestCaseRange(0, 1));
                                currentCommand = SdkConstants.ERRORCODE_STORAGE_DATA_TIMEOUT;
                                startTimer();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Builds the ResultData for OPERATE_GET_DATA from the shared fields and hands it to
     * operateListener. Before that, each wave whose peak speed differs from its record's PEF by 1
     * % or more of the smaller of the two is rescaled so its peak equals PEF. Waves are matched to
     * records by list index, which relies on addRecord and the 0xE2 handler appending in the same
     * order.
     */
    protected void deliverResult() {
        ResultData rData = new ResultData();
        rData.setDeviceType(DeviceType.SP70BEXP);
        rData.setTotalNumber(totalNumber);
        // Only the single predictedValues object goes into the result: the legacy download's one
        // set, or in the newer flow the set of the last case read.
        rData.setPredictedValues_BEXP(predictedValues);
        rData.setFVCDatas_BEXP(fvcDatas);
        rData.setVersion(version);
        rData.setAgreementVersion(agreementVersion);
        WaveData waveData = null;
        if (fvcDatas != null && waveDatas != null && fvcDatas.size() > 0 && waveDatas.size() > 0) {
            int size = waveDatas.size();
            for (int i = 0; i < size; i++) {
                FVCData_BEXP data = fvcDatas.get(i);
                waveData = waveDatas.get(i);
                // Waves with no speed samples are left as they are and do not trigger
                // setWaveDatas.
                if (waveData == null || waveData.getSpeeds() == null || waveData.getSpeeds().length == 0) {
                    continue;
                }
                float[] speeds = waveData.getSpeeds();
                // A copy is sorted so the stored samples keep their time order; only its last
                // element, the maximum, is used.
                float[] tempSpeeds = Arrays.copyOf(speeds, speeds.length);
                // max value
                Arrays.sort(tempSpeeds);
                float maxSpeed = tempSpeeds[tempSpeeds.length - 1];

                // PEF reported by the device
                float pef = Float.parseFloat(normalizeDecimal(data.getPEF()));
                // relative deviation between PEF and the peak speed
                float error = Math.abs(pef - maxSpeed) / Math.min(pef, maxSpeed);

                if (error >= 0.01F && maxSpeed > 0) {
                    // scale the speeds so their peak matches the PEF
                    float ratio = pef / maxSpeed;
                    int dataSize = speeds.length;
                    for (int j = 0; j < dataSize; j++) {
                        speeds[j] = speeds[j] * ratio;
                    }
                    waveDatas.get(i).setSpeeds(speeds);
                }
                // Set inside the loop, so the result carries waveDatas only when at least one wave
                // had speeds; it is the same list whose entries were rescaled.
                rData.setWaveDatas(waveDatas);
            }
        }
        // Without a listener the result is built and then discarded.
        if (operateListener != null) {
            operateListener.onSuccess(SdkConstants.OPERATE_GET_DATA, rData);
        }
    }

    /**
     * @param input 1,11
     * @return 1.11
     */
    protected String normalizeDecimal(String input) {
        // Float.parseFloat accepts only a dot as decimal separator, so a comma form would throw
        // NumberFormatException in deliverResult; null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(input) && input.contains(",")) {
            return input.replace(",", ".");
        }
        return input;
    }

    /**
     * Stops reading: queued bytes are dropped, the current reader is told to stop, and the
     * reference is cleared so onDataReceived creates a fresh thread. When called from a handler on
     * the receive thread itself, it ends that thread's loop after the current packet.
     */
    @Override
    public void cancelProcessThread() {
        if (dataQueue != null) {
            dataQueue.clear();
        }
        if (receiveThread != null) {
            receiveThread.stopRunning();
            receiveThread = null;
        }
    }

    @Override
    public void setUserParams(UserParams params) {
        // Ignored while isReadingData is true, so a parameter upload does not start in the middle
        // of a download.
        if (isReadingData) return;
        userParams = params;
        // Only the time is sent here. operateType 0 makes the later 0xF1 handler call
        // protocol.sendUserParams(), which sends the stored params.
        sendData(CommandBuilder.buildSetTime());
        operateType = SdkConstants.OPERATE_SET_PARAMS;
        currentCommand = SdkConstants.ERRORCODE_SETTIME_TIMEOUT;
        startTimer();
    }
}
