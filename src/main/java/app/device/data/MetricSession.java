/*
 * Session record that adds one PostureMetrics value, null until set through setMetric.
 */
package app.device.data;

public class MetricSession extends SessionRecord {
	
	private PostureMetrics metric = null;
	public PostureMetrics getMetric() { return metric; } 
	public void setMetric(PostureMetrics metric){ this.metric = metric; }
}
