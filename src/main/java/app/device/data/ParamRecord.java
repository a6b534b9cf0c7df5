/*
 * Parameter record for realtime results, adding int width and height that start at 0;
 * onRealtimeResult delivers values of this type.
 */
package app.device.data;

public class ParamRecord extends BaseRecord {

	private int width = 0;
	public int getWidth() { return width; }
	private int height = 0;
	public int getHeight() { return height; }
	public void setWidth(int width){ this.width = width; }
	public void setHeight(int height){ this.height = height; }
}
