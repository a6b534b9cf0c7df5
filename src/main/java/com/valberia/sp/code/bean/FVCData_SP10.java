package com.valberia.sp.code.bean;

/**
 * SP10仪器测量的数据Bean, same fields as BEXP
 */
public class FVCData_SP10 extends FVCData_BEXP {
}
