/*
 * Holds a subject's age, height, weight, nation, region, sex, reference standard, smoking status
 * and drug status. The constructor fills preset defaults, and after that values change only
 * through setters, which store them unchecked.
 */
package com.valberia.sp.code.bean;

import java.io.Serializable;

public class UserParams implements Serializable{

	private int age;
	private int height;
	private int weight;
	
	private Standard standard;
	public Standard getStandard() {
		return standard;
	}

	public void setStandard(Standard standard) {
		this.standard = standard;
	}

	public enum Standard {
		ECCS, KNUDSON, USA, GLI, SBPT;
	}
	
	private Smoke smoke;
	
	public Smoke getSmoke() {
		return smoke;
	}

	public void setSmoke(Smoke smoke) {
		this.smoke = smoke;
	}

	public enum Smoke {
		NOSMOKE, SMOKE;

	}
	public int getAge() {
		return age;
	}

	public Drug getDrug() {
		return drug;
	}

	public int getHeight() {
		return height;
	}

	public int getNation() {
		return nation;
	}

	public int getRegion() {
		return region;
	}

	public Sex getSex() {
		return sex;
	}

	public int getWeight() {
		return weight;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setDrug(Drug drug) {
		this.drug = drug;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * nation and region are plain ints with no range check. Enum setters accept null, which later
	 * getters then return.
	 */
	public void setNation(int nation) {
		this.nation = nation;
	}

	public void setRegion(int region) {
		this.region = region;
	}

	public void setSex(Sex sex) {
		this.sex = sex;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	private int nation;
	private int region;
	private Sex sex;

	/**
	 * A fresh object is usable without calling any setter: age 18, height 170, weight 65, nation
	 * and region 0, male, ECCS, non-smoker, no drug.
	 */
	public UserParams() {
		super();
		this.age = 18;
		this.height = 170;
		this.weight = 65;
		this.nation = 0;
		this.region = 0;
		this.sex = Sex.MALE;
		this.standard = Standard.ECCS;
		this.smoke = Smoke.NOSMOKE;
		this.drug = Drug.NODRUG;
	}

	private Drug drug;
	
	public enum Drug {
		NODRUG, DRUG;
	}
	
	public enum Sex {
		MALE, FEMALE;
	}

}
