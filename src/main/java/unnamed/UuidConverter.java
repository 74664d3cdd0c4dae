/*
 * Converts UUID model values to upper-case strings for the database and parses stored strings back
 * into UUIDs. Null values are handled by AbstractConverter before these methods run, returning
 * null because neither type is primitive.
 */
package unnamed;

import java.util.UUID;

public class UuidConverter extends AbstractConverter {
    public UuidConverter() {
        super(UUID.class, String.class);
    }

    @Override
    protected Object convertToTarget(Object source, Class targetType) {
        return uuidToString((UUID) source, targetType);
    }

    protected String uuidToString(UUID source, Class<?> targetType) {
        // Always stored upper case, so the same UUID gives the same stored string.
        return source.toString().toUpperCase();
    }

    protected UUID stringToUuid(String source, Class<?> targetType) {
        // Parsing accepts either case; a malformed string throws IllegalArgumentException.
        return UUID.fromString(source);
    }

    @Override
    protected Object convertToSource(Object target, Class destType) {
        return stringToUuid((String)target, destType);
    }
}
