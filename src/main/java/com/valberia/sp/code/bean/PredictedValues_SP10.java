package com.valberia.sp.code.bean;

/**
 * SP10仪器预计值Bean, same fields as BEXP
 */
public class PredictedValues_SP10 extends PredictedValues_BEXP {
}
