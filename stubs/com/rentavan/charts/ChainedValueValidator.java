// Stand-in for the chart library's missing ChainedValueValidator (no registry serves the library): validates
// through the validator it wraps.
package com.rentavan.charts;

class ChainedValueValidator implements ValueValidator {

    private final ValueValidator delegate;

    ChainedValueValidator(ValueValidator delegate) {
        this.delegate = delegate;
    }

    @Override
    public void validate(Series<?> series) {
        delegate.validate(series);
    }
}
