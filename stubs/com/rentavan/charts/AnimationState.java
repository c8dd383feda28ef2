// Stand-in for the chart library's missing AnimationState (no registry serves the library).
package com.rentavan.charts;

enum AnimationState { ANIMATING, NOT_ANIMATING }
