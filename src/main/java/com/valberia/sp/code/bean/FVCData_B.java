/*
 * Takes every field and accessor from FVCData_BEXP and only adds setMeatureType, which forwards to
 * setMeasureType.
 */
package com.valberia.sp.code.bean;

/**
 * B仪器测量的数据Bean: the BEXP fields a B device reports (no weight, region, smoke or flows
 * beyond FVC, FEV1, PEF and FEV1/FVC)
 */
public class FVCData_B extends FVCData_BEXP {

	/**
	 * The measure type under the spelling Sp80bDevice calls.
	 */
	public void setMeatureType(int measureType) {
		setMeasureType(measureType);
	}
}
