/*
 * Integer codes shared by the SDK and its callbacks: operation ids, send and timeout error codes,
 * scan failure codes and connection statuses. Values repeat across groups; 0 is at once
 * OPERATE_GET_DEVICE_VERSION, ERRORCODE_UNCONNECT, SCAN_FAIL_BT_UNSUPPORT and
 * CONNECT_UNSUPPORT_DEVICETYPE. A code therefore has meaning only together with the callback it
 * arrives through.
 */
package com.valberia.rt.code.bean;

/**
 * Sdk常量
 */
public class SdkConstants {

    /**
     * 版本号
     */
    public static final String SDK_VERSION = "1.0";

    /**
     * Operation ids run from 0 to 7 with no gaps.
     */
    public static final int OPERATE_GET_DEVICE_VERSION = 0;//获取设备版本信息
    public static final int OPERATE_SET_TIME = 1;//设置时间
    public static final int OPERATE_GET_DATA = 2;//获取数据
    public static final int OPERATE_DELETE_DATA = 3;//删除数据
    public static final int OPERATE_GET_ENVIRONMENTAL_PARAMS = 4;//获取环境参数
    public final static int OPERATE_SET_TRAIN_PARAMS = 5;//设置训练参数
    public final static int OPERATE_GET_IMPEDANCELEVEL = 6;// 获取阻抗等级
    public final static int OPERATE_START_TRAIN = 7;//开始训练


    //错误码
    public static final int ERRORCODE_UNCONNECT = 0;//未连接
    public static final int ERRORCODE_FAIL = 1;// 发送失败
    public static final int ERRORCODE_TIMEOUT = 2;//超时
    public static final int ERRORCODE_CHECKSUM = 256;//校验错误
    public static final int ERRORCODE_COMMAND_NO_SUPPORT = 240;//命令不支持
    public static final int ERRORCODE_OPERATION_NO_SUPPORT = 255;//操作不支持

    /**
     * Each of these ten timeout codes differs from the others and from the general error codes
     * above.
     */
    public static final int ERRORCODE_GET_LOSS_WAVE_TIMEOUT = 10616832;//丢失波形超时
    public static final int ERRORCODE_SETTIME_TIMEOUT = 830000;//设置时间超时
    public static final int ERRORCODE_DEVICE_VERSION_TIMEOUT = 820000;//获取设备版本超时
    public static final int ERRORCODE_GET_STORAGE_INFO_TIMEOUT = 900000;//获取存储信息超时
    public static final int ERRORCODE_GET_DATA_TIMEOUT = 910000;//获取数据超时
    public static final int ERRORCODE_GET_ENVIRONMENTAL_PARAMS_TIMEOUT = 940000;//获取环境参数超时
    public static final int ERRORCODE_DELETE_DATA_TIMEOUT = 930000;//删除数据超时
    public static final int ERRORCODE_SET_TRAIN_PARAMS_TIMEOUT = 10485760;//设置训练参数 超时
    public static final int ERRORCODE_GET_IMPEDANCELEVEL_TIMEOUT = 10813440;//获取阻抗 超时
    public static final int ERRORCODE_START_TRAIN_TIMEOUT = 13631488;//开始训练设置 超时


    //蓝牙扫描失败错误码
    public static final int SCAN_FAIL_BT_UNSUPPORT = 0;//蓝牙不支持
    public static final int SCAN_FAIL_BT_DISABLE = 1;//蓝牙未开启

    /**
     * The connection codes cover 0x0 to 0x9 with no repeats; the first two continue after
     * CONNECT_DISCONNECT_EXCEPTION at 0x07.
     */
    public static final int COMMUNICATE_DISCONNECT_FAIL = 0x08;// 通信断开
    public static final int DEVICE_CANCEL_CONNECT_FAIL = 0x09;// BLE设备取消了连接
    public static final int CONNECT_DISCONNECTED = 0x4;//连接已断开
    public static final int CONNECT_UNSUPPORT_DEVICETYPE = 0x0;//不支持该设备类型
    public static final int CONNECT_UNSUPPORT_BLUETOOTHTYPE = 0x1;//不支持该蓝牙类型
    public static final int CONNECT_CONNECTING = 0x2;//连接中
    public static final int CONNECT_CONNECTED = 0x3;//连接成功
    public static final int CONNECT_DISCONNECT_SERVICE_UNFOUND = 0x5;//连接断开，服务未找到
    public static final int CONNECT_DISCONNECT_NOTIFY_FAIL = 0x6;//通知失败
    public static final int CONNECT_DISCONNECT_EXCEPTION = 0x07;//断连异常

}
