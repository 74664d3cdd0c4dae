/*
 * A migration that ignores both versions and changes nothing.
 */
package unnamed;

public class EmptyMigration implements MigrationManager.Migration {

    @Override
    public void migrate(int from, int to) {
        //do nothing
    }
}
