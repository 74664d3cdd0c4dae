/*
 * Named is implemented by House and Picker, and each returns its name field.
 */
package unnamed;

public interface Named {
    String getName();
}
