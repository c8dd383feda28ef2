package com.rentavan.charts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
class SeriesTypeIndex {
	
	// Class which contains the index data, encapsulating the series that have been added per type 
	// It also provides methods for query and manipulation of the index
	
	Map<Class<? extends Series>, SeriesBucket> seriesByType = new HashMap<Class<? extends Series>, SeriesBucket>();
	
	/**
	 *  The series of one type in index order; a removed series leaves a null gap.
	 */
	static class SeriesBucket extends ArrayList<Series<?>> {
	
		private static final long serialVersionUID = -6971678076805971571L;
		
		void clearSlot(Series<?> slot) {
			replaceSeries(slot, null);
		}
		
		/**
		 * remove(Object) drops the first equal entry, which is the one at currentIndex, so the
		 * replacement takes its place and other indices do not shift.
		 */
		void replaceSeries(Series<?> current, Series<?> replacement) {
			int currentIndex = indexOf(current);
			if (currentIndex != -1) {
				remove(current);
				add(currentIndex, replacement);
			}
		}
		
		boolean hasGap() {
			return indexOf(null) != -1;
		}
	}
		
	private void appendSeries(SeriesBucket seriesBucket, Series<?> series) {
		seriesBucket.add(series);
	}
	
	private void replaceWithGap(SeriesBucket seriesBucket, Series<?> series) {
		// Put the series into the first null slot.
		seriesBucket.replaceSeries(null, series);
	}

	private int indexIn(SeriesBucket seriesBucket, Series<?> series) {
		return seriesBucket.indexOf(series);
	}
	/**
	 * This method returns the index (0 based) of the series within its given type grouping.
	 */
	int addSeries(Series<?> series) {
		
		SeriesBucket buckets;
		final Class<? extends Series> key = series.getClass();
		
		// Buckets are keyed by exact class. A gap is filled before appending: [A, null, C] plus D
		// gives [A, D, C] and returns 1.
		if (seriesByType.containsKey(key)) {
			buckets = seriesByType.get(key);
			if (buckets.hasGap()) {
				replaceWithGap(buckets, series);
			} else {
				appendSeries(buckets, series);
			}
		} else {
			buckets = new SeriesBucket();
			seriesByType.put(key, buckets);
			appendSeries(buckets, series);
		}
		
		// If the same series was added twice, the index of its first entry is returned.
		return indexIn(buckets, series);
	}
	
	void removeSeries(Series<?> series) {
		
		final Class<? extends Series> key = series.getClass();
		SeriesBucket seriesBucket;
		if (seriesByType.containsKey(key)) {
			seriesBucket = seriesByType.get(key);
			if (seriesBucket.contains(series)) {
				// Leaving a gap keeps later series at their indices.
				seriesBucket.clearSlot(series);
			}
		}
	}
	int indexOfSeries(Series<?> s) {
		
		SeriesBucket seriesBucket;
		int result = -1;
		final Class<? extends Series> key = s.getClass();
		
		if (seriesByType.containsKey(key)) {
			seriesBucket = seriesByType.get(key);
			// Returns -1 when the series is absent, including after removal.
			result = indexIn(seriesBucket, s); 
		}
		return result;
	}
}
