package app.packet;

import app.device.data.BodyMetrics;
import app.device.data.FloatMetrics;
import app.device.data.MeasureResult;
import app.device.data.PostureMetrics;
import app.device.data.WaveData2;
import app.device.data.WaveSample;

/**
 * Every byte in these frames carries only its low 7 bits. A two-byte field is low group first,
 * then high group shifted by 7, so it ranges from 0 to 16383. For example, bytes 0x10 and 0x02
 * give 16 + 256 = 272, which is 2.72 after dividing by 100. No method checks the array length, so
 * a short frame throws ArrayIndexOutOfBoundsException.
 */
public class FrameDecoder {

    // 每个字节只携带低 7 位数据
    private static final int DATA_MASK = 0x7f;
    /**
     * Two 7-bit groups never exceed 0x3fff, so this mask never changes a two-group value.
     */
    private static final int MASK_16BITS = 0xffff;

    // ---------- 时间戳包解析 ----------
    public static MeasureResult parseMeasureResult(byte[] f) {
        // The year byte is an offset (0..127) that is added to 2000.
        int y = (f[0] & DATA_MASK) + 2000; int mo = f[1]&DATA_MASK; int d = f[2]&DATA_MASK;
        int h = f[3]&DATA_MASK; int mi = f[4]&DATA_MASK; int s = f[5]&DATA_MASK; int wd = f[6]&DATA_MASK;
        // Index and duration each join two 7-bit groups, low group first, so each stays within
        // 0..16383.
        int tz = f[7]&DATA_MASK; int idx = (( f[8]&DATA_MASK) | ((f[9]&DATA_MASK)<<7) & 0xFFFF);
        int dur = ((f[10]&DATA_MASK) | ((f[11]&DATA_MASK)<<7) & 0xFFFF);
        int reg = f[12]&DATA_MASK; int sub = f[13]&DATA_MASK; int rn = f[14]&DATA_MASK;
        // The frame must hold at least 23 bytes. The name is bytes 15..22, decoded with the
        // platform default charset; zero padding is kept as NUL characters.
        byte[] namb = new byte[8]; System.arraycopy(f,15,namb,0,8);
        String name = new String(namb);
        MeasureResult r = new MeasureResult();
        r.setYear(y); r.setMonth(mo); r.setDay(d); r.setHour(h); r.setMinute(mi); r.setSecond(s); r.setSex(wd); r.setAge(tz);
        r.setHeight(idx); r.setWeight(dur); r.setStandard(reg); r.setSmoke(sub); r.setDrug(rn); r.setUserId(name);
        return r;
    }

    // ---------- 完整测量数据 ----------
    public static WaveData2 parseWaveData(byte[] f92) {
        float ampMean    = (float)(((f92[0]&DATA_MASK) | (f92[1]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float ampStd     = (float)(((f92[2]&DATA_MASK) | (f92[3]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float ampMax     = (float)(((f92[4]&DATA_MASK) | (f92[5]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float ampMin     = (float)(((f92[6]&DATA_MASK) | (f92[7]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float frqMean    = (float)(((f92[8]&DATA_MASK) | (f92[9]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float frqStd     = (float)(((f92[10]&DATA_MASK) | (f92[11]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float frqMax     = (float)(((f92[12]&DATA_MASK) | (f92[13]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float frqMin     = (float)(((f92[14]&DATA_MASK) | (f92[15]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float lmMax      = (float)(((f92[16]&DATA_MASK) | (f92[17]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float lmMin      = (float)(((f92[18]&DATA_MASK) | (f92[19]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float rmMax      = (float)(((f92[20]&DATA_MASK) | (f92[21]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float rmMin      = (float)(((f92[22]&DATA_MASK) | (f92[23]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float diff       = (float)(((f92[24]&DATA_MASK) | (f92[25]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float vib        = (float)(((f92[26]&DATA_MASK) | (f92[27]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float lmDist     = (float)(((f92[28]&DATA_MASK) | (f92[29]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float rmDist     = (float)(((f92[30]&DATA_MASK) | (f92[31]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float lmRms      = (float)(((f92[32]&DATA_MASK) | (f92[33]&DATA_MASK)<<7)&0x7ffff) / 100f;
        float lgRms      = (float)(((f92[34]&DATA_MASK) | (f92[35]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float rgRms      = (float)(((f92[36]&DATA_MASK) | (f92[37]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float lgMean     = (float)(((f92[38]&DATA_MASK) | (f92[39]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float rgMean     = (float)(((f92[40]&DATA_MASK) | (f92[41]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float acMean     = (float)(((f92[42]&DATA_MASK) | (f92[43]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float acRms      = (float)(((f92[44]&DATA_MASK) | (f92[45]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float avg        = (float)(((f92[46]&DATA_MASK) | (f92[47]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float adc        = (float)(((f92[48]&DATA_MASK) | (f92[49]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float rmsMean    = (float)(((f92[50]&DATA_MASK) | (f92[51]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float intgMean   = (float)(((f92[52]&DATA_MASK) | (f92[53]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float dynDiff    = (float)(((f92[54]&DATA_MASK) | (f92[55]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float balance    = (float)(((f92[56]&DATA_MASK) | (f92[57]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float esMean     = (float)(((f92[58]&DATA_MASK) | (f92[59]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float nlFactor   = (float)(((f92[60]&DATA_MASK) | (f92[61]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float ldYouct    = (float)(((f92[62]&DATA_MASK) | (f92[63]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float rdYouct    = (float)(((f92[64]&DATA_MASK) | (f92[65]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float pk2pk      = (float)(((f92[66]&DATA_MASK) | (f92[67]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float lmAvg      = (float)(((f92[68]&DATA_MASK) | (f92[69]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float rmAvg      = (float)(((f92[70]&DATA_MASK) | (f92[71]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float dcStd      = (float)(((f92[72]&DATA_MASK) | (f92[73]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float dcMax      = (float)(((f92[74]&DATA_MASK) | (f92[75]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float dcMin      = (float)(((f92[76]&DATA_MASK) | (f92[77]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float ldMean     = (float)(((f92[78]&DATA_MASK) | (f92[79]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float rdMean     = (float)(((f92[80]&DATA_MASK) | (f92[81]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float ldStd      = (float)(((f92[82]&DATA_MASK) | (f92[83]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float rdStd      = (float)(((f92[84]&DATA_MASK) | (f92[85]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float tempMean   = (float)(((f92[86]&DATA_MASK) | (f92[87]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float ldSkew     = (float)(((f92[88]&DATA_MASK) | (f92[89]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float rdSkew     = (float)(((f92[90]&DATA_MASK) | (f92[91]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float ldKurt     = (float)(((f92[92]&DATA_MASK) | (f92[93]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float rdKurt     = (float)(((f92[94]&DATA_MASK) | (f92[95]&DATA_MASK)<<7)&MASK_16BITS) / 100f;
        float kurtDiff   = (float)(((f92[96]&DATA_MASK) | (f92[97]&DATA_MASK)<<7)&MASK_16BITS) / 100f;

        // 带符号位的特殊处理
        int zpdRaw = ((f92[98]&DATA_MASK) | (f92[99]&0x3f)<<7)&MASK_16BITS;
        float zpd = (f92[99]&0x40)>>6==0 ? zpdRaw/100f : -(zpdRaw/100f);
        int z11000Raw = ((f92[100]&DATA_MASK) | (f92[101]&0x3f)<<7)&MASK_16BITS;
        // This uses the same sign rule as zpd. Negating before dividing by 100 gives the same
        // result as negating afterwards.
        float z11000 = ((f92[101]&0x40)>>6==0 ? (float) z11000Raw : -z11000Raw)/100f;

        WaveData2 w = new WaveData2();
        w.setFvc(ampMean); w.setFev05(ampStd); w.setFev055(ampMax); w.setFev06(ampMin); w.setFev065(frqMean); w.setFev07(frqStd);
        w.setFev075(frqMax); w.setFev08(frqMin); w.setFev085(lmMax); w.setFev09(lmMin); w.setFev095(rmMax); w.setFev1(rmMin);
        w.setFev2(diff); w.setFev3(vib); w.setFev4(lmDist); w.setFev5(rmDist); w.setFev6(lmRms); w.setMef(lgRms); w.setPef(rgRms);
        w.setPefTime(lgMean); w.setMet2575(rgMean); w.setFet(acMean); w.setFef02to12(acRms); w.setFef10(avg); w.setFef25(adc);
        w.setFef50(rmsMean); w.setFef75(intgMean); w.setFef85(dynDiff); w.setFef90(balance); w.setFef2575(esMean); w.setFef7585(nlFactor);
        w.setFivc(ldYouct); w.setFiv05(rdYouct); w.setFiv1(pk2pk); w.setFiv3(lmAvg); w.setFiv6(rmAvg); w.setPif(dcStd);
        w.setMif(dcMax); w.setFif25(dcMin); w.setFif50(ldMean); w.setFif75(rdMean); w.setFif2550(ldStd); w.setFif2575(rdStd);
        w.setEla(tempMean); w.setEvolVext(ldSkew); w.setOi(rdSkew); w.setAti(ldKurt); w.setCvi(rdKurt); w.setMvvCal(kurtDiff);
        w.setMtc7550(zpd); w.setMtc5025(z11000);
        return w;
    }

    // ---------- 短格式 ----------
    public static PostureMetrics parsePostureMetrics(byte[] b) {
        float lmAvg   = (float) (((b[0]  & DATA_MASK) | (b[1]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float rmAvg   = (float) (((b[2]  & DATA_MASK) | (b[3]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float dcAvg   = (float) (((b[4]  & DATA_MASK) | (b[5]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float vibAvg  = (float) (((b[6]  & DATA_MASK) | (b[7]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float b1k     = (float) (((b[8]  & DATA_MASK) | (b[9]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float bbg     = (float) (((b[10] & DATA_MASK) | (b[11] & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float bar     = (float) (((b[12] & DATA_MASK) | (b[13] & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float bend    = (float) (((b[14] & DATA_MASK) | (b[15] & DATA_MASK) << 7) & MASK_16BITS) / 100f;

        PostureMetrics d = new PostureMetrics();
        d.setMv(lmAvg); d.setRr(rmAvg); d.setBr(dcAvg); d.setVr(vibAvg);
        d.setTv(b1k);   d.setTi(bbg);   d.setTe(bar);     d.setTtot(bend);
        return d;
    }

    // ---------- 精简格式 ----------
    public static BodyMetrics parseBodyMetrics(byte[] b) {
        float lm45  = (float) (((b[0]  & DATA_MASK) | (b[1]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float rm45  = (float) (((b[2]  & DATA_MASK) | (b[3]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float acAvg = (float) (((b[4]  & DATA_MASK) | (b[5]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float lmR   = (float) (((b[6]  & DATA_MASK) | (b[7]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float rmR   = (float) (((b[8]  & DATA_MASK) | (b[9]  & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float lwAvg = (float) (((b[10] & DATA_MASK) | (b[11] & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float rwAvg = (float) (((b[12] & DATA_MASK) | (b[13] & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float lFr   = (float) (((b[14] & DATA_MASK) | (b[15] & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float rFr   = (float) (((b[16] & DATA_MASK) | (b[17] & DATA_MASK) << 7) & MASK_16BITS) / 100f;
        float dFr   = (float) (((b[18] & DATA_MASK) | (b[19] & DATA_MASK) << 7) & MASK_16BITS) / 100f;

        BodyMetrics r = new BodyMetrics();
        r.setMvv(lm45); r.setRr(rm45); r.setTv(acAvg); r.setBsa(lmR);
        r.setMvvt(rmR);  r.setAvi(lwAvg); r.setMvv43(rwAvg);
        r.setTi(lFr);  r.setTe(rFr);   r.setTtot(dFr);
        return r;
    }

    // ---------- 扩展格式 ----------
    public static FloatMetrics parseFloatMetrics(byte[] b) {
        float lmR    = (float) (((b[0]  & DATA_MASK) | (b[1]  & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float l45c   = (float) (((b[2]  & DATA_MASK) | (b[3]  & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float r45c   = (float) (((b[4]  & DATA_MASK) | (b[5]  & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float acAvg  = (float) (((b[6]  & DATA_MASK) | (b[7]  & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float wRms   = (float) (((b[8]  & DATA_MASK) | (b[9]  & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float lmRms  = (float) (((b[10] & DATA_MASK) | (b[11] & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float rmRms  = (float) (((b[12] & DATA_MASK) | (b[13] & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float lh     = (float) (((b[14] & DATA_MASK) | (b[15] & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float rh     = (float) (((b[16] & DATA_MASK) | (b[17] & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float lAvg   = (float) (((b[18] & DATA_MASK) | (b[19] & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float rAvg   = (float) (((b[20] & DATA_MASK) | (b[21] & DATA_MASK) << 7) & MASK_16BITS)/100f;
        float bend   = (float) (((b[22] & DATA_MASK) | (b[23] & DATA_MASK) << 7) & MASK_16BITS)/100f;

        FloatMetrics r = new FloatMetrics();
        r.setVc(lmR); r.setIc(l45c); r.setErv(r45c); r.setIrv(acAvg); r.setEvc(wRms); r.setIvc(lmRms);
        r.setTv(rmRms); r.setVe(lh); r.setRr(rh); r.setTi(lAvg); r.setTe(rAvg); r.setTtot(bend);
        return r;
    }

    // ---------- 三合一 ----------
    // 字节 5、6 携带各数据字节被截掉的最高位
    public static WaveSample parseWaveSample(byte[] b) {
        // Each axis is a little-endian 32-bit int rebuilt from four data bytes. The nth flag bit
        // restores bit 7 of the nth data byte: b[5] bits 0-3 serve x, b[5] bits 4-6 plus b[6] bit
        // 0 serve y, and b[6] bits 1-4 serve z. The frame therefore needs at least 19 bytes, and
        // bytes 0..4 are not read. For example, b[7]=0x10, b[8]=0x27 and no flags give 10000,
        // which is 1.0.
        float axIn = (float) (((b[7] & DATA_MASK) | ((b[5] & 0x1) << 7)&0xFF) |
                             ((b[8] & DATA_MASK) | ((b[5] & 0x2) << 6)&0xFF) << 8 |
                             ((b[9] & DATA_MASK) | ((b[5] & 0x4) << 5)&0xFF) << 16 |
                             ((b[10] & DATA_MASK) | ((b[5] & 0x8) << 4)&0xFF) << 24 )/10000f;

        // When the restored top byte has bit 7 set, the int is negative in two's complement. For
        // example, four restored 0xFF bytes give -1, which is -0.0001.
        float ayIn = (float) (((b[11] & DATA_MASK) | ((b[5] & 0x10) << 3)&0xFF) |
                             ((b[12] & DATA_MASK) | ((b[5] & 0x20) << 2)&0xFF) << 8 |
                             ((b[13] & DATA_MASK) | ((b[5] & 0x40) << 1)&0xFF) << 16 |
                             ((b[14] & DATA_MASK) | ((b[6] & 0x1) << 7)&0xFF) << 24 )/10000f;

        float azIn = (float) (((b[15] & DATA_MASK) | ((b[6] & 0x2) << 6)&0xFF) |
                             ((b[16] & DATA_MASK) | ((b[6] & 0x4) << 5)&0xFF) << 8 |
                             ((b[17] & DATA_MASK) | ((b[6] & 0x8) << 4)&0xFF) << 16 |
                             ((b[18] & DATA_MASK) | ((b[6] & 0x10) << 3)&0xFF) << 24 )/10000f;

        WaveSample v = new WaveSample ();

        v.setSpeed( axIn );
        v.setCapacity( ayIn );
        v.setTime( azIn );

        return v;


    }

    // ---------- 校验值 ----------
    public static byte checksum(byte[] p) {
        int s=0; for(int i=0;i<p.length-1;i++) s+=p[i]&DATA_MASK;
        return (byte)(s&DATA_MASK);
    }

}
