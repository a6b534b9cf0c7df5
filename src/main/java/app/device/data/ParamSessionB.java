/*
 * Realtime parameter record carrying one PostureMetrics value, null until set.
 */
package app.device.data;

public class ParamSessionB extends ParamRecord {
	
	private PostureMetrics metric = null;
	public PostureMetrics getMetric() { return metric; }
	public void setMetric(PostureMetrics metric){ this.metric = metric; }
}
