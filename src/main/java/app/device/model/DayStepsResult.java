package app.device.model;

/**
 * Handed with the day-steps count in state 2; nothing sets it.
 */
public class DayStepsResult {
}
