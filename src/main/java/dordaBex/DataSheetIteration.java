/*
 * Declares the DataSheetIteration class, which has no fields or methods.
 */
package dordaBex;

public class DataSheetIteration {
}
