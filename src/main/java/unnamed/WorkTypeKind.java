/*
 * Pay kinds a work type can have, stored in WKT_TYPE.
 */
package unnamed;

public enum WorkTypeKind {

    Picking,

    Hourly,

    Salary
}
