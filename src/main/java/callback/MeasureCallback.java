/*
 * Listener for what a measurement device reports: realtime parameter records, wave samples and
 * state, calibration steps, stored history, deletion, time and display settings, environment
 * readings, storage counts and failures.
 */
package callback;

import java.util.ArrayList;

import app.device.data.ParamRecord;
import app.device.data.SessionRecord;
import app.device.data.WaveSample;

public interface MeasureCallback {

	void onRealtimeResult(ParamRecord result);
	void onCalibrateResult(int result);
	void onCancelCalibrate();
	void onCalibrateFVCResult(int calibrateType, float max, float average);
	void onSetCalibrateSuccess();
	void onHistoryResultEmpty();
	/**
	 * Each stored record arrives with its own list of wave samples, while onHistoryResultEmpty and
	 * onHistoryResultEnd are separate calls that carry no data.
	 */
	void onOneHistoryResult(SessionRecord record, ArrayList<WaveSample> samples);
	void onHistoryResultEnd();
	void onDeleteSuccess();
	void onFail(int failType, int errorCode);

	void onRealtimeWave(WaveSample sample);

	void onRealtimeMeasureState(int state, int measureType);
	void onGetCalibrate(int iRate, int eRate);
	void onTemperatureHumidityPressure(float temperature, float humidity, float pressure);
	void onStorageInfo(int fvcTotal, int svcTotal, int mvvTotal, int mvTotal);
	void onRealtimeEnd(int type);

	void setTimeSuccess();

	void onSetDisplayNumberAndOrderSuccess();
}
