/*
 * Serializable holder for one stored training record. It keeps the record number, the time split
 * into year, month, day, hour, minute and second, the mode and targets, and the measured results.
 * Counts, score and impedance are ints, while the measured amounts, targets and duration are
 * strings whose format comes from whoever fills them. Fields are public and every getter and
 * setter copies a value straight through with no checks. No serialVersionUID is declared, so Java
 * derives one from the class shape, and changing fields changes it for data serialized before.
 */
package com.valberia.rt.code.bean;

import java.io.Serializable;

public class CaseData implements Serializable {
    public int caseNumber = 0;// 存储的数据条数
    /**
     * Date and time parts stay 0 until set; no setter checks their range.
     */
    public int trainYear = 0;
    public int trainMonth = 0;
    public int trainDay = 0;
    public int trainHour = 0;
    public int trainMin = 0;
    public int trainSec = 0;
    public int trainMode = 2;// 训练模式
    public int targetTrainingNumber = 0;// 目标训练圈数
    public int impedanceLevel = 0;// 阻抗数值
    /**
     * String fields start as "" rather than null, so readers need no null check unless a setter
     * stored null.
     */
    public String targetCapacity = "";// 目标容量
    public String targetFlow = "";// 目标流量
    public int trainScore = 0;// 训练分数
    public int finishTrainingNumber = 0;// 完成训练圈数
    public String maxCapacity = "";// 最大容量
    public String aveCapacity = "";// 平均容量
    public String maxFlow = "";// 最大流量
    public String aveFlow = "";// 平均流量
    public String maxPower = "";// 最大功率
    public String avePower = "";// 平均功率
    public String maxPressure = "";// 最大压力
    public String avePressure = "";// 平均压力
    public String totalEnergy = "";// 累计能量
    public String trainDuration = "";// 训练时长


    public String getTargetCapacity() {
        return targetCapacity;
    }

    public String getAveCapacity() {
        return aveCapacity;
    }

    public String getAveFlow() {
        return aveFlow;
    }

    public String getAvePower() {
        return avePower;
    }

    public String getAvePressure() {
        return avePressure;
    }

    public int getCaseNumber() {
        return caseNumber;
    }

    public int getFinishTrainingNumber() {
        return finishTrainingNumber;
    }

    public int getImpedanceLevel() {
        return impedanceLevel;
    }

    public String getMaxCapacity() {
        return maxCapacity;
    }

    public String getMaxFlow() {
        return maxFlow;
    }

    public String getMaxPower() {
        return maxPower;
    }

    public String getMaxPressure() {
        return maxPressure;
    }


    public String getTargetFlow() {
        return targetFlow;
    }

    public int getTargetTrainingNumber() {
        return targetTrainingNumber;
    }

    public String getTotalEnergy() {
        return totalEnergy;
    }

    public int getTrainDay() {
        return trainDay;
    }

    public String getTrainDuration() {
        return trainDuration;
    }

    public int getTrainHour() {
        return trainHour;
    }

    public int getTrainMin() {
        return trainMin;
    }

    public int getTrainMode() {
        return trainMode;
    }

    public int getTrainMonth() {
        return trainMonth;
    }

    public int getTrainScore() {
        return trainScore;
    }

    public int getTrainSec() {
        return trainSec;
    }

    public int getTrainYear() {
        return trainYear;
    }


    /**
     * Setters accept null, which replaces the empty-string default.
     */
    public void setAveCapacity(String aveCapacity) {
        this.aveCapacity = aveCapacity;
    }

    public void setAveFlow(String aveFlow) {
        this.aveFlow = aveFlow;
    }

    public void setAvePower(String avePower) {
        this.avePower = avePower;
    }

    public void setAvePressure(String avePressure) {
        this.avePressure = avePressure;
    }

    public void setCaseNumber(int caseNumber) {
        this.caseNumber = caseNumber;
    }

    public void setFinishTrainingNumber(int finishTrainingNumber) {
        this.finishTrainingNumber = finishTrainingNumber;
    }

    public void setImpedanceLevel(int impedanceLevel) {
        this.impedanceLevel = impedanceLevel;
    }

    public void setMaxCapacity(String maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public void setMaxFlow(String maxFlow) {
        this.maxFlow = maxFlow;
    }

    public void setMaxPower(String maxPower) {
        this.maxPower = maxPower;
    }

    public void setMaxPressure(String maxPressure) {
        this.maxPressure = maxPressure;
    }

    public void setTargetCapacity(String targetCapacity) {
        this.targetCapacity = targetCapacity;
    }

    public void setTargetFlow(String targetFlow) {
        this.targetFlow = targetFlow;
    }

    public void setTargetTrainingNumber(int targetTrainingNumber) {
        this.targetTrainingNumber = targetTrainingNumber;
    }

    public void setTotalEnergy(String totalEnergy) {
        this.totalEnergy = totalEnergy;
    }

    public void setTrainDay(int trainDay) {
        this.trainDay = trainDay;
    }

    public void setTrainDuration(String trainDuration) {
        this.trainDuration = trainDuration;
    }

    public void setTrainHour(int trainHour) {
        this.trainHour = trainHour;
    }

    public void setTrainMin(int trainMin) {
        this.trainMin = trainMin;
    }

    public void setTrainMode(int trainMode) {
        this.trainMode = trainMode;
    }

    public void setTrainMonth(int trainMonth) {
        this.trainMonth = trainMonth;
    }

    public void setTrainScore(int trainScore) {
        this.trainScore = trainScore;
    }

    public void setTrainSec(int trainSec) {
        this.trainSec = trainSec;
    }

    public void setTrainYear(int trainYear) {
        this.trainYear = trainYear;
    }

}
