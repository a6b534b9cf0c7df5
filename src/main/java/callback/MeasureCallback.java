package callback;

import java.util.ArrayList;

import app.device.data.ParamRecord;
import app.device.data.SessionRecord;
import app.device.data.WaveSample;

/**
 * Listener for realtime measurement, calibration, history, storage and device settings events.
 */
public interface MeasureCallback {

	void onRealtimeResult(ParamRecord result);
	void onCalibrateResult(int result);
	void onCancelCalibrate();
	void onCalibrateFVCResult(int fvc, float max, float average);
	void onSetCalibrateSuccess();
	void onHistoryResultEmpty();
	void onOneHistoryResult(SessionRecord record, ArrayList<WaveSample> samples);
	void onHistoryResultEnd();
	void onDeleteSuccess();
	void onFail(int errorCode, int eventType);

	/**
	 * Realtime waveform points arrive as one WaveSample per call.
	 */
	void onRealtimeWave(WaveSample sample);

	void onRealtimeMeasureState(int type, int state);
	void onGetCalibrate(int fvc, int pef);
	void onTemperatureHumidityPressure(float flowRate, float volume, float fev1);
	void onStorageInfo(int sessionCount, int pefCount, int wavePacketCount, int bestFEV1);
	void onRealtimeEnd(int type);

	void setTimeSuccess();

	void onSetDisplayNumberAndOrderSuccess();
}
