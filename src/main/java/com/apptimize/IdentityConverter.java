/*
 * Converter whose convert and revert both hand back their argument unchanged, with the one class
 * given to `of` reported as both the source and the target type.
 */
package com.apptimize;

public class IdentityConverter<T>
     implements Converter<T, T>
{
    private Class<T> type;
    private IdentityConverter(Class<T> type) {
        this.type = type;
    }

    public static <T> IdentityConverter<T> of(Class<T> type) {
        return new IdentityConverter<T>(type);
    }

    @Override
    public T convert(T remote) {
        return remote;
    }

    @Override
    public T revert(T local) {
        return local;
    }

    @Override
    public Class<T> getSourceType() {
        return type;
    }

    @Override
    public Class<T> getTargetType() {
        return type;
    }
}
