/*
 * Collects fixed integer codes shared across the SDK: error reasons, operation kinds, connection
 * states and scan failures.
 */
package com.valberia.sp.code.bean;

public class SdkConstants {
	public static final String SDK_VERSION = "1.6";
	
    /**
     * Error codes are not unique: ERRORCODE_SETTIME_TIMEOUT shares 2 with ERRORCODE_TIMEOUT, and
     * ERRORCODE_RESET_TIMEOUT shares 1 with ERRORCODE_FAIL. A bare number cannot name its cause
     * unless the operation that produced it is known.
     */
    public static final int ERRORCODE_FAIL = 1;
    public static final int ERRORCODE_TIMEOUT = 2;
    public static final int ERRORCODE_UNCONNECT = 0;
    public static final int ERRORCODE_VERSION_TIMEOUT = 3;
    public static final int ERRORCODE_AGREEMENT_TIMEOUT = 8;
    public static final int ERRORCODE_PREDICT_TIMEOUT = 4;
    public static final int ERRORCODE_SETTIME_TIMEOUT = 2;
    public static final int ERRORCODE_RESET_TIMEOUT = 1;
    public static final int ERRORCODE_STORAGE_INFO_TIMEOUT = 5;
    public static final int ERRORCODE_STORAGE_DATA_TIMEOUT = 6;
    public static final int ERRORCODE_STORAGE_WAVE_TIMEOUT = 7;
    
    /**
     * Operation codes run from 0 to 3 with no repeats.
     */
    public static final int OPERATE_DELETE_DATA = 2;
    public static final int OPERATE_GET_DATA = 1;
    public static final int OPERATE_GET_DATA_INFO = 3;
	public static final int OPERATE_SET_PARAMS = 0;
	
	public static final int CONNECT_CONNECTED = 3;		//已连接
	public static final int CONNECT_CONNECTING = 2;		//连接中
	public static final int CONNECT_DISCONNECTED = 4;	//未连接
	public static final int CONNECT_UNSUPPORT_BLUETOOTHTYPE = 1;	//蓝牙类型错误
	public static final int CONNECT_UNSUPPORT_DEVICETYPE = 0;	//蓝牙设备类型错误
	public static final int CONNECT_DISCONNECT_SERVICE_UNFOUND = 5;		//服务找不到
	public static final int CONNECT_DISCONNECT_NOTIFY_FAIL = 6;		//setNotify失败
	public static final int CONNECT_DISCONNECT_EXCEPTION = 7;		//连接异常
	
	/**
	 * Scan codes 0 and 1 reuse values from the connection codes, so the two groups must be told
	 * apart by context, not by value.
	 */
	public static final int SCAN_FAIL_BT_UNSUPPORT = 0;	//扫描失败，不支持蓝牙
	public static final int SCAN_FAIL_BT_DISABLE = 1;	//扫描失败，蓝牙未打开
}
