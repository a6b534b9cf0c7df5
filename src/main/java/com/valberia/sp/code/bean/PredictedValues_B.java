package com.valberia.sp.code.bean;

/**
 * B仪器预计值Bean: FVC, FEV1, PEF and FEV1_FVC of the BEXP fields
 */
public class PredictedValues_B extends PredictedValues_BEXP {
}
