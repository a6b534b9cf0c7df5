/*
 * Serializable value holder for one stored measurement record. Integer fields hold the record
 * number, the date and time parts and the subject details; string fields hold the measured results
 * and two display names. The constructor sets every int to 0 and every String to an empty string,
 * so no getter returns null unless a setter was given null. Getters and setters do no checking or
 * conversion.
 */
package com.valberia.sp.code.bean;

import java.io.Serializable;

/**
 * BEXP仪器测量的数据Bean
 * 
 */
public class FVCData_BEXP implements Serializable {
	/**
	 * The date and time parts are stored separately and no range is checked, so a month of 13 or
	 * an hour of 25 is kept as given.
	 */
	private int 
	measureType,
	number,
	year,
	month,
	day,
	hour,
	minute,
	second,
	gender,
	age,
	height,
	weight,
	smoke,
	region,
	standardType,
	drug;	
	/**
	 * Results are kept as text exactly as set, so any formatting or units in the string are
	 * preserved; an empty string means never set.
	 */
	private String
	measureTypeName,
	standardTypeName,
	fvc,
	fev05,
	fev1,
	fev1Fvc,
	fev3,
	fev6,
	pef,
	fef25,
	fef50,
	fef75,
	fef2575,
	pefT,
	evol;

	/**
	 * Java would already zero the int fields; the explicit empty strings are what keep the String
	 * fields from being null.
	 */
	public FVCData_BEXP(){
		this.measureType = 0;
		this.measureTypeName = "";
		this.number = 0;
		this.year = 0;
		this.month = 0;
		this.day = 0;
		this.hour = 0;
		this.minute = 0;
		this.second = 0;
		this.gender = 0;
		this.age = 0;
		this.height = 0;
		this.weight = 0;
		this.smoke = 0;
		this.region = 0;
		this.standardType = 0;
		this.standardTypeName = "";
		this.drug = 0;	
		this.fvc = "";
		this.fev05 = "";
		this.fev1 = "";
		this.fev1Fvc = "";
		this.fev3 = "";
		this.fev6 = "";
		this.pef = "";
		this.fef25 = "";
		this.fef50 = "";
		this.fef75 = "";
		this.fef2575 = "";
		this.pefT = "";
		this.evol = "";
	}
	
	public int getAge() {
		return age;
	}
	public int getDay() {
		return day;
	}
	public int getDrug() {
		return drug;
	}
	public String getEVOL() {
		return evol;
	}
	public String getFEF25() {
		return fef25;
	}
	public String getFEF2575() {
		return fef2575;
	}
	public String getFEF50() {
		return fef50;
	}
	public String getFEF75() {
		return fef75;
	}
	public String getFEV05() {
		return fev05;
	}
	public String getFEV1() {
		return fev1;
	}
	/**
	 * This is stored as given; nothing here derives it from the fev1 and fvc values.
	 */
	public String getFEV1_FVC() {
		return fev1Fvc;
	}
	public String getFEV3() {
		return fev3;
	}
	public String getFEV6() {
		return fev6;
	}
	public String getFVC() {
		return fvc;
	}
	public int getGender() {
		return gender;
	}
	public int getHeight() {
		return height;
	}
	public int getHour() {
		return hour;
	}
	public int getMeasureType() {
		return measureType;
	}
	public String getMeasureTypeName() {
		return measureTypeName;
	}
	public int getMinute() {
		return minute;
	}
	public int getMonth() {
		return month;
	}
	public int getNumber() {
		return number;
	}
	public String getPEF() {
		return pef;
	}
	public String getPEFT() {
		return pefT;
	}
	public int getRegion() {
		return region;
	}
	public int getSecond() {
		return second;
	}
	public int getSmoke() {
		return smoke;
	}
	public int getStandardType() {
		return standardType;
	}
	public String getStandardTypeName() {
		return standardTypeName;
	}
	public int getWeight() {
		return weight;
	}
	public int getYear() {
		return year;
	}
	/**
	 * Setters accept any value, including null for the String fields, which replaces the
	 * constructor's empty default.
	 */
	public void setAge(int age) {
		this.age = age;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public void setDrug(int drug) {
		this.drug = drug;
	}
	/**
	 * Accessor names use upper-case forms (getEVOL for evol, getFEV1_FVC for fev1Fvc), so tools
	 * that map properties from getter names see names that differ from the field names.
	 */
	public void setEVOL(String evol) {
		this.evol = evol;
	}
	public void setFEF25(String fef25) {
		this.fef25 = fef25;
	}
	public void setFEF2575(String fef2575) {
		this.fef2575 = fef2575;
	}
	public void setFEF50(String fef50) {
		this.fef50 = fef50;
	}
	public void setFEF75(String fef75) {
		this.fef75 = fef75;
	}
	public void setFEV05(String fev05) {
		this.fev05 = fev05;
	}
	public void setFEV1(String fev1) {
		this.fev1 = fev1;
	}
	public void setFEV1_FVC(String fev1Fvc) {
		this.fev1Fvc = fev1Fvc;
	}
	public void setFEV3(String fev3) {
		this.fev3 = fev3;
	}
	public void setFEV6(String fev6) {
		this.fev6 = fev6;
	}
	public void setFVC(String fvc) {
		this.fvc = fvc;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public void setMeasureType(int measureType) {
		this.measureType = measureType;
	}
	public void setMeasureTypeName(String measureTypeName) {
		this.measureTypeName = measureTypeName;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setPEF(String pef) {
		this.pef = pef;
	}
	public void setPEFT(String pefT) {
		this.pefT = pefT;
	}
	public void setRegion(int region) {
		this.region = region;
	}
	public void setSecond(int second) {
		this.second = second;
	}
	public void setSmoke(int smoke) {
		this.smoke = smoke;
	}
	public void setStandardType(int standardType) {
		this.standardType = standardType;
	}
	public void setStandardTypeName(String standardTypeName) {
		this.standardTypeName = standardTypeName;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public void setYear(int year) {
		this.year = year;
	}
}
