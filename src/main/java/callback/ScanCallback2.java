/*
 * Listener for Bluetooth LE scanning that receives each Android ScanResult, an int error code, or
 * notice that the scan has completed.
 */
package callback;

import android.bluetooth.le.ScanResult;

public interface ScanCallback2 {

	void onScanResult(ScanResult result);
	void onScanError(int errorCode);
	void onScanComplete();
}
