/*
 * Adapts a StyleSelector to the SeriesStyleProvider interface.
 */
package com.rentavan.charts;

class StyleSelectorProvider<T extends SeriesStyle> implements SeriesStyleProvider<T>{
    private final StyleSelector<T> styleSelector;

    StyleSelectorProvider(StyleSelector<T> styleSelector) {
        this.styleSelector = styleSelector;
    }

    @Override
    public <S extends Series<T>> T provide(Data<?, ?> data, int index, S s) {
        return styleSelector.selectStyle(s);
    }
}
