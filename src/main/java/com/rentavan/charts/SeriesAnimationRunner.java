/*
 * Runs a series change as two chained phases: an exit animation, then, once it ends, an entry
 * animation on a second runner. Listeners attached in create keep an AnimationTracker in step.
 * They mark the group's series as animating when each phase starts, and not animating when it ends
 * or is cancelled. Between the phases the transition is applied to the current series. After the
 * entry phase the group's render state is refreshed and change notifications are sent. Registered
 * AnimationCallbacks hear start from the first phase, end from the second, and cancel from either.
 */
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

class SeriesAnimationRunner extends AnimationRunner<Object> {
	
	/**
	 * Callbacks notified with this runner; filled through addCallbacks after create returns.
	 */
	private final List<AnimationCallbacks> callbacks;
	/**
	 * The whole applicable group, not only the changed series; isAnimating and AnimationPlanner
	 * read it.
	 */
	private final List<Series<?>> series;

	/**
	 * A no-op base, so each listener overrides only the events it needs.
	 */
	private abstract static class ListenerAdapter implements AnimationRunner.Listener<Object> {
		@Override
		public void onAnimationStart(Animation<Object> animation) {
		}
		@Override
		public void onAnimationEnd(Animation<Object> animation) {
		}
		@Override
		public void onAnimationCancel(Animation<Object> animation) {
		}
	}
	
	/**
	 * Forwards the first phase's start and cancel to the owner's callbacks. Its end is ignored,
	 * because end callbacks wait for the entry phase.
	 */
	private static class StartListener extends ListenerAdapter {
		
		private final SeriesAnimationRunner owner;
		
		StartListener(SeriesAnimationRunner owner) {
			this.owner = owner;
		}
		
		@Override
		public void onAnimationStart(Animation<Object> animation) {
			this.owner.dispatchStart();
		}
		
		@Override
		public void onAnimationCancel(Animation<Object> animation) {
			this.owner.dispatchCancel();
		}
	}
	
	/**
	 * Attached to the entry runner, so the owner's end callbacks fire only when the second phase
	 * completes.
	 */
	private static class EndListener extends ListenerAdapter {
		
		private final SeriesAnimationRunner owner;
		
		EndListener(SeriesAnimationRunner owner) {
			this.owner = owner;
		}
		
		@Override
		public void onAnimationEnd(Animation<Object> animation) {
			this.owner.dispatchEnd();
		}
		
		@Override
		public void onAnimationCancel(Animation<Object> animation) {
			this.owner.dispatchCancel();
		}
	}
	
	private static class ApplyStateListener extends ListenerAdapter {
		
		private final List<Series<?>> series;
		private final SeriesAnimator.Transition animator;
		
		ApplyStateListener(SeriesAnimator.Transition animator, List<Series<?>> series) {
			this.animator = animator;
			this.series = series;
		}
		
		@Override
		public void onAnimationEnd(Animation<Object> animation) {
			// Applies the add, remove or visibility change to the list it was given, between the
			// two phases.
			this.animator.applyTo(this.series);
		}
	}
	
	private static class SeriesUpdateListener extends ListenerAdapter {
		
		private final List<Series<?>> series;
		
		SeriesUpdateListener(List<Series<?>> series) {
			this.series = series;
		}
		
		@Override
		public void onAnimationEnd(Animation<Object> animation) {
			// Holds the shared chart lock while refreshing each series and sending its change
			// notification.
			synchronized (ChartLock.lock) {
				for (Series<?> series : this.series) {
					series.renderState.refresh();
	                series.changeNotifier.notifySeriesChanged(series);
				}
			}
		}
	}
	
	/**
	 * Shared tracker bookkeeping. On cancel, every series in the list is marked not animating,
	 * whatever state the subclass holds.
	 */
	private static abstract class SeriesStateListener extends ListenerAdapter {
		
		protected final List<Series<?>> series;
		protected final AnimationTracker callbacks;
		
		SeriesStateListener(List<Series<?>> series, AnimationTracker callbacks) {
			this.series = series;
			this.callbacks = callbacks;
		}
		
		@Override
		public void onAnimationCancel(Animation<Object> animation) {
			for (Series<?> eachSeries : this.series) {
				this.callbacks.stopAnimating(eachSeries);
			}
		}
		
		/**
		 * ANIMATING starts tracking; any other state, null included, stops it.
		 */
		protected void applyState(Series<?> series, AnimationState state) {
    		if (state == AnimationState.ANIMATING) {
    			this.callbacks.startAnimating(series);
    		} else {
    			this.callbacks.stopAnimating(series);
    		}
    	}
	}
	
	/**
	 * Applies its state to every series when an animation starts.
	 */
	private static class AnimatingStateListener extends SeriesStateListener {
		
		private final AnimationState state;
		
		AnimatingStateListener(List<Series<?>> series, AnimationTracker callbacks, AnimationState state) {
			super(series, callbacks);
			this.state = state;
		}
		
		@Override
		public void onAnimationStart(Animation<Object> animation) {
			for (Series eachSeries : this.series) {
				applyState(eachSeries, this.state);
			}
		}
	}
	
	/**
	 * Applies its state to every series when an animation ends.
	 */
	private static class NotAnimatingStateListener extends SeriesStateListener {
	
		private final AnimationState state;
		
		NotAnimatingStateListener(List<Series<?>> series, AnimationTracker callbacks, AnimationState state) {
			super(series, callbacks);
			this.state = state;
		}
		
		@Override
		public void onAnimationEnd(Animation<Object> animation) {
			for (Series eachSeries : this.series) {
				applyState(eachSeries, this.state);
			}
		}
	}
	
	/**
	 * Each callback receives this runner, even when the event comes from the entry runner.
	 */
	private void dispatchStart() {
		for (AnimationCallbacks callback : this.callbacks) {
			callback.onStart(this);
		}
	}

	private void dispatchEnd() {
		for (AnimationCallbacks callback : this.callbacks) {
			callback.onEnd(this);
		}
	}

	private void dispatchCancel() {
		for (AnimationCallbacks callback : this.callbacks) {
			callback.onCancel(this);
		}
	}

	/**
	 * Runner-level events for the caller; each method receives the composite runner.
	 */
	interface AnimationCallbacks {
		void onStart(SeriesAnimationRunner runner);
		void onEnd(SeriesAnimationRunner runner);
		void onCancel(SeriesAnimationRunner runner);
	}
	
	List<Series<?>> getSeries() {
		return this.series;
	}
	
	private SeriesAnimationRunner(Animation<Object> animation, long duration, List<Series<?>> series) {
		super(animation, duration);
		this.callbacks = new ArrayList<AnimationCallbacks>();
		this.series = series;
	}
	
    /**
     * Builds the first-phase runner with all its listeners but does not start it. The entry plan
     * and runner are built and started only inside the first phase's end handler.
     */
    static SeriesAnimationRunner create(final List<Series<?>> currentSeries, final List<Series<?>> applicableSeries,
					final SeriesAnimator.Transition animator, final SeriesAnimationCreator<?, ?> creator,
					final long requestedDuration, final AnimationTracker callbacks) {
    	
    	AnimationPlan animationPlan = new ExitAnimationPlan(currentSeries, applicableSeries,
    			animator, creator, requestedDuration);
    	
    	final SeriesAnimationRunner compositeRunner = 
    			new SeriesAnimationRunner(animationPlan.getAnimation(), animationPlan.getDuration(), applicableSeries);
    	
    	compositeRunner.addListener(
    			new AnimatingStateListener(applicableSeries, callbacks, AnimationState.ANIMATING));
    	
    	compositeRunner.addListener(new StartListener(compositeRunner));
    	
    	compositeRunner.addListener(
    			new NotAnimatingStateListener(applicableSeries, callbacks, AnimationState.NOT_ANIMATING));
    	
    	// Applies to currentSeries, the changed series, while the tracker listeners cover the
    	// whole applicable group.
    	compositeRunner.addListener(new ApplyStateListener(animator, currentSeries));
    	
    	// Once the first phase has finished, run the entry animations
    	compositeRunner.addListener(new ListenerAdapter() {
        	@Override
        	public void onAnimationEnd(Animation<Object> animation) {
        		AnimationPlan animationPlan = new EntryAnimationPlan(
        				currentSeries, applicableSeries, animator, creator, requestedDuration);
        		AnimationRunner<Object> entryRunner =
	        			new AnimationRunner<Object>(animationPlan.getAnimation(), animationPlan.getDuration());
        		entryRunner.addListener(
                		new AnimatingStateListener(applicableSeries, callbacks, AnimationState.ANIMATING));
        		// The entry phase does not apply the transition again; it only refreshes and
        		// notifies the group.
        		entryRunner.addListener(new SeriesUpdateListener(applicableSeries));
        		entryRunner.addListener(
        				new NotAnimatingStateListener(applicableSeries, callbacks, AnimationState.NOT_ANIMATING));
        		// Links the second phase back to compositeRunner, so the composite's callbacks
        		// receive its end or cancel.
        		entryRunner.addListener(new EndListener(compositeRunner));
	        	entryRunner.start();
        	}
        });
    	
        return compositeRunner;
    }
    
    /**
     * True if any one series of the group is tracked as animating; AnimationPlanner uses this to
     * drop a runner for a group already in motion.
     */
    boolean isAnimating(AnimationTracker callbacks) {
		for (Series<?> series : this.series) {
			if (callbacks.isAnimating(series)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Duplicates are kept, so a callbacks object added twice is notified twice.
	 */
	void addCallbacks(AnimationCallbacks runnerCallbacks) {
		this.callbacks.add(runnerCallbacks);
	}
}
