package unnamed;

/**
 * Base class for converters.
 */
public abstract class AbstractConverter<TSource, TTarget> implements ValueConverter {
    /**
     * Both null handlers fill this with the converter and sourceType.
     */
    private final String nullErrorFormat = "Converter %s is unable to convert null to %s";
    /**
     * Source (java model) type.
     */
    protected final Class<TSource> sourceType;

    protected final Class<TTarget> targetType;

    protected AbstractConverter(Class<TSource> sourceType, Class<TTarget> targetType) {
        this.sourceType = sourceType;
        this.targetType = targetType;
    }

    /**
     * Primitive types are the only ones treated as non-nullable.
     */
    private boolean isNullable(Class<?> type) {
        return !type.isPrimitive();
    }

    /**
     * Get java model type.
     * @return java model type
     */
    @Override
    public Class<?> getJavaType() {
        return sourceType;
    }

    /**
     * Convert from java model type.
     * @param source source value
     * @param expectedType expected field type
     * @return converted value
     */
    protected abstract TTarget convertToTarget(TSource source, Class<?> expectedType);

    /**
     * Check if converters supports java type.
     * @param javaType java type to check
     * @return is java type supported
     */
    @Override
    public boolean supports(Class<?> javaType) {
        // True when javaType is sourceType or one of its supertypes. For example, the UUID
        // converter supports Object.class.
        return javaType.isAssignableFrom(getJavaType());
    }

    /**
     * Get database type.
     * @return database type
     */
    @Override
    public Class<?> getDbType() {
        return this.targetType;
    }

    /**
     * Handle exception of null target value.
     * @param sourceType source type
     * @return value to return in place or null target value
     */
    protected Object nullTargetError(Class<?> sourceType) {
        // Not nullable
        throw new UnsupportedOperationException(String.format(nullErrorFormat, this, this.sourceType));
    }

    /**
     * Convert from database value.
     * @param source source value
     * @param expectedType expected field type
     * @return converted value
     */
    protected abstract TSource convertToSource(TTarget source, Class<?> expectedType);

    /**
     * Handle exception of null source value
     * @param targetType target type
     * @return value to return in place or null source value
     */
    protected Object nullSourceError(Class<?> targetType) {
        // Not nullable
        throw new UnsupportedOperationException(String.format(nullErrorFormat, this, this.sourceType));
    }


    /**
     * Convert from database value.
     * @param value database value
     * @param expectedType expected field type
     * @return converted value
     */
    @Override
    public Object fromDatabase(Object value, Class<?> expectedType) {
        // A null database value gives null unless the Java type is primitive. In that case
        // nullTargetError throws, unless a subclass overrides it to return a substitute value.
        if (value == null) {
            if (isNullable(getJavaType())) {
                return null;
            } else {
                return nullTargetError(getJavaType());
            }
        }


        // The cast is unchecked here. A value of the wrong type fails with ClassCastException
        // inside convertToSource.
        return convertToSource((TTarget) value, expectedType);

    }

    /**
     * Convert from java model value.
     * @param value model value
     * @param expectedType expected type
     * @return converted value
     */
    @Override
    public Object toDatabase(Object value, Class<?> expectedType) {
        // A null model value gives null unless the database type is primitive. In that case
        // nullSourceError decides.
        if (value == null) {
            if (isNullable(getDbType())) {
                return null;
            } else {
                return nullSourceError(getDbType());
            }
        }

        return convertToTarget((TSource) value, expectedType);
    }
}
