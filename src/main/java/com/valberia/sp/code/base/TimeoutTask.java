package com.valberia.sp.code.base;

import java.util.TimerTask;

/**
 * Runs on the Timer thread five seconds after startTimer unless it is cancelled first.
 */
class TimeoutTask extends TimerTask {
    final ValberiaDevice device;

    TimeoutTask(ValberiaDevice device) {
        this.device = device;
    }

    @Override
    public void run() {
        // The fired timer is released first. With a listener the failure is reported with the
        // step in progress; busy is then cleared through initData in any case.
        device.cancelTimer();
        if (device.operateListener != null) {
            device.cancelProcessThread();
            device.operateListener.onFail(device.operateType, device.currentCommand);
        }
        device.initData();
    }
}
