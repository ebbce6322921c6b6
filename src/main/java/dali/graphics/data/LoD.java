/*
 * Declares an empty class with no fields or methods.
 */
package dali.graphics.data;

public class LoD {
}
