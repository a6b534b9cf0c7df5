/*
 * Builds the byte arrays sent as device commands, one static method per command. Byte 0 is always
 * an opcode with its high bit set, payload values are mostly masked or split into 7-bit bytes, and
 * most commands end with a checksum from getCheckValue. Every builder stores its array in
 * lastBytes and returns that same array, so lastBytes refers to the most recent command and edits
 * to a returned array also show through lastBytes.
 */
package com.valberia.sp.code.protocol;

import com.valberia.sp.code.bean.UserParams;

import java.util.Calendar;

/**
 * 命令生成
 */
public class CommandBuilder {

    /**
     * Static and shared by every builder, so each build call replaces it and only one command is
     * ever remembered.
     */
    static byte[] lastBytes; //上一条发送命令

    /**
     * Adds every byte except the last as an unsigned value (0..255) and keeps the low 7 bits, so
     * the result fits a byte with the high bit clear; the last slot is the checksum's own
     * position. Example for {0x93, 0}: 147 & 0x7f = 19 (0x13).
     */
    private static short getCheckValue(byte[] bytes) {


        short checkValue = 0;
        for (int i = 0; i < bytes.length - 1; i++) {


            // A negative Java byte stands for 128..255, and masking with 0xff recovers it, so 0x93
            // adds 147 instead of -109.
            if (bytes[i] >= 0) {


                checkValue += bytes[i];
            } else {
                checkValue += bytes[i] & 0x000000ff;

            }
        }
        // The short cannot overflow: the longest command sums at most 11 × 255 = 2805.
        checkValue = (short) (checkValue & 0x07f);

        return checkValue;
    }

    /**
     * Opcode-only command; the result is {0x93, 0x13}.
     */
    public static byte[] buildDeleteData(){
        lastBytes = new byte[2];
        lastBytes[0] = (byte) 0x93;
        lastBytes[1] = (byte) getCheckValue(lastBytes);
        return lastBytes;
    }

    /**
     * Opcode 0x94 with no payload; buildRequestCase sends the same opcode with two payload bytes.
     */
    public static byte[] buildRequestPredictedValues() {
        lastBytes = new byte[2];
        lastBytes[0] = (byte) 0x94;
        lastBytes[1] = (byte) getCheckValue(lastBytes);
        return lastBytes;

    }

    public static byte[] buildRequestWaveData() {
        byte[] b = new byte[3];
        lastBytes = b;
        b[0] = (byte) 0x92;
        b[1] = (byte) 0x00;
        b[2] = (byte) getCheckValue(lastBytes);
        return lastBytes;
    }

    /**
     * Splits n into two 7-bit groups, low first, so only 0..16383 is carried. Example n = 300:
     * bytes 44 and 2, checksum (148 + 44 + 2) & 0x7f = 66.
     */
    public static byte[] buildRequestCase(int n) {
        byte[] b = new byte[4];
        lastBytes = b;
        b[0] = (byte) 0x94;
        b[1] = (byte) (n & 0x7f);
        b[2] = (byte) (n>>7 & 0x7f);
        b[3] = (byte) getCheckValue(lastBytes);
        return lastBytes;
    }

    /**
     * Like buildRequestCase, but the opcode is 0x91. m and n are cast to byte without
     * the 7-bit mask.
     */
    public static byte[] buildRequestCaseRange(int m,int n) {
        byte[] b = new byte[4];
        lastBytes = b;
        b[0] = (byte) 0x91;
        b[1] = (byte) m;
        b[2] = (byte) n;
        b[3] = (byte) getCheckValue(lastBytes);
        return lastBytes;
    }

    /**
     * The literal trailing zero equals the computed checksum, since 0x80 & 0x7f = 0.
     */
    public static byte[] buildReset() {
        lastBytes = new byte[]{(byte) 0x80, 0};
        return lastBytes;
    }

    /**
     * Encodes the current local time from Calendar's default time zone.
     */
    public static byte[] buildSetTime() {
        byte[] b = new byte[10];
        lastBytes = b;
        b[0] = (byte) 0x83;
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR) - 2000;
        // Calendar.MONTH is zero-based, so adding 1 sends January as 1.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        int ms = now.get(Calendar.MILLISECOND);
        b[1] = (byte) (year & 0x7f);
        b[2] = (byte) (month & 0x0f);
        // Day, hour, minute and second are always below 128, so these bytes need no mask.
        b[3] = (byte) day;
        b[4] = (byte) hour;
        b[5] = (byte) minute;
        b[6] = (byte) second;
        // Milliseconds (0..999) take two 7-bit bytes, low first; 999 gives 103 and 7.
        b[7] = (byte) (ms & 0x07f);
        b[8] = (byte) (ms >> 7 & 0x07f);
        b[9] = (byte) getCheckValue(lastBytes);
        return lastBytes;
    }

    /**
     * 0x10 matches the checksum of 0x90, since 144 & 0x7f = 16.
     */
    public static byte[] buildQueryStatus() {
        lastBytes = new byte[]{(byte) 0x90, (byte) 0x10};
        return lastBytes;
    }

    public static byte[] buildQueryAgreementVersion() {
        byte[] b = new byte[2];
        lastBytes = b;
        b[0] = (byte) 0x81;
        b[1] = (byte) getCheckValue(lastBytes);
        return lastBytes;
    }

    public static byte[] buildQueryVersion() {
        byte[] b = new byte[2];
        lastBytes = b;
        b[0] = (byte) 0x82;
        b[1] = (byte) getCheckValue(lastBytes);
        return lastBytes;
    }

    /**
     * A null enum is sent as the same code as its default branch: sex 0, standard 1, smoke 0, drug
     * 0.
     */
    public static byte[] buildSetUserParams(UserParams params) {
        byte[] b = new byte[12];
        lastBytes = b;
        int sex;
        if (params.getSex() != null) {
            switch (params.getSex()) {
                case FEMALE:
                    sex = 1;
                    break;
                default:
                    sex = 0;
                    break;
            }
        } else {
            sex = 0;
        }
        int standard;
        if (params.getStandard() != null) {
            switch (params.getStandard()) {
                case KNUDSON:
                    standard = 2;
                    break;
                case USA:
                    standard = 3;
                    break;
                case GLI:
                    standard = 4;
                    break;
                case SBPT:
                    standard = 5;
                    break;
                default:
                    standard = 1;
                    break;
            }
        } else {
            standard = 1;
        }
        int smoke;
        if (params.getSmoke() != null) {
            switch (params.getSmoke()) {
                case SMOKE:
                    smoke = 1;
                    break;
                default:
                    smoke = 0;
                    break;
            }
        } else {
            smoke = 0;
        }
        int drug;
        if (params.getDrug() != null) {
            switch (params.getDrug()) {
                case DRUG:
                    drug = 1;
                    break;
                default:
                    drug = 0;
                    break;
            }
        } else {
            drug = 0;
        }
        b[0] = (byte) 0x8b;
        b[1] = (byte) (sex & 0x7f);
        // Height and weight use two 7-bit bytes, low first, so values up to 16383 fit; height 170
        // becomes 42 and 1.
        b[2] = (byte) (params.getAge() & 0x7f);
        b[3] = (byte) (params.getHeight() & 0x7f);
        b[4] = (byte) (params.getHeight() >> 7 & 0x7f);
        b[5] = (byte) (params.getWeight() & 0x7f);
        b[6] = (byte) (params.getWeight() >> 7 & 0x7f);
        b[7] = (byte) (params.getNation() & 0x7f);
        b[8] = (byte) (standard & 0x7f);
        b[9] = (byte) (smoke & 0x7f);
        b[10] = (byte) (drug & 0x7f);
        b[11] = (byte) getCheckValue(lastBytes);
        return lastBytes;
    }

    /**
     * Shorter form with the same opcode 0x8b, no nation or drug byte, only KNUDSON and USA given
     * their own standard codes, and 8 bits each for height and weight.
     */
    public static byte[] buildSetShortUserParams(UserParams params) {
        byte[] b = new byte[9];
        lastBytes = b;
        int sex;
        if (params.getSex() != null) {
            switch (params.getSex()) {
                case FEMALE:
                    sex = 1;
                    break;
                default:
                    sex = 0;
                    break;
            }
        } else {
            sex = 0;
        }
        int standard;
        if (params.getStandard() != null) {
            switch (params.getStandard()) {
                case KNUDSON:
                    standard = 2;
                    break;
                case USA:
                    standard = 3;
                    break;
                default:
                    standard = 1;
                    break;
            }
        } else {
            standard = 1;
        }
        int smoke;
        if (params.getSmoke() != null) {
            switch (params.getSmoke()) {
                case SMOKE:
                    smoke = 1;
                    break;
                default:
                    smoke = 0;
                    break;
            }
        } else {
            smoke = 0;
        }
        b[0] = (byte) 0x8b;
        // 身高最高位放在bit2，体重最高位放在bit3
        b[1] = (byte) ((params.getHeight() & 0x80) >> 5 | (params.getWeight() & 0x80) >> 4);
        b[2] = (byte) (sex & 0x7f);
        b[3] = (byte) (params.getAge() & 0x7f);
        b[4] = (byte) (params.getHeight() & 0x7f);
        b[5] = (byte) (params.getWeight() & 0x7f);
        b[6] = (byte) (standard & 0x7f);
        b[7] = (byte) (smoke & 0x7f);
        b[8] = (byte) getCheckValue(lastBytes);
        return lastBytes;
    }
}
