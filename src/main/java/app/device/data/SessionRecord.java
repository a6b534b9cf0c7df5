/*
 * Base for stored session records, pairing an int count that starts at 0 with a MeasureResult
 * summary; the session subclasses each add one result object of their own.
 */
package app.device.data;

public class SessionRecord extends BaseRecord {

	private int count = 0;
	public int getCount() { return count; }
	/**
	 * The summary stays null until setSummary is called, so readers must handle a session without
	 * one.
	 */
	private MeasureResult summary = null;
	public MeasureResult getSummary() { return summary; }
	public void setCount(int count){ this.count = count; }
	public void setSummary(MeasureResult summary){ this.summary = summary; }
}
