/*
 * Session record that adds one WaveData2 detail, null until set.
 */
package app.device.data;

public class DetailedSession extends SessionRecord {

	private WaveData2 detail = null;
	public WaveData2 getDetail() { return detail; } 
	public void setDetail(WaveData2 detail){ this.detail = detail; }
}
