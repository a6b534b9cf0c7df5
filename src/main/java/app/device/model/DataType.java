/*
 * Five kinds. Each ordinal, 0 through 4, equals the matching DataTypeCodes constant.
 */
package app.device.model;

/**
 * Data kinds BaseDevice.setDataType maps to DataTypeCodes.
 */
public enum DataType {
    CODEDATA, ORIGINALDATA, DIFFERENCEDATA, CONTINUEDATA, POINTDATA
}
