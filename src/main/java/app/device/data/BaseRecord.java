/*
 * Serializable base of the device records, holding an int flags value that this class lets callers
 * set but not read.
 */
package app.device.data;

import java.io.Serializable;

public class BaseRecord implements Serializable{

	private int flags = 0;
	public void setFlags(int flags){ this.flags = flags; }
}
