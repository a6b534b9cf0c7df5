/*
 * Lists device models; SP90 is the only constant declared.
 */
package app.device.data;

public enum DeviceModel {

    SP90
        
}
