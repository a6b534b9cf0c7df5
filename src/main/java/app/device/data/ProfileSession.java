/*
 * Session record that adds one BodyMetrics profile, null until set.
 */
package app.device.data;

public class ProfileSession extends SessionRecord {

	private BodyMetrics profile = null;
	public BodyMetrics getProfile() { return profile; } 
	public void setProfile(BodyMetrics profile){ this.profile = profile; }
}
