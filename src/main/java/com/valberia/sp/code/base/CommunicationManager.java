/*
 * Abstract transport that ValberiaDevice drives: an implementation connects with a callback,
 * writes raw byte frames and closes.
 */
package com.valberia.sp.code.base;

import com.valberia.sp.code.callback.ConnectCallback;

/**
 * 通信管理父类
 *
 */
public abstract class CommunicationManager {

    public static boolean verbose;

    public abstract void connect(ConnectCallback callback);

    public abstract void close();

    public abstract void write(byte[] buffer);

}
