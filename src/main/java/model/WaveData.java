/*
 * Immutable holder for one live wave frame as FrameParser.parseWave builds it. Each field keeps
 * the masked bits it was given, so red and seq are 0 or 1, ecgWave and ir are 0 to 15, and pleth
 * is 0 to 127.
 */
package model;

/**
 * One live wave frame: signal intensity (ecgWave), a flag bit (red), the pulse wave point (pleth),
 * the bar graph (ir) and the finger-out flag (seq).
 */
public class WaveData {
    private int ecgWave;
    private int red;
    private int pleth;
    private int ir;
    private int seq;

    public WaveData(int ecgWave, int red, int pleth, int ir, int seq) {
        this.ecgWave = ecgWave;
        this.red = red;
        this.pleth = pleth;
        this.ir = ir;
        this.seq = seq;
    }

    public int getEcgWave() {
        return ecgWave;
    }

    public int getRed() {
        return red;
    }

    public int getPleth() {
        return pleth;
    }

    public int getIr() {
        return ir;
    }

    public int getSeq() {
        return seq;
    }
}
