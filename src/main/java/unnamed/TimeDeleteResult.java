/*
 * Empty result returned after a time entry is deleted.
 */
package unnamed;

public class TimeDeleteResult extends BaseResult {

}
