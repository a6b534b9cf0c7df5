/*
 * Abstract transport for a Device: connect opens the link and reports the outcome through the
 * callback, write sends one frame, and close ends the link.
 */
package com.valberia.rt.code;

import com.valberia.rt.code.callback.ConnectCallback;

/**
 * 通信父类
 */
public abstract class Communicator {

    /**
     * Static, so one flag for every link: set while a link is being made or stands.
     */
    public static boolean connecting;

    /**
     * The outcome comes later through the callback, not as a return value.
     */
    public abstract void connect(ConnectCallback callback);

    public abstract void write(byte[] buffer);

    public abstract void close();

}
