/*
 * Holds 35 numeric values, each paired with a text field of the same name prefixed by "str", and
 * carries them together as one Serializable object. Every field starts at 0.0 or the empty string.
 * A field changes only through its own setter, which stores the argument as given with no check,
 * rounding or conversion. The numeric and text halves of a pair are never linked: nothing here
 * formats a double into its string or parses a string back. A caller that fills one half must fill
 * the other itself if both are read later.
 */
package com.valberia.sp.code.bean;

import java.io.Serializable;

public class IdealPredictedValues implements Serializable{
	/**
	 * Numeric values default to 0.0, so a getter on an unset field returns the same result as one
	 * set to zero. This object alone cannot tell a caller which case it is.
	 */
	private double ELA = 0.0;
	private double ERV = 0.0;
	private double EVC = 0.0;
	private double EVOL = 0.0;
	private double FEF25 = 0.0;
	private double FEF2575 = 0.0;
	private double FEF50 = 0.0;
	private double FEF75 = 0.0;
	private double FET = 0.0;
	private double FEV1 = 0.0;
	private double FEV1FEV6 = 0.0;
	/**
	 * Combined names such as FEV1FVC or FEV3FVC are stored fields like any other, not computed
	 * from their parts. Setting FEV1 and FVC leaves FEV1FVC at whatever it last held.
	 */
	private double FEV1FVC = 0.0;
	private double FEV3 = 0.0;
	private double FEV3FVC = 0.0;
	private double FEV6 = 0.0;
	private double FEV6FVC = 0.0;
	private double FIF25 = 0.0;
	private double FIF2575 = 0.0;
	private double FIF50 = 0.0;
	private double FIF75 = 0.0;
	private double FIV1 = 0.0;
	private double FIV1FIVC = 0.0;
	private double FIVC = 0.0;
	private double FVC = 0.0;
	private double IC = 0.0;
	private double IRV = 0.0;
	private double IVC = 0.0;
	private double MVV = 0.0;
	private double PEF = 0.0;
	private double PIF = 0.0;
	private double RRMVV = 0.0;
	private double RRVC = 0.0;
	private double TV = 0.0;
	private double VC = 0.0;
	/**
	 * The 35 numeric fields above and the 35 text fields below follow the same order. A new value
	 * needs both fields and both accessor pairs to keep the two sets aligned.
	 */
	private double VE = 0.0;
	
	/**
	 * Text counterparts start as the empty string rather than null, so their getters return ""
	 * until set. A setter given null replaces that default, and later getters then return null.
	 */
	private String strELA = "";
	private String strERV = "";
	private String strEVC = "";
	private String strEVOL = "";
	private String strFEF25 = "";
	private String strFEF2575 = "";
	private String strFEF50 = "";
	private String strFEF75 = "";
	private String strFET = "";
	private String strFEV1 = "";
	private String strFEV1FEV6 = "";
	private String strFEV1FVC = "";
	private String strFEV3 = "";
	private String strFEV3FVC = "";
	private String strFEV6 = "";
	private String strFEV6FVC = "";
	private String strFIF25 = "";
	private String strFIF2575 = "";
	private String strFIF50 = "";
	private String strFIF75 = "";
	private String strFIV1 = "";
	private String strFIV1FIVC = "";
	private String strFIVC = "";
	private String strFVC = "";
	private String strIC = "";
	private String strIRV = "";
	private String strIVC = "";
	private String strMVV = "";
	private String strPEF = "";
	private String strPIF = "";
	private String strRRMVV = "";
	private String strRRVC = "";
	private String strTV = "";
	private String strVC = "";
	private String strVE = "";
	/**
	 * Getters return the field directly. Doubles are primitives, so callers receive a copy of the
	 * value and cannot change this object through it.
	 */
	public double getELA() {
		return ELA;
	}
	public double getERV() {
		return ERV;
	}
	public double getEVC() {
		return EVC;
	}
	public double getEVOL() {
		return EVOL;
	}
	public double getFEF25() {
		return FEF25;
	}
	public double getFEF2575() {
		return FEF2575;
	}
	public double getFEF50() {
		return FEF50;
	}
	public double getFEF75() {
		return FEF75;
	}
	public double getFET() {
		return FET;
	}
	public double getFEV1() {
		return FEV1;
	}
	public double getFEV1FEV6() {
		return FEV1FEV6;
	}
	public double getFEV1FVC() {
		return FEV1FVC;
	}
	public double getFEV3() {
		return FEV3;
	}
	public double getFEV3FVC() {
		return FEV3FVC;
	}
	public double getFEV6() {
		return FEV6;
	}
	public double getFEV6FVC() {
		return FEV6FVC;
	}
	public double getFIF25() {
		return FIF25;
	}
	public double getFIF2575() {
		return FIF2575;
	}
	public double getFIF50() {
		return FIF50;
	}
	public double getFIF75() {
		return FIF75;
	}
	public double getFIV1() {
		return FIV1;
	}
	public double getFIV1FIVC() {
		return FIV1FIVC;
	}
	public double getFIVC() {
		return FIVC;
	}
	public double getFVC() {
		return FVC;
	}
	public double getIC() {
		return IC;
	}
	public double getIRV() {
		return IRV;
	}
	public double getIVC() {
		return IVC;
	}
	public double getMVV() {
		return MVV;
	}
	public double getPEF() {
		return PEF;
	}
	public double getPIF() {
		return PIF;
	}
	public double getRRMVV() {
		return RRMVV;
	}
	public double getRRVC() {
		return RRVC;
	}
	/**
	 * Text getters return the stored String reference. Java strings are immutable, so sharing it
	 * gives no way to alter this object.
	 */
	public String getStrELA() {
		return strELA;
	}
	public String getStrERV() {
		return strERV;
	}
	public String getStrEVC() {
		return strEVC;
	}
	public String getStrEVOL() {
		return strEVOL;
	}
	public String getStrFEF25() {
		return strFEF25;
	}
	public String getStrFEF2575() {
		return strFEF2575;
	}
	public String getStrFEF50() {
		return strFEF50;
	}
	public String getStrFEF75() {
		return strFEF75;
	}
	public String getStrFET() {
		return strFET;
	}
	public String getStrFEV1() {
		return strFEV1;
	}
	public String getStrFEV1FEV6() {
		return strFEV1FEV6;
	}
	public String getStrFEV1FVC() {
		return strFEV1FVC;
	}
	public String getStrFEV3() {
		return strFEV3;
	}
	public String getStrFEV3FVC() {
		return strFEV3FVC;
	}
	public String getStrFEV6() {
		return strFEV6;
	}
	public String getStrFEV6FVC() {
		return strFEV6FVC;
	}
	public String getStrFIF25() {
		return strFIF25;
	}
	public String getStrFIF2575() {
		return strFIF2575;
	}
	public String getStrFIF50() {
		return strFIF50;
	}
	public String getStrFIF75() {
		return strFIF75;
	}
	public String getStrFIV1() {
		return strFIV1;
	}
	public String getStrFIV1FIVC() {
		return strFIV1FIVC;
	}
	public String getStrFIVC() {
		return strFIVC;
	}
	public String getStrFVC() {
		return strFVC;
	}
	public String getStrIC() {
		return strIC;
	}
	public String getStrIRV() {
		return strIRV;
	}
	public String getStrIVC() {
		return strIVC;
	}
	public String getStrMVV() {
		return strMVV;
	}
	public String getStrPEF() {
		return strPEF;
	}
	public String getStrPIF() {
		return strPIF;
	}
	public String getStrRRMVV() {
		return strRRMVV;
	}
	public String getStrRRVC() {
		return strRRVC;
	}
	public String getStrTV() {
		return strTV;
	}
	public String getStrVC() {
		return strVC;
	}
	public String getStrVE() {
		return strVE;
	}
	/**
	 * The TV, VC and VE getters come after the text getters but behave like the other numeric
	 * ones.
	 */
	public double getTV() {
		return TV;
	}
	public double getVC() {
		return VC;
	}
	public double getVE() {
		return VE;
	}
	/**
	 * Setters accept any double, including negatives, NaN and infinities, and overwrite the
	 * previous value with no range check.
	 */
	public void setELA(double eLA) {
		ELA = eLA;
	}
	public void setERV(double eRV) {
		ERV = eRV;
	}
	public void setEVC(double eVC) {
		EVC = eVC;
	}
	public void setEVOL(double eVOL) {
		EVOL = eVOL;
	}
	public void setFEF25(double fEF25) {
		FEF25 = fEF25;
	}
	public void setFEF2575(double fEF2575) {
		FEF2575 = fEF2575;
	}
	public void setFEF50(double fEF50) {
		FEF50 = fEF50;
	}
	public void setFEF75(double fEF75) {
		FEF75 = fEF75;
	}
	public void setFET(double fET) {
		FET = fET;
	}
	public void setFEV1(double fEV1) {
		FEV1 = fEV1;
	}
	public void setFEV1FEV6(double fEV1FEV6) {
		FEV1FEV6 = fEV1FEV6;
	}
	public void setFEV1FVC(double fEV1FVC) {
		FEV1FVC = fEV1FVC;
	}
	public void setFEV3(double fEV3) {
		FEV3 = fEV3;
	}
	public void setFEV3FVC(double fEV3FVC) {
		FEV3FVC = fEV3FVC;
	}
	public void setFEV6(double fEV6) {
		FEV6 = fEV6;
	}
	public void setFEV6FVC(double fEV6FVC) {
		FEV6FVC = fEV6FVC;
	}
	public void setFIF25(double fIF25) {
		FIF25 = fIF25;
	}
	public void setFIF2575(double fIF2575) {
		FIF2575 = fIF2575;
	}
	public void setFIF50(double fIF50) {
		FIF50 = fIF50;
	}
	public void setFIF75(double fIF75) {
		FIF75 = fIF75;
	}
	public void setFIV1(double fIV1) {
		FIV1 = fIV1;
	}
	public void setFIV1FIVC(double fIV1FIVC) {
		FIV1FIVC = fIV1FIVC;
	}
	public void setFIVC(double fIVC) {
		FIVC = fIVC;
	}
	public void setFVC(double fVC) {
		FVC = fVC;
	}
	public void setIC(double iC) {
		IC = iC;
	}
	public void setIRV(double iRV) {
		IRV = iRV;
	}
	public void setIVC(double iVC) {
		IVC = iVC;
	}
	public void setMVV(double mVV) {
		MVV = mVV;
	}
	/**
	 * Setters return nothing and are independent of one another, so the order in which a caller
	 * fills the fields does not change the stored result.
	 */
	public void setPEF(double pEF) {
		PEF = pEF;
	}
	public void setPIF(double pIF) {
		PIF = pIF;
	}
	public void setRRMVV(double rRMVV) {
		RRMVV = rRMVV;
	}
	public void setRRVC(double rRVC) {
		RRVC = rRVC;
	}
	/**
	 * Text setters keep the reference passed in, null included. They do not touch the matching
	 * numeric field, so setStrELA("1.2") leaves ELA at its previous value.
	 */
	public void setStrELA(String strELA) {
		this.strELA = strELA;
	}
	public void setStrERV(String strERV) {
		this.strERV = strERV;
	}
	public void setStrEVC(String strEVC) {
		this.strEVC = strEVC;
	}
	public void setStrEVOL(String strEVOL) {
		this.strEVOL = strEVOL;
	}
	public void setStrFEF25(String strFEF25) {
		this.strFEF25 = strFEF25;
	}
	public void setStrFEF2575(String strFEF2575) {
		this.strFEF2575 = strFEF2575;
	}
	public void setStrFEF50(String strFEF50) {
		this.strFEF50 = strFEF50;
	}
	public void setStrFEF75(String strFEF75) {
		this.strFEF75 = strFEF75;
	}
	public void setStrFET(String strFET) {
		this.strFET = strFET;
	}
	public void setStrFEV1(String strFEV1) {
		this.strFEV1 = strFEV1;
	}
	public void setStrFEV1FEV6(String strFEV1FEV6) {
		this.strFEV1FEV6 = strFEV1FEV6;
	}
	public void setStrFEV1FVC(String strFEV1FVC) {
		this.strFEV1FVC = strFEV1FVC;
	}
	public void setStrFEV3(String strFEV3) {
		this.strFEV3 = strFEV3;
	}
	public void setStrFEV3FVC(String strFEV3FVC) {
		this.strFEV3FVC = strFEV3FVC;
	}
	public void setStrFEV6(String strFEV6) {
		this.strFEV6 = strFEV6;
	}
	public void setStrFEV6FVC(String strFEV6FVC) {
		this.strFEV6FVC = strFEV6FVC;
	}
	public void setStrFIF25(String strFIF25) {
		this.strFIF25 = strFIF25;
	}
	public void setStrFIF2575(String strFIF2575) {
		this.strFIF2575 = strFIF2575;
	}
	public void setStrFIF50(String strFIF50) {
		this.strFIF50 = strFIF50;
	}
	public void setStrFIF75(String strFIF75) {
		this.strFIF75 = strFIF75;
	}
	public void setStrFIV1(String strFIV1) {
		this.strFIV1 = strFIV1;
	}
	public void setStrFIV1FIVC(String strFIV1FIVC) {
		this.strFIV1FIVC = strFIV1FIVC;
	}
	public void setStrFIVC(String strFIVC) {
		this.strFIVC = strFIVC;
	}
	public void setStrFVC(String strFVC) {
		this.strFVC = strFVC;
	}
	public void setStrIC(String strIC) {
		this.strIC = strIC;
	}
	public void setStrIRV(String strIRV) {
		this.strIRV = strIRV;
	}
	public void setStrIVC(String strIVC) {
		this.strIVC = strIVC;
	}
	public void setStrMVV(String strMVV) {
		this.strMVV = strMVV;
	}
	public void setStrPEF(String strPEF) {
		this.strPEF = strPEF;
	}
	public void setStrPIF(String strPIF) {
		this.strPIF = strPIF;
	}
	public void setStrRRMVV(String strRRMVV) {
		this.strRRMVV = strRRMVV;
	}
	public void setStrRRVC(String strRRVC) {
		this.strRRVC = strRRVC;
	}
	public void setStrTV(String strTV) {
		this.strTV = strTV;
	}
	public void setStrVC(String strVC) {
		this.strVC = strVC;
	}
	/**
	 * The last text setter, like the rest, stores its argument unchanged. Any trimming or number
	 * formatting must happen before the call.
	 */
	public void setStrVE(String strVE) {
		this.strVE = strVE;
	}
	/**
	 * As with the other numeric setters, assigning TV, VC or VE does not update strTV, strVC or
	 * strVE.
	 */
	public void setTV(double tV) {
		TV = tV;
	}
	public void setVC(double vC) {
		VC = vC;
	}
	public void setVE(double vE) {
		VE = vE;
	}

	
}
