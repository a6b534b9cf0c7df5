/*
 * Decodes byte frames from the device into the bean objects CaseData, RealtimeResultData,
 * RealtimeWaveData and TrainResult, plus a version string. Each parser reads fixed offsets and
 * keeps only the low 7 bits of every byte. Wider numbers are sent as two 7-bit halves, low half
 * first, joined into a 14-bit value, and most are divided by 100 and formatted as two-decimal
 * strings. The methods are static and share no state. None reads data[0], none verifies the
 * checksum, and none checks the frame length, so a frame shorter than the highest offset used
 * throws ArrayIndexOutOfBoundsException.
 */
package com.valberia.rt.code;

import com.valberia.rt.code.bean.CaseData;
import com.valberia.rt.code.bean.RealtimeResultData;
import com.valberia.rt.code.bean.RealtimeWaveData;
import com.valberia.rt.code.bean.TrainResult;

import java.text.DecimalFormat;

public class ResultParser {

    /**
     * Parse training case data
     *
     * @param data received frame
     * @return parsed results
     */
    public static CaseData parseCaseData(byte[] data) {
        CaseData trainData = new CaseData();
        // A new DecimalFormat is built on every call because DecimalFormat is not thread-safe. The
        // "0.00" pattern always prints two decimals, so a raw 1234 divided by 100 becomes "12.34".
        DecimalFormat df = new DecimalFormat("0.00");
        // Case number
        int caseNo = (data[2] & 0x7f) | ((data[3] & 0x7f) << 7);
        // Two 7-bit halves give at most 0x3FFF (16383), so this mask never changes the value. For
        // example, data[2]=0x05 and data[3]=0x02 give 5 | (2 << 7) = 261.
        caseNo = caseNo & 0xffff;
        trainData.setCaseNumber(caseNo);

        // Training时间 [Year] [月] [日] [时] [分] [秒]
        trainData.setTrainYear((data[4] & 0x7F) + 2000);
        trainData.setTrainMonth(data[5] & 0x7F);
        trainData.setTrainDay(data[6] & 0x7F);
        trainData.setTrainHour(data[7] & 0x7F);
        trainData.setTrainMin(data[8] & 0x7F);
        trainData.setTrainSec(data[9] & 0x7F);

        // Training mode
        trainData.setTrainMode(data[10] & 0x7F);
        // Target training quantity
        trainData.setTargetTrainingNumber(data[11] & 0x7F);
        // Impedance setting level
        trainData.setImpedanceLevel(data[12] & 0x7F);

        // Target work
        int TargetCapacity = (data[13] & 0x7f) | ((data[14] & 0x7f) << 7);
        TargetCapacity = TargetCapacity & 0xffff;
        // Raw units are hundredths. Raw 261 becomes 2.61f and is formatted as "2.61".
        trainData.setTargetCapacity(df.format(((float) (TargetCapacity * 1.00)) / 100));

        // Target flow
        int TargetFlow = (data[15] & 0x7f) | ((data[16] & 0x7f) << 7);
        TargetFlow = TargetFlow & 0xffff;
        trainData.setTargetFlow(df.format(((float) (TargetFlow * 1.00)) / 100));

        // Training score
        trainData.setTrainScore(data[17] & 0x7F);
        // Number of finished training groups
        trainData.setFinishTrainingNumber(data[18] & 0x7F);

        // Maximum work
        int MaxCapacity = (data[19] & 0x7f) | ((data[20] & 0x7f) << 7);
        MaxCapacity = MaxCapacity & 0xffff;
        trainData.setMaxCapacity(df.format(((float) (MaxCapacity * 1.00)) / 100));

        // average workload
        int AveCapacity = (data[21] & 0x7f) | ((data[22] & 0x7f) << 7);
        AveCapacity = AveCapacity & 0xffff;
        trainData.setAveCapacity(df.format(((float) (AveCapacity * 1.00)) / 100));

        // Maximum flow
        int MaxFlow = (data[23] & 0x7f) | ((data[24] & 0x7f) << 7);
        MaxFlow = MaxFlow & 0xffff;
        trainData.setMaxFlow(df.format(((float) (MaxFlow * 1.00)) / 100));

        // Average flow
        int AveFlow = (data[25] & 0x7f) | ((data[26] & 0x7f) << 7);
        AveFlow = AveFlow & 0xffff;
        trainData.setAveFlow(df.format(((float) (AveFlow * 1.00)) / 100));

        // Maximum功率
        int MaxPower = (data[27] & 0x7f) | ((data[28] & 0x7f) << 7);
        MaxPower = MaxPower & 0xffff;
        trainData.setMaxPower(df.format(((float) (MaxPower * 1.00)) / 100));

        // Average功率
        int AvePower = (data[29] & 0x7f) | ((data[30] & 0x7f) << 7);
        AvePower = AvePower & 0xffff;
        trainData.setAvePower(df.format(((float) (AvePower * 1.00)) / 100));

        // Maximum power pressure
        trainData.setMaxPressure((data[31] & 0x7F) + "");
        // Average power pressure
        trainData.setAvePressure((data[32] & 0x7F) + "");

        // 累计能量
        int TotalEnergy = (data[33] & 0x7f) | ((data[34] & 0x7f) << 7);
        TotalEnergy = TotalEnergy & 0xffff;
        // Unlike the other 14-bit fields in this frame, total energy is not scaled, so raw 261 is
        // stored as "261".
        trainData.setTotalEnergy(TotalEnergy + "");

        // Training持续时间
        int TrainDurationLow14 = (data[35] & 0x7f) | ((data[36] & 0x7f) << 7);
        // Duration spans three bytes, with data[37] supplying bits 14 to 20, so the maximum is
        // 0x1FFFFF and the 0xffffff mask leaves it unchanged. For example, 0x01, 0x00, 0x01 give 1
        // | (1 << 14) = 16385, which is formatted as "163.85".
        int TrainDuration = ((data[37] & 0x7f) << 14) | TrainDurationLow14;
        TrainDuration = TrainDuration & 0xffffff;
        trainData.setTrainDuration(df.format((float) (TrainDuration * 1.00 / 100)));

        // The case frame reads up to index 37, so it must hold at least 38 bytes.
        return trainData;

    }


    /**
     * Parse real-time training results
     *
     * @param data received frame
     * @return resolution results
     */
    public static RealtimeResultData parseRealtimeResult(byte[] data) {
        RealtimeResultData realResultData = new RealtimeResultData();
        DecimalFormat df = new DecimalFormat("0.00");
        // data[1] is the data mode. This frame must hold at least 12 bytes, because pressure is
        // read from index 11.
        realResultData.setDataMode(data[1] & 0x7F);
        // Training mode
        realResultData.setTrainModeNumber(data[2] & 0x7F);

        // work
        int Capacity = (data[3] & 0x7f) | ((data[4] & 0x7f) << 7);
        Capacity = Capacity & 0xffff;
        realResultData.setCapacity(df.format(((float) (Capacity * 1.00)) / 100));

        // Flow
        int AveFlow = (data[5] & 0x7f) | ((data[6] & 0x7f) << 7);
        AveFlow = AveFlow & 0xffff;
        realResultData.setAveFlow(df.format(((float) (AveFlow * 1.00)) / 100));

        // power
        int AvePower = (data[7] & 0x7f) | ((data[8] & 0x7f) << 7);
        AvePower = AvePower & 0xffff;
        realResultData.setAvePower(df.format(((float) (AvePower * 1.00)) / 100));

        // Cumulative energy
        int TotalEnergy = (data[9] & 0x7f) | ((data[10] & 0x7f) << 7);
        TotalEnergy = TotalEnergy & 0xffff;
        // Here cumulative energy is divided by 100, whereas parseCaseData and parseTrainResult
        // keep total energy as the raw integer.
        realResultData.setCumulativeEnergy(df.format(((float) (TotalEnergy * 1.00)) / 100));

        // Pressure
        realResultData.setAvePressure((data[11] & 0x7F) + "");
        // Pressure is a single 7-bit byte (0 to 127) passed through as a decimal string without
        // scaling.
        return realResultData;
    }


    /**
     * Parse real-time波形信息
     *
     * @param data received frame
     * @return parsed results
     */
    public static RealtimeWaveData parseRealtimeWave(byte[] data) {
        RealtimeWaveData realWaveData = new RealtimeWaveData();
        DecimalFormat df = new DecimalFormat("0.00");

        realWaveData.setDataMode(data[1] & 0x7F);

        // Same low-first 7-bit split that ProtocolCommands.buildDoublePara uses for its packet
        // number, so the value ranges from 0 to 16383.
        int PackageNumber = (data[2] & 0x7f) | ((data[3] & 0x7f) << 7);
        PackageNumber = PackageNumber & 0xffff;
        realWaveData.setPackageNumber(PackageNumber);


        // Training mode
        realWaveData.setTrainModeNumber(data[4] & 0x7F);

        // work
        int Capacity = (data[5] & 0x7f) | ((data[6] & 0x7f) << 7);
        Capacity = Capacity & 0xffff;
        realWaveData.setCapacity(df.format(((float) (Capacity * 1.00)) / 100));

        // Flow
        int Flow = (data[7] & 0x7f) | ((data[8] & 0x7f) << 7);
        Flow = Flow & 0xffff;
        realWaveData.setFlow(df.format(((float) (Flow * 1.00)) / 100));

        // power
        int Power = (data[9] & 0x7f) | ((data[10] & 0x7f) << 7);
        Power = Power & 0xffff;
        realWaveData.setPower(df.format(((float) (Power * 1.00)) / 100));

        //时间
        int Time = (data[11] & 0x7f) | ((data[12] & 0x7f) << 7);
        Time = Time & 0xffff;
        // Time is also in hundredths, so raw 150 is formatted as "1.50".
        realWaveData.setTime(df.format(((float) (Time * 1.00)) / 100));

        // The wave frame reads up to index 13, so it must hold at least 14 bytes.
        realWaveData.setPressure((data[13] & 0x7F) + "");
        return realWaveData;
    }

    /**
     * 解析训练结果
     *
     * @param data received frame
     * @return resolution results
     */
    public static TrainResult parseTrainResult(byte[] data) {
        // The fields are the same as in parseCaseData without the case number and timestamp, and
        // mostly sit nine bytes earlier. The exception is the finished-groups count, which comes
        // before the score here (indices 8 and 9) but after it in the case frame (indices 18 and
        // 17).
        TrainResult trainResult = new TrainResult();
        DecimalFormat df = new DecimalFormat("0.00");

        // Training mode
        trainResult.setTrainMode(data[1] & 0x7F);
        // Target training quantity
        trainResult.setTargetTrainingNumber(data[2] & 0x7F);

        // Impedance setting level
        trainResult.setImpedanceLevel(data[3] & 0x7F);

        // Target work
        int TargetCapacity = (data[4] & 0x7f) | ((data[5] & 0x7f) << 7);
        TargetCapacity = TargetCapacity & 0xffff;
        trainResult.setTargetCapacity(df.format(((float) (TargetCapacity * 1.00)) / 100));

        // Target flow
        int TargetFlow = (data[6] & 0x7f) | ((data[7] & 0x7f) << 7);
        TargetFlow = TargetFlow & 0xffff;
        trainResult.setTargetFlow(df.format(((float) (TargetFlow * 1.00)) / 100));

        // Number of finished training groups
        trainResult.setFinishTrainingNumber(data[8] & 0x7F);

        // Training score
        trainResult.setTrainScore(data[9] & 0x7F);

        // Maximum work
        int MaxCapacity = (data[10] & 0x7f) | ((data[11] & 0x7f) << 7);
        MaxCapacity = MaxCapacity & 0xffff;
        trainResult.setMaxCapacity(df.format(((float) (MaxCapacity * 1.00)) / 100));

        // average workload
        int AveCapacity = (data[12] & 0x7f) | ((data[13] & 0x7f) << 7);
        AveCapacity = AveCapacity & 0xffff;
        trainResult.setAveCapacity(df.format(((float) (AveCapacity * 1.00)) / 100));

        // Maximum flow
        int MaxFlow = (data[14] & 0x7f) | ((data[15] & 0x7f) << 7);
        MaxFlow = MaxFlow & 0xffff;
        trainResult.setMaxFlow(df.format(((float) (MaxFlow * 1.00)) / 100));

        // Average flow
        int AveFlow = (data[16] & 0x7f) | ((data[17] & 0x7f) << 7);
        AveFlow = AveFlow & 0xffff;
        trainResult.setAveFlow(df.format(((float) (AveFlow * 1.00)) / 100));


        // Maximum功率
        int MaxPower = (data[18] & 0x7f) | ((data[19] & 0x7f) << 7);
        MaxPower = MaxPower & 0xffff;
        trainResult.setMaxPower(df.format(((float) (MaxPower * 1.00)) / 100));

        // Average功率
        int AvePower = (data[20] & 0x7f) | ((data[21] & 0x7f) << 7);
        AvePower = AvePower & 0xffff;
        trainResult.setAvePower(df.format(((float) (AvePower * 1.00)) / 100));

        // Maximum power pressure
        trainResult.setMaxPressure((data[22] & 0x7F) + "");
        // Average power pressure
        trainResult.setAvePressure((data[23] & 0x7F) + "");

        // 累计能量
        int TotalEnergy = (data[24] & 0x7f) | ((data[25] & 0x7f) << 7);
        TotalEnergy = TotalEnergy & 0xffff;
        // Total energy is kept as the raw integer without division by 100, matching parseCaseData.
        trainResult.setTotalEnergy(TotalEnergy + "");

        // Training持续时间
        int TrainDurationLow14 = (data[26] & 0x7f) | ((data[27] & 0x7f) << 7);
        int TrainDuration = ((data[28] & 0x7f) << 14) | TrainDurationLow14;
        TrainDuration = TrainDuration & 0xffffff;
        // The result frame reads up to index 28, so it must hold at least 29 bytes. Duration is
        // rebuilt from three 7-bit bytes exactly as in parseCaseData.
        trainResult.setTrainDuration(df.format((float) (TrainDuration * 1.00 / 100)));
        return trainResult;

    }

    /**
     * Calculate checksum over all bytes except the last one
     *
     * @param b data buffer
     * @return check sum value in [0, 0x7F]
     * 计算校验和，返回值范围[0,0x7F]
     */
    public static byte checksumByte(byte[] b) {
        // Uses the same rule as ProtocolCommands.checksum but returns a byte. The last byte is
        // skipped because that slot carries the checksum itself. An empty or one-byte array yields
        // 0. For example, {0x91, 0x05, x} gives 0x91 + 0x05 = 0x96, and 0x96 & 0x7F = 0x16.
        int sum = 0;
        int i;

        // sum all bytes except the last one
        for (i = 0; i < b.length - 1; i++) {
            // The 0x00ff mask treats each byte as unsigned. Without it, 0x91 would add -111
            // instead of 145.
            sum += (0x00ff & b[i]);
        }

        // keep the low 7 bits
        return (byte) (sum & 0x007F);
    }

    /**
     * Reads patch, minor and major from indices 4, 5 and 6 and prints them in reverse order. For
     * example, data[4]=3, data[5]=2, data[6]=1 give "1.2.3". The frame must hold at least 7 bytes.
     */
    public static String parseVersion(byte[] data) {
        StringBuilder version = new StringBuilder();
        int patch = data[4] & 0x7F;
        int minor = data[5] & 0x7F;
        int major = data[6] & 0x7F;
        version.append(major)
                .append(".")
                .append(minor)
                .append(".")
                .append(patch);

        return version.toString();
    }
}
