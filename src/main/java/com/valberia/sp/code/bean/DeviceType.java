/*
 * ValberiaSdk.connect passes the matched constant to DeviceFactory to create the device.
 */
package com.valberia.sp.code.bean;

/**
 * ValberiaSdk maps each type's own name as a prefix to it; defineBTPrefix adds other names.
 */
public enum DeviceType {
    SP70B, SP80B, SP70BEXP, SP80BEXP, SP10
}
