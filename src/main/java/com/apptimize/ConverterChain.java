/*
 * Composes two converters into one. convert passes the input through firstConverter and then
 * secondConverter, and revert undoes them in the opposite order. The source type comes from the
 * first converter and the target type from the second.
 */
package com.apptimize;

public class ConverterChain<R, S, T> implements Converter<R, T> {

    private Converter<R, S> firstConverter;
    private Converter<S, T> secondConverter;

    private ConverterChain(Converter<S, T> secondConverter, Converter<R, S> firstConverter) {
        this.secondConverter = secondConverter;
        this.firstConverter = firstConverter;
    }

    /**
     * The arguments are in reverse application order: the converter applied second is passed
     * first, matching the private constructor.
     */
    public static <R, S, T> ConverterChain<R, S, T> of(Converter<S, T> secondConverter, Converter<R, S> firstConverter) {
        return new ConverterChain<>(secondConverter, firstConverter);
    }

    @Override
    public T convert(R input) {
        return secondConverter.convert(firstConverter.convert(input));
    }

    @Override
    public R revert(T input) {
        return firstConverter.revert(secondConverter.revert(input));
    }

    @Override
    public Class<R> getSourceType() {
        return firstConverter.getSourceType();
    }

    @Override
    public Class<? extends T> getTargetType() {
        return secondConverter.getTargetType();
    }

}
