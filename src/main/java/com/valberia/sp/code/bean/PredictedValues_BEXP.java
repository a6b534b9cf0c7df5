/*
 * Carries ten predicted values, each with two companion figures whose names end in LLN and ZScore,
 * all held as text in one Serializable object. No field is numeric: every value is stored and
 * returned as the String the caller supplied, with no parsing, formatting or check. Each field
 * starts as the empty string. Accessor names use an upper-case, underscore style that differs from
 * the camel-case field names, so getFEV1_FVC reads fev1Fvc and getFVC_Z_Score reads fvcZScore.
 */
package com.valberia.sp.code.bean;

import java.io.Serializable;

public class PredictedValues_BEXP implements Serializable{
	/**
	 * An unset base value reads back as "". A null passed to its setter replaces that default.
	 */
	private String fvc = "";
	private String fev1 = "";
	private String fev1Fvc = "";
	private String pef = "";
	private String fef25 = "";
	private String fef50 = "";
	private String fef75 = "";
	private String fef2575 = "";
	private String fev3 = "";
	private String fev6 = "";
	
	/**
	 * Each base value has one LLN field and one ZScore field, twenty in all, kept in the same
	 * order as the base list. Nothing checks that a base value and its companions are filled
	 * together.
	 */
	private String fvcLLN = "";
	private String fvcZScore = "";
	private String fev1LLN = "";
	private String fev1ZScore = "";
	private String fev1FvcLLN = "";
	private String fev1FvcZScore = "";
	private String pefLLN = "";
	private String pefZScore = "";
	private String fef25LLN = "";
	private String fef25ZScore = "";
	private String fef50LLN = "";
	private String fef50ZScore = "";
	private String fef75LLN = "";
	private String fef75ZScore = "";
	private String fef2575LLN = "";
	private String fef2575ZScore = "";
	private String fev3LLN = "";
	private String fev3ZScore = "";
	private String fev6LLN = "";
	private String fev6ZScore = "";
	
	/**
	 * Getters and setters come in adjacent pairs: the base values first, then the LLN and Z-score
	 * pairs further down. Each setter overwrites only the single field it names.
	 */
	public String getFVC() {
		return fvc;
	}
	public void setFVC(String fVC) {
		fvc = fVC;
	}
	public String getFEV1() {
		return fev1;
	}
	public void setFEV1(String fEV1) {
		fev1 = fEV1;
	}
	/**
	 * The underscore in FEV1_FVC appears only in the accessor names; the backing field is fev1Fvc.
	 */
	public String getFEV1_FVC() {
		return fev1Fvc;
	}
	public void setFEV1_FVC(String fEV1_FVC) {
		fev1Fvc = fEV1_FVC;
	}
	public String getPEF() {
		return pef;
	}
	public void setPEF(String pEF) {
		pef = pEF;
	}
	public String getFEF25() {
		return fef25;
	}
	public void setFEF25(String fEF25) {
		fef25 = fEF25;
	}
	public String getFEF50() {
		return fef50;
	}
	public void setFEF50(String fEF50) {
		fef50 = fEF50;
	}
	public String getFEF75() {
		return fef75;
	}
	public void setFEF75(String fEF75) {
		fef75 = fEF75;
	}
	public String getFEF2575() {
		return fef2575;
	}
	public void setFEF2575(String fEF2575) {
		fef2575 = fEF2575;
	}
	public String getFEV3() {
		return fev3;
	}
	public void setFEV3(String fEV3) {
		fev3 = fEV3;
	}
	public String getFEV6() {
		return fev6;
	}
	public void setFEV6(String fEV6) {
		fev6 = fEV6;
	}
	public String getFVCLLN() {
		return fvcLLN;
	}
	public void setFVCLLN(String fVCLLN) {
		fvcLLN = fVCLLN;
	}
	/**
	 * Z-score accessors spell the suffix _Z_Score, while the fields use ZScore. JavaBeans property
	 * names come from the method names, so code that looks properties up by name must use the
	 * method spelling, not the field's.
	 */
	public String getFVC_Z_Score() {
		return fvcZScore;
	}
	public void setFVC_Z_Score(String fVC_Z_Score) {
		fvcZScore = fVC_Z_Score;
	}
	public String getFEV1LLN() {
		return fev1LLN;
	}
	public void setFEV1LLN(String fEV1LLN) {
		fev1LLN = fEV1LLN;
	}
	public String getFEV1_Z_Score() {
		return fev1ZScore;
	}
	public void setFEV1_Z_Score(String fEV1_Z_Score) {
		fev1ZScore = fEV1_Z_Score;
	}
	public String getFEV1_FVCLLN() {
		return fev1FvcLLN;
	}
	public void setFEV1_FVCLLN(String fEV1_FVCLLN) {
		fev1FvcLLN = fEV1_FVCLLN;
	}
	public String getFEV1_FVC_Z_Score() {
		return fev1FvcZScore;
	}
	public void setFEV1_FVC_Z_Score(String fEV1_FVC_Z_Score) {
		fev1FvcZScore = fEV1_FVC_Z_Score;
	}
	public String getPEFLLN() {
		return pefLLN;
	}
	public void setPEFLLN(String pEFLLN) {
		pefLLN = pEFLLN;
	}
	public String getPEF_Z_Score() {
		return pefZScore;
	}
	public void setPEF_Z_Score(String pEF_Z_Score) {
		pefZScore = pEF_Z_Score;
	}
	public String getFEF25LLN() {
		return fef25LLN;
	}
	public void setFEF25LLN(String fEF25LLN) {
		fef25LLN = fEF25LLN;
	}
	public String getFEF25_Z_Score() {
		return fef25ZScore;
	}
	public void setFEF25_Z_Score(String fEF25_Z_Score) {
		fef25ZScore = fEF25_Z_Score;
	}
	public String getFEF50LLN() {
		return fef50LLN;
	}
	public void setFEF50LLN(String fEF50LLN) {
		fef50LLN = fEF50LLN;
	}
	public String getFEF50_Z_Score() {
		return fef50ZScore;
	}
	public void setFEF50_Z_Score(String fEF50_Z_Score) {
		fef50ZScore = fEF50_Z_Score;
	}
	public String getFEF75LLN() {
		return fef75LLN;
	}
	public void setFEF75LLN(String fEF75LLN) {
		fef75LLN = fEF75LLN;
	}
	public String getFEF75_Z_Score() {
		return fef75ZScore;
	}
	public void setFEF75_Z_Score(String fEF75_Z_Score) {
		fef75ZScore = fEF75_Z_Score;
	}
	public String getFEF2575LLN() {
		return fef2575LLN;
	}
	public void setFEF2575LLN(String fEF2575LLN) {
		fef2575LLN = fEF2575LLN;
	}
	public String getFEF2575_Z_Score() {
		return fef2575ZScore;
	}
	public void setFEF2575_Z_Score(String fEF2575_Z_Score) {
		fef2575ZScore = fEF2575_Z_Score;
	}
	public String getFEV3LLN() {
		return fev3LLN;
	}
	public void setFEV3LLN(String fEV3LLN) {
		fev3LLN = fEV3LLN;
	}
	public String getFEV3_Z_Score() {
		return fev3ZScore;
	}
	public void setFEV3_Z_Score(String fEV3_Z_Score) {
		fev3ZScore = fEV3_Z_Score;
	}
	public String getFEV6LLN() {
		return fev6LLN;
	}
	public void setFEV6LLN(String fEV6LLN) {
		fev6LLN = fEV6LLN;
	}
	/**
	 * Stored text is returned as given, so a value such as "-1.2" stays a string. Any arithmetic
	 * on it needs parsing by the caller.
	 */
	public String getFEV6_Z_Score() {
		return fev6ZScore;
	}
	public void setFEV6_Z_Score(String fEV6_Z_Score) {
		fev6ZScore = fEV6_Z_Score;
	}
	
}
