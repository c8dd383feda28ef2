// Stand-in for the chart library's missing SeriesAnimationCreatorProvider (no registry serves the library).
package com.rentavan.charts;

interface SeriesAnimationCreatorProvider {
    SeriesAnimationCreator<?, ?> getCreator(Series<?> series);
}
