/*
 * Pairs an animation with the duration it should run for.
 */
package com.rentavan.charts;

interface AnimationPlan {
	Animation<Object> getAnimation();
	long getDuration();
}
