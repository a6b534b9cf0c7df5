/*
 * Plain int constants 0 to 4. Renumbering one breaks the match with DataType's ordinal order.
 */
package app.device.model;

/**
 * The code each DataType is stored under, in the enum's order.
 */
public class DataTypeCodes {
    public static final int CODE = 0;
    public static final int ORIGINAL = 1;
    public static final int DIFFERENCE = 2;
    public static final int CONTINUE = 3;
    public static final int POINT = 4;
}
