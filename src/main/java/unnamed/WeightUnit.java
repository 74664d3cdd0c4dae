/*
 * Enumerates the two weight units offered: kilograms and pounds.
 */
package unnamed;

public enum WeightUnit {

    Kg,

    Lb
}
