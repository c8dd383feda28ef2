// Stand-in for the chart library's missing StackCollection (no registry serves the library): groups series by
// stacking token. It computes no stacked values.
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * rebuild clears the groups and regroups series by stacking token in first-seen order, skipping
 * series without one; the lookups then scan the groups one by one.
 */
class StackCollection {

    private final List<StackingGroup> stacks = new ArrayList<>();

    Iterable<StackingGroup> getStacks() {
        return stacks;
    }

    void rebuild(List<CartesianSeries<?>> series) {
        stacks.clear();
        for (CartesianSeries<?> s : series) {
            if (s.stackingToken == null) continue;
            StackingGroup group = getStackForToken(s.stackingToken);
            if (group == null) {
                group = new StackingGroup(s.stackingToken);
                stacks.add(group);
            }
            group.series.add(s);
        }
    }

    int getStackCount() {
        return stacks.size();
    }

    double getStackedValue(CartesianSeries<?> series) {
        throw new UnsupportedOperationException("the chart stand-in computes no stacked values");
    }

    StackingGroup getStackFor(CartesianSeries<?> series) {
        for (StackingGroup group : stacks) {
            if (group.series.contains(series)) return group;
        }
        return null;
    }

    StackingGroup getStackForToken(StackingToken token) {
        for (StackingGroup group : stacks) {
            if (group.token.equals(token)) return group;
        }
        return null;
    }
}
