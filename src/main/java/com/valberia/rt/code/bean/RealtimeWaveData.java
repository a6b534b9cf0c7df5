/*
 * Serializable holder for one realtime waveform packet: a mode, a packet number, a group number
 * and capacity, flow, power, time and pressure kept as strings. dataMode defaults to 1, against 2
 * in RealtimeResultData. Every string field starts as null and gets no check in its setter.
 */
package com.valberia.rt.code.bean;

import java.io.Serializable;

/**
 * 实时波形数据模型
 */
public class RealtimeWaveData implements Serializable {
    // 数据模式，默认为1
    public int dataMode = 1;
    // 波形数据包编号
    public int packageNumber = 0;
    // 模式数据编号，表示第几组数据
    public int trainModeNumber = 0;
    // 容量
    public String capacity = null;
    // 流量
    public String flow = null;
    // 功率
    public String power = null;
    // 时间
    public String time = null;
    // 压力
    public String pressure = null;

    /**
     * Getters return the public fields directly, so a value not yet set reads as null.
     */
    public String getCapacity() {
        return capacity;
    }

    public int getDataMode() {
        return dataMode;
    }

    public String getFlow() {
        return flow;
    }

    public int getPackageNumber() {
        return packageNumber;
    }

    public String getPower() {
        return power;
    }

    public String getPressure() {
        return pressure;
    }

    public String getTime() {
        return time;
    }

    public int getTrainModeNumber() {
        return trainModeNumber;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setDataMode(int dataMode) {
        this.dataMode = dataMode;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public void setPackageNumber(int packageNumber) {
        this.packageNumber = packageNumber;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTrainModeNumber(int trainModeNumber) {
        this.trainModeNumber = trainModeNumber;
    }

}
