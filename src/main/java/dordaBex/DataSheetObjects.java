/*
 * Declares the DataSheetObjects class, which has no fields or methods.
 */
package dordaBex;

public class DataSheetObjects {
}
