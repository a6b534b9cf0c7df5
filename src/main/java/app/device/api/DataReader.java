/*
 * Single-method listener that gets the result holder and the count together.
 */
package app.device.api;

import app.device.model.DayStepsResult;

/**
 * Receives the day-steps count a count reply carries in state 2.
 */
public interface DataReader {
    void onDaySteps(DayStepsResult result, int count);
}
