/*
 * Turns raw byte frames from a measuring device into data objects, using one static method for
 * each frame layout. Every byte carries seven data bits, so most numbers are rebuilt from two
 * bytes, low group first, and divided by 100. Two fields of the full measurement carry a sign bit
 * instead. The combined sample restores the dropped top bits from two flag bytes. No method checks
 * the frame length, so a short frame throws ArrayIndexOutOfBoundsException. checksum sums every
 * byte except the last into a 7-bit value.
 */
package app.packet;

import app.device.data.BodyMetrics;
import app.device.data.FloatMetrics;
import app.device.data.MeasureResult;
import app.device.data.PostureMetrics;
import app.device.data.WaveData2;
import app.device.data.WaveSample;

/**
 * Holds no state. Every method reads its fields from index 0 of the array it is given, so that
 * array must start at the first field.
 */
public class FrameDecoder {

    // 每个字节只携带低 7 位数据
    private static final int DATA_MASK = 0x7f;
    /**
     * A pair of 7-bit groups peaks at 127 | 127<<7 = 16383, so applying this mask to a paired
     * value leaves it unchanged.
     */
    private static final int MASK_16BITS = 0xffff;

    // ---------- 时间戳包解析 ----------
    public static MeasureResult parseMeasureResult(byte[] f) {
        // Each field here is the low seven bits of one byte. The year therefore spans 2000..2127,
        // and month, day, hour, minute and second each span 0..127, with no calendar check made
        // here.
        int year = (f[0] & DATA_MASK) + 2000; int month = f[1]&DATA_MASK; int day = f[2]&DATA_MASK;
        int hour = f[3]&DATA_MASK; int minute = f[4]&DATA_MASK; int second = f[5]&DATA_MASK; int sex = f[6]&DATA_MASK;
        // Height and weight each join two 7-bit groups, low group first, so each stays within
        // 0..16383.
        int age = f[7]&DATA_MASK; int height = (( f[8]&DATA_MASK) | ((f[9]&DATA_MASK)<<7) & MASK_16BITS);
        // Worked example: f[10]=0x46 and f[11]=0x00 give 70. f[11]=0x01 would add 128, giving 198.
        int weight = ((f[10]&DATA_MASK) | ((f[11]&DATA_MASK)<<7) & MASK_16BITS);
        // Standard, smoke and drug are single 7-bit bytes, each in 0..127.
        int standard = f[12]&DATA_MASK; int smoke = f[13]&DATA_MASK; int drug = f[14]&DATA_MASK;
        // The frame must hold at least 23 bytes. The user id is bytes 15..22, decoded with the
        // platform default charset; zero padding is kept as NUL characters.
        byte[] userIdBytes = new byte[8]; System.arraycopy(f,15,userIdBytes,0,8);
        String userId = new String(userIdBytes);
        MeasureResult r = new MeasureResult();
        r.setYear(year); r.setMonth(month); r.setDay(day); r.setHour(hour); r.setMinute(minute); r.setSecond(second); r.setSex(sex); r.setAge(age);
        r.setHeight(height); r.setWeight(weight); r.setStandard(standard); r.setSmoke(smoke); r.setDrug(drug); r.setUserId(userId);
        return r;
    }

    // ---------- 完整测量数据 ----------
    public static WaveData2 parseWaveData(byte[] frame) {
        // The 49 fields from fvc to mvvCal use consecutive byte pairs 0..97, low group first. Each
        // gives 0..16383, which is 0.00..163.83 after dividing by 100. Example: frame[0]=0x2C and
        // frame[1]=0x03 give 44 | 384 = 428, so fvc is 4.28. Bytes 98..101 are read later, so the
        // frame needs at least 102 bytes.
        float fvc        = (((frame[0]&DATA_MASK) | (frame[1]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev05      = (((frame[2]&DATA_MASK) | (frame[3]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev055     = (((frame[4]&DATA_MASK) | (frame[5]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev06      = (((frame[6]&DATA_MASK) | (frame[7]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev065     = (((frame[8]&DATA_MASK) | (frame[9]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev07      = (((frame[10]&DATA_MASK) | (frame[11]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev075     = (((frame[12]&DATA_MASK) | (frame[13]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev08      = (((frame[14]&DATA_MASK) | (frame[15]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev085     = (((frame[16]&DATA_MASK) | (frame[17]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev09      = (((frame[18]&DATA_MASK) | (frame[19]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev095     = (((frame[20]&DATA_MASK) | (frame[21]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev1       = (((frame[22]&DATA_MASK) | (frame[23]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev2       = (((frame[24]&DATA_MASK) | (frame[25]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev3       = (((frame[26]&DATA_MASK) | (frame[27]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev4       = (((frame[28]&DATA_MASK) | (frame[29]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fev5       = (((frame[30]&DATA_MASK) | (frame[31]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        // fev6 masks with 0x7ffff instead of MASK_16BITS. A paired value never exceeds 16383, so
        // both masks give the same result.
        float fev6       = (((frame[32]&DATA_MASK) | (frame[33]&DATA_MASK)<<7)&0x7ffff) / 100f;
        float mef        = (((frame[34]&DATA_MASK) | (frame[35]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float pef        = (((frame[36]&DATA_MASK) | (frame[37]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float pefTime    = (((frame[38]&DATA_MASK) | (frame[39]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float met2575    = (((frame[40]&DATA_MASK) | (frame[41]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fet        = (((frame[42]&DATA_MASK) | (frame[43]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fef02to12  = (((frame[44]&DATA_MASK) | (frame[45]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fef10      = (((frame[46]&DATA_MASK) | (frame[47]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fef25      = (((frame[48]&DATA_MASK) | (frame[49]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fef50      = (((frame[50]&DATA_MASK) | (frame[51]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fef75      = (((frame[52]&DATA_MASK) | (frame[53]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fef85      = (((frame[54]&DATA_MASK) | (frame[55]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fef90      = (((frame[56]&DATA_MASK) | (frame[57]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fef2575    = (((frame[58]&DATA_MASK) | (frame[59]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fef7585    = (((frame[60]&DATA_MASK) | (frame[61]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fivc       = (((frame[62]&DATA_MASK) | (frame[63]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fiv05      = (((frame[64]&DATA_MASK) | (frame[65]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fiv1       = (((frame[66]&DATA_MASK) | (frame[67]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fiv3       = (((frame[68]&DATA_MASK) | (frame[69]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fiv6       = (((frame[70]&DATA_MASK) | (frame[71]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float pif        = (((frame[72]&DATA_MASK) | (frame[73]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float mif        = (((frame[74]&DATA_MASK) | (frame[75]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fif25      = (((frame[76]&DATA_MASK) | (frame[77]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fif50      = (((frame[78]&DATA_MASK) | (frame[79]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fif75      = (((frame[80]&DATA_MASK) | (frame[81]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fif2550    = (((frame[82]&DATA_MASK) | (frame[83]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float fif2575    = (((frame[84]&DATA_MASK) | (frame[85]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float ela        = (((frame[86]&DATA_MASK) | (frame[87]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float evolVext   = (((frame[88]&DATA_MASK) | (frame[89]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float oi         = (((frame[90]&DATA_MASK) | (frame[91]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float ati        = (((frame[92]&DATA_MASK) | (frame[93]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float cvi        = (((frame[94]&DATA_MASK) | (frame[95]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float mvvCal     = (((frame[96]&DATA_MASK) | (frame[97]&DATA_MASK)<<7)&MASK_16BITS) / 100f;

        // 带符号位的特殊处理
        int mtc7550Raw = ((frame[98]&DATA_MASK) | (frame[99]&0x3f)<<7)&MASK_16BITS;
        // Example: frame[98]=0x10 and frame[99]=0x41 give a magnitude of 16 | 128 = 144. The set
        // 0x40 bit makes the result -1.44, while frame[99]=0x01 would give 1.44.
        float mtc7550 = (frame[99]&0x40)>>6==0 ? mtc7550Raw/100f : -(mtc7550Raw/100f);
        // Bytes 100 and 101 use the same six-bit magnitude layout, so this field also spans
        // -81.91..81.91.
        int mtc5025Raw = ((frame[100]&DATA_MASK) | (frame[101]&0x3f)<<7)&MASK_16BITS;
        // This uses the same sign rule as mtc7550. Negating before dividing by 100 gives the same
        // result as negating afterwards.
        float mtc5025 = ((frame[101]&0x40)>>6==0 ? (float) mtc5025Raw : -mtc5025Raw)/100f;

        // All 51 decoded values are copied into a new WaveData2, and the frame array is not kept.
        WaveData2 w = new WaveData2();
        w.setFvc(fvc); w.setFev05(fev05); w.setFev055(fev055); w.setFev06(fev06); w.setFev065(fev065); w.setFev07(fev07);
        w.setFev075(fev075); w.setFev08(fev08); w.setFev085(fev085); w.setFev09(fev09); w.setFev095(fev095); w.setFev1(fev1);
        w.setFev2(fev2); w.setFev3(fev3); w.setFev4(fev4); w.setFev5(fev5); w.setFev6(fev6); w.setMef(mef); w.setPef(pef);
        w.setPefTime(pefTime); w.setMet2575(met2575); w.setFet(fet); w.setFef02to12(fef02to12); w.setFef10(fef10); w.setFef25(fef25);
        w.setFef50(fef50); w.setFef75(fef75); w.setFef85(fef85); w.setFef90(fef90); w.setFef2575(fef2575); w.setFef7585(fef7585);
        w.setFivc(fivc); w.setFiv05(fiv05); w.setFiv1(fiv1); w.setFiv3(fiv3); w.setFiv6(fiv6); w.setPif(pif);
        w.setMif(mif); w.setFif25(fif25); w.setFif50(fif50); w.setFif75(fif75); w.setFif2550(fif2550); w.setFif2575(fif2575);
        w.setEla(ela); w.setEvolVext(evolVext); w.setOi(oi); w.setAti(ati); w.setCvi(cvi); w.setMvvCal(mvvCal);
        w.setMtc7550(mtc7550); w.setMtc5025(mtc5025);
        return w;
    }

    // ---------- 短格式 ----------
    public static PostureMetrics parsePostureMetrics(byte[] b) {
        // Eight values come from byte pairs 0..15 with the same 7-bit pairing and /100 scaling, so
        // the array needs at least 16 bytes. Example: b[0]=0x64 and b[1]=0x00 give 100, so mv is
        // 1.00. Bytes past index 15 are ignored.
        float mv      = (((b[0]  & DATA_MASK) | (b[1]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float rr      = (((b[2]  & DATA_MASK) | (b[3]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float br      = (((b[4]  & DATA_MASK) | (b[5]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float vr      = (((b[6]  & DATA_MASK) | (b[7]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float tv      = (((b[8]  & DATA_MASK) | (b[9]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float ti      = (((b[10] & DATA_MASK) | (b[11] & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float te      = (((b[12] & DATA_MASK) | (b[13] & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float ttot    = (((b[14] & DATA_MASK) | (b[15] & DATA_MASK) << 7) & MASK_16BITS) / 100f;

        PostureMetrics d = new PostureMetrics();
        d.setMv(mv); d.setRr(rr); d.setBr(br); d.setVr(vr);
        d.setTv(tv);   d.setTi(ti);   d.setTe(te);     d.setTtot(ttot);
        return d;
    }

    // ---------- 精简格式 ----------
    public static BodyMetrics parseBodyMetrics(byte[] b) {
        // Ten values come from byte pairs 0..19, so at least 20 bytes are needed, and each value
        // spans 0.00..163.83. Example: b[2]=0x0F and b[3]=0x00 give 15, so rr is 0.15.
        float mvv   = (((b[0]  & DATA_MASK) | (b[1]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float rr    = (((b[2]  & DATA_MASK) | (b[3]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float tv    = (((b[4]  & DATA_MASK) | (b[5]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float bsa   = (((b[6]  & DATA_MASK) | (b[7]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float mvvt  = (((b[8]  & DATA_MASK) | (b[9]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float avi   = (((b[10] & DATA_MASK) | (b[11] & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float mvv43 = (((b[12] & DATA_MASK) | (b[13] & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float ti    = (((b[14] & DATA_MASK) | (b[15] & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float te    = (((b[16] & DATA_MASK) | (b[17] & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float ttot  = (((b[18] & DATA_MASK) | (b[19] & DATA_MASK) << 7) & MASK_16BITS) / 100f;

        BodyMetrics r = new BodyMetrics();
        r.setMvv(mvv); r.setRr(rr); r.setTv(tv); r.setBsa(bsa);
        r.setMvvt(mvvt);  r.setAvi(avi); r.setMvv43(mvv43);
        r.setTi(ti);  r.setTe(te);   r.setTtot(ttot);
        return r;
    }

    // ---------- 扩展格式 ----------
    public static FloatMetrics parseFloatMetrics(byte[] b) {
        // Twelve values come from byte pairs 0..23, so the frame needs at least 24 bytes. Example:
        // b[0]=0x00 and b[1]=0x01 give 128, so vc is 1.28.
        float vc     = (((b[0]  & DATA_MASK) | (b[1]  & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float ic     = (((b[2]  & DATA_MASK) | (b[3]  & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float erv    = (((b[4]  & DATA_MASK) | (b[5]  & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float irv    = (((b[6]  & DATA_MASK) | (b[7]  & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float evc    = (((b[8]  & DATA_MASK) | (b[9]  & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float ivc    = (((b[10] & DATA_MASK) | (b[11] & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float tv     = (((b[12] & DATA_MASK) | (b[13] & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float ve     = (((b[14] & DATA_MASK) | (b[15] & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float rr     = (((b[16] & DATA_MASK) | (b[17] & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float ti     = (((b[18] & DATA_MASK) | (b[19] & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float te     = (((b[20] & DATA_MASK) | (b[21] & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float ttot   = (((b[22] & DATA_MASK) | (b[23] & DATA_MASK) << 7) & MASK_16BITS)/100f;

        FloatMetrics r = new FloatMetrics();
        r.setVc(vc); r.setIc(ic); r.setErv(erv); r.setIrv(irv); r.setEvc(evc); r.setIvc(ivc);
        r.setTv(tv); r.setVe(ve); r.setRr(rr); r.setTi(ti); r.setTe(te); r.setTtot(ttot);
        return r;
    }

    // ---------- 三合一 ----------
    // 字节 5、6 携带各数据字节被截掉的最高位
    public static WaveSample parseWaveSample(byte[] b) {
        // Each value is a little-endian 32-bit int rebuilt from four data bytes. The nth flag bit
        // restores bit 7 of the nth data byte: b[5] bits 0-3 serve speed, b[5] bits 4-6 plus b[6]
        // bit 0 serve capacity, and b[6] bits 1-4 serve time. The frame therefore needs at least 19 bytes, and
        // bytes 0..4 are not read. For example, b[7]=0x10, b[8]=0x27 and no flags give 10000,
        // which is 1.0.
        float speed = (((b[7] & DATA_MASK) | ((b[5] & 0x1) << 7)&0xFF) |
                             ((b[8] & DATA_MASK) | ((b[5] & 0x2) << 6)&0xFF) << 8 |
                             ((b[9] & DATA_MASK) | ((b[5] & 0x4) << 5)&0xFF) << 16 |
                             ((b[10] & DATA_MASK) | ((b[5] & 0x8) << 4)&0xFF) << 24 )/10000f;

        // When the restored top byte, b[14], has bit 7 set, the rebuilt int is negative in two's
        // complement, so capacity can fall below zero. Example: b[11..14]=0x7F with every capacity
        // flag set gives four 0xFF bytes, which is -1, and so -0.0001.
        float capacity = (((b[11] & DATA_MASK) | ((b[5] & 0x10) << 3)&0xFF) |
                             ((b[12] & DATA_MASK) | ((b[5] & 0x20) << 2)&0xFF) << 8 |
                             ((b[13] & DATA_MASK) | ((b[5] & 0x40) << 1)&0xFF) << 16 |
                             ((b[14] & DATA_MASK) | ((b[6] & 0x1) << 7)&0xFF) << 24 )/10000f;

        // Time restores its top bits the same way. Example: b[15]=0x00 with b[6]=0x02 sets bit 7,
        // giving 128, and b[16]=0x01 adds 256. The total is 384, so time is 0.0384.
        float time = (((b[15] & DATA_MASK) | ((b[6] & 0x2) << 6)&0xFF) |
                             ((b[16] & DATA_MASK) | ((b[6] & 0x4) << 5)&0xFF) << 8 |
                             ((b[17] & DATA_MASK) | ((b[6] & 0x8) << 4)&0xFF) << 16 |
                             ((b[18] & DATA_MASK) | ((b[6] & 0x10) << 3)&0xFF) << 24 )/10000f;

        WaveSample v = new WaveSample ();

        v.setSpeed( speed );
        v.setCapacity( capacity );
        v.setTime( time );

        return v;


    }

    // ---------- 校验值 ----------
    public static byte checksum(byte[] p) {
        // Adds the low seven bits of every byte except the last and keeps the sum modulo 128, so
        // the result lies in 0..127. Example: {0x10, 0x20, 0x7F, any} sums to 175, which is
        // returned as 47. An empty array skips the loop and returns 0, and a null array throws
        // NullPointerException. Int overflow cannot change the low seven bits, because 128 divides
        // 2^32.
        int s=0; for(int i=0;i<p.length-1;i++) s+=p[i]&DATA_MASK;
        return (byte)(s&DATA_MASK);
    }

}
