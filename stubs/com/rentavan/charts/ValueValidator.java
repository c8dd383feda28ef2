// Stand-in for the chart library's missing ValueValidator (no registry serves the library): checks a series' data;
// DEFAULT accepts everything and ends a chain of validators.
package com.rentavan.charts;

interface ValueValidator {
    void validate(Series<?> series);

    ValueValidator DEFAULT = series -> { };
}
