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
        // Nothing happens without a listener. Otherwise the failure is reported with the step in
        // progress, then busy is cleared through initData.
        if (device.operateListener != null) {
            device.cancelProcessThread();
            device.operateListener.onFail(device.operateType, device.currentCommand);
            device.initData();
        }
    }
}
