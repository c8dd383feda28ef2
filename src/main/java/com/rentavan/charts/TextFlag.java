package com.rentavan.charts;

/**
 * Structure for the text flag items.
 */
final class TextFlag {

    /**
     * Holds whether the flag is enabled and its label; neither value is checked, so label may be
     * null.
     */
    final boolean enabled;
    final String label;

    TextFlag(boolean enabled, String label) {
        this.enabled = enabled;
        this.label = label;
    }
}
