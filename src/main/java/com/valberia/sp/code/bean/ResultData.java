/*
 * Gathers one set of results: a protocol string, a device type, a count, per-variant lists of FVC
 * records, wave records, and predicted values for three variants plus a list of the BEXP kind.
 * Fields start as null, or 0 for the count, and are filled only through setters. Each getter
 * returns the stored object itself, so changes a caller makes to a returned list show up here.
 */
package com.valberia.sp.code.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultData implements Serializable{
	private String agreementVersion;
	private DeviceType deviceType;
	/**
	 * totalNumber is set on its own and is never compared with the size of any list, so it can
	 * differ from them.
	 */
	private int totalNumber;
	/**
	 * Separate lists exist for the B, BEXP and SP10 variants. Nothing here makes only the list
	 * matching deviceType get filled, and unfilled lists stay null rather than empty.
	 */
	private ArrayList<FVCData_B> fvcDatasB;
	private ArrayList<FVCData_BEXP> fvcDatasBexp;
	private ArrayList<FVCData_SP10> fvcDatasSp10;
	private ArrayList<WaveData> waveDatas;
	private PredictedValues_B predictedValuesB;
	private PredictedValues_BEXP predictedValuesBexp;
	private PredictedValues_SP10 predictedValuesSp10;
	private ArrayList<PredictedValues_BEXP> predictedValuesBexpArrayList;
	private String version;
	
	public String getAgreementVersion() {
		return agreementVersion;
	}
	public DeviceType getDeviceType() {
		return deviceType;
	}
	public ArrayList<FVCData_B> getFVCDatas_B() {
		return fvcDatasB;
	}
	public ArrayList<FVCData_BEXP> getFVCDatas_BEXP() {
		return fvcDatasBexp;
	}
	public ArrayList<FVCData_SP10> getFVCDatas_SP10() {
		return fvcDatasSp10;
	}
	public PredictedValues_B getPredictedValues_B() {
		return predictedValuesB;
	}
	public PredictedValues_BEXP getPredictedValues_BEXP() {
		return predictedValuesBexp;
	}
	public ArrayList<PredictedValues_BEXP> getPredictedValues_BEXPArrayList() {
		return predictedValuesBexpArrayList;
	}
	public PredictedValues_SP10 getPredictedValues_SP10() {
		return predictedValuesSp10;
	}
	public int getTotalNumber() {
		return totalNumber;
	}
	public String getVersion() {
		return version;
	}
	public ArrayList<WaveData> getWaveDatas() {
		return waveDatas;
	}
	public void setAgreementVersion(String agreementVersion) {
		this.agreementVersion = agreementVersion;
	}
	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}
	/**
	 * Setters keep the caller's list reference rather than copying it, so later edits the caller
	 * makes to that list change this object's contents.
	 */
	public void setFVCDatas_B(ArrayList<FVCData_B> fvcDatasB) {
		this.fvcDatasB = fvcDatasB;
	}
	public void setFVCDatas_BEXP(ArrayList<FVCData_BEXP> fvcDatasBexp) {
		this.fvcDatasBexp = fvcDatasBexp;
	}
	public void setFVCDatas_SP10(ArrayList<FVCData_SP10> fvcDatasSp10) {
		this.fvcDatasSp10 = fvcDatasSp10;
	}
	public void setPredictedValues_B(PredictedValues_B predictedValuesB) {
		this.predictedValuesB = predictedValuesB;
	}
	public void setPredictedValues_BEXP(PredictedValues_BEXP predictedValuesBexp) {
		this.predictedValuesBexp = predictedValuesBexp;
	}
	public void setPredictedValues_BEXPArrayList(ArrayList<PredictedValues_BEXP> predictedValuesBexpArrayList) {
		this.predictedValuesBexpArrayList = predictedValuesBexpArrayList;
	}
	public void setPredictedValues_SP10(PredictedValues_SP10 predictedValuesSp10) {
		this.predictedValuesSp10 = predictedValuesSp10;
	}
	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setWaveDatas(ArrayList<WaveData> waveDatas) {
		this.waveDatas = waveDatas;
	}
	
}
