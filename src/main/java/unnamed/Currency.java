/*
 * Currency is the set of currencies a Contact or a Farm can carry.
 */
package unnamed;

public enum Currency {
    Sterling,
    Euro
}
