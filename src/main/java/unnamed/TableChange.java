/*
 * Three states. Their declaration order fixes the stored ordinals, so new constants belong at the
 * end.
 */
package unnamed;

/**
 * As a column, this is stored by ordinal or, with the prefix converter, by its distinct first
 * letters.
 */
public enum TableChange {
	None, 
	Created,
	Migrated
}
