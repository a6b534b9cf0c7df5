/*
 * Realtime parameter record carrying one BodyMetrics profile, null until set.
 */
package app.device.data;

public class ParamSessionC extends ParamRecord {

	private BodyMetrics profile = null;
	public BodyMetrics getProfile() { return profile; }
	public void setProfile(BodyMetrics profile){ this.profile = profile; }
}
