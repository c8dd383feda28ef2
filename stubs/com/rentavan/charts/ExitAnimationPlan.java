// Stand-in for the chart library's missing ExitAnimationPlan (no registry serves the library): the exit phase,
// built the way the present EntryAnimationPlan builds the entry phase.
package com.rentavan.charts;

import java.util.List;

class ExitAnimationPlan implements AnimationPlan {

    private final AnimationSet<Object> animationSet = new AnimationSet<Object>();
    private final long duration;

    ExitAnimationPlan(List<Series<?>> currentSeries, List<Series<?>> applicableSeries,
                      SeriesAnimator.Transition animator, SeriesAnimationCreator<?, ?> creator, long requestedDuration) {
        List<Series<?>> seriesToAnimate = animator.getExitingSeries(applicableSeries, currentSeries);
        SeriesVisibilityFilter.removeHiddenSeries(seriesToAnimate);
        for (Series<?> exiting : seriesToAnimate) {
            animationSet.add(creator.createExitAnimation(exiting));
        }
        duration = AnimationDuration.calculate(requestedDuration, seriesToAnimate);
    }

    @Override
    public Animation<Object> getAnimation() {
        return animationSet;
    }

    @Override
    public long getDuration() {
        return duration;
    }
}
