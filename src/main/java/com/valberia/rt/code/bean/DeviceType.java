package com.valberia.rt.code.bean;

/**
 * Only RT10 exists. ValberiaRTSdk maps the "RT10" name prefix to it.
 */
public enum DeviceType {
    RT10,
}
