/*
 * Holds the eight style settings for candlestick rendering as an immutable value, built through
 * the nested Builder, which throws until every setting is given. equals accepts any
 * CandlestickStyleValuesBase and, like hashCode, compares the arrays by content, so two values
 * built from arrays with equal elements are equal and share a hash.
 */
package com.rentavan.charts;

import java.util.Arrays;

/**
 * The arrays are the references passed to the builder, not copies, so editing them afterwards
 * changes what this value reports and its hash code.
 */
final class CandlestickStyleValues extends CandlestickStyleValuesBase {
    private final int[] colors;
    private final int[] gradientColors;
    private final int[] outlineColors;
    private final int[] stickColors;
    private final float[] outlineWidths;
    private final float[] stickWidths;
    /**
     * The two flags are independent, so outlines and sticks can each be drawn or left out.
     */
    private final boolean shouldDrawOutlines;
    private final boolean shouldDrawSticks;

    @Override
    int[] getColors() {
        return colors;
    }

    @Override
    int[] getGradientColors() {
        return gradientColors;
    }

    @Override
    int[] getOutlineColors() {
        return outlineColors;
    }

    @Override
    int[] getStickColors() {
        return stickColors;
    }

    @Override
    float[] getOutlineWidths() {
        return outlineWidths;
    }

    @Override
    float[] getStickWidths() {
        return stickWidths;
    }

    @Override
    boolean shouldDrawOutlines() {
        return shouldDrawOutlines;
    }

    @Override
    boolean shouldDrawSticks() {
        return shouldDrawSticks;
    }

    @Override
    public String toString() {
        // Arrays print element by element through Arrays.toString.
        return "CandlestickStyleValuesForRendering{"
                + "colors=" + Arrays.toString(colors) + ", "
                + "gradientColors=" + Arrays.toString(gradientColors) + ", "
                + "outlineColors=" + Arrays.toString(outlineColors) + ", "
                + "stickColors=" + Arrays.toString(stickColors) + ", "
                + "outlineWidths=" + Arrays.toString(outlineWidths) + ", "
                + "stickWidths=" + Arrays.toString(stickWidths) + ", "
                + "shouldDrawOutlines=" + shouldDrawOutlines + ", "
                + "shouldDrawSticks=" + shouldDrawSticks
                + "}";
    }

    /**
     * Another CandlestickStyleValuesBase subclass with the same values compares equal, since the
     * type test is against the base type.
     */
    @Override
    public boolean equals(Object o) {
        // An identical reference returns true without comparing fields.
        if (o == this) {
            return true;
        }
        // null and unrelated types fail this instanceof test and fall through to false.
        if (o instanceof CandlestickStyleValuesBase) {
            CandlestickStyleValuesBase that = (CandlestickStyleValuesBase) o;
            // For each array the other side's field is read directly when it is this class and
            // through its getter otherwise; Arrays.equals compares length and elements in order
            // and treats two nulls as equal. The flags always go through the getters.
            return (Arrays.equals(this.colors, (that instanceof CandlestickStyleValues) ? ((CandlestickStyleValues) that).colors
                            : that.getColors()))
                    && (Arrays.equals(this.gradientColors, (that instanceof CandlestickStyleValues) ? ((CandlestickStyleValues) that).gradientColors
                    : that.getGradientColors()))
                    && (Arrays.equals(this.outlineColors, (that instanceof CandlestickStyleValues) ? ((CandlestickStyleValues) that).outlineColors
                    : that.getOutlineColors()))
                    && (Arrays.equals(this.stickColors, (that instanceof CandlestickStyleValues) ? ((CandlestickStyleValues) that).stickColors
                    : that.getStickColors()))
                    && (Arrays.equals(this.outlineWidths, (that instanceof CandlestickStyleValues) ? ((CandlestickStyleValues) that).outlineWidths
                    : that.getOutlineWidths()))
                    && (Arrays.equals(this.stickWidths, (that instanceof CandlestickStyleValues) ? ((CandlestickStyleValues) that).stickWidths
                    : that.getStickWidths()))
                    && (this.shouldDrawOutlines == that.shouldDrawOutlines())
                    && (this.shouldDrawSticks == that.shouldDrawSticks());
        }
        return false;
    }

    /**
     * Mixes each field into h in the same order and over the same fields as equals, multiplying by
     * 1000003 before each XOR, so equal values give equal hashes.
     */
    @Override
    public int hashCode() {
        // Starting from 1, the first multiply gives 1000003; later multiplies overflow and wrap,
        // which int arithmetic allows.
        int h = 1;
        h *= 1000003;
        // Arrays.hashCode hashes by content, matching Arrays.equals in equals.
        h ^= Arrays.hashCode(colors);
        h *= 1000003;
        h ^= Arrays.hashCode(gradientColors);
        h *= 1000003;
        h ^= Arrays.hashCode(outlineColors);
        h *= 1000003;
        h ^= Arrays.hashCode(stickColors);
        h *= 1000003;
        h ^= Arrays.hashCode(outlineWidths);
        h *= 1000003;
        h ^= Arrays.hashCode(stickWidths);
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        h ^= shouldDrawOutlines ? 1231 : 1237;
        h *= 1000003;
        h ^= shouldDrawSticks ? 1231 : 1237;
        return h;
    }

    /**
     * Private, reached only from Builder.build, and stores each argument without copying or
     * checking.
     */
    private CandlestickStyleValues(
            int[] colors,
            int[] gradientColors,
            int[] outlineColors,
            int[] stickColors,
            float[] outlineWidths,
            float[] stickWidths,
            boolean shouldDrawOutlines,
            boolean shouldDrawSticks) {
        this.colors = colors;
        this.gradientColors = gradientColors;
        this.outlineColors = outlineColors;
        this.stickColors = stickColors;
        this.outlineWidths = outlineWidths;
        this.stickWidths = stickWidths;
        this.shouldDrawOutlines = shouldDrawOutlines;
        this.shouldDrawSticks = shouldDrawSticks;
    }

    /**
     * Collects the settings one at a time; a field left null counts as missing when build runs.
     */
    static final class Builder extends CandlestickStyleValuesBuilderBase {
        private int[] colors;
        private int[] gradientColors;
        private int[] outlineColors;
        private int[] stickColors;
        private float[] outlineWidths;
        private float[] stickWidths;
        /**
         * The flags are boxed so that null can mean never set; a primitive false could not be told
         * apart from an explicit false.
         */
        private Boolean shouldDrawOutlines;
        private Boolean shouldDrawSticks;

        /**
         * Setters store the reference and return this so calls chain; passing null leaves the
         * property missing.
         */
        @Override
        public CandlestickStyleValuesBuilderBase setColors(int[] colors) {
            this.colors = colors;
            return this;
        }

        @Override
        public CandlestickStyleValuesBuilderBase setGradientColors(int[] gradientColors) {
            this.gradientColors = gradientColors;
            return this;
        }

        @Override
        public CandlestickStyleValuesBuilderBase setOutlineColors(int[] outlineColors) {
            this.outlineColors = outlineColors;
            return this;
        }

        @Override
        public CandlestickStyleValuesBuilderBase setStickColors(int[] stickColors) {
            this.stickColors = stickColors;
            return this;
        }

        @Override
        public CandlestickStyleValuesBuilderBase setOutlineWidths(float[] outlineWidths) {
            this.outlineWidths = outlineWidths;
            return this;
        }

        @Override
        public CandlestickStyleValuesBuilderBase setStickWidths(float[] stickWidths) {
            this.stickWidths = stickWidths;
            return this;
        }

        /**
         * Autoboxes the flag, so even false counts as set.
         */
        @Override
        public CandlestickStyleValuesBuilderBase setShouldDrawOutlines(boolean shouldDrawOutlines) {
            this.shouldDrawOutlines = shouldDrawOutlines;
            return this;
        }

        @Override
        public CandlestickStyleValuesBuilderBase setShouldDrawSticks(boolean shouldDrawSticks) {
            this.shouldDrawSticks = shouldDrawSticks;
            return this;
        }

        /**
         * Throws IllegalStateException naming every unset property, otherwise returns a new value
         * that shares this builder's arrays; the builder can build again.
         */
        @Override
        public CandlestickStyleValuesBase build() {
            // One combined test covers the success path; the per-field checks below only assemble
            // the message.
            if (this.colors == null
                    || this.gradientColors == null
                    || this.outlineColors == null
                    || this.stickColors == null
                    || this.outlineWidths == null
                    || this.stickWidths == null
                    || this.shouldDrawOutlines == null
                    || this.shouldDrawSticks == null) {
                // Names are appended in field order, each with a leading space, so with
                // stickColors and stickWidths unset the message is "Missing required properties:
                // stickColors stickWidths".
                StringBuilder missing = new StringBuilder();
                if (this.colors == null) {
                    missing.append(" colors");
                }
                if (this.gradientColors == null) {
                    missing.append(" gradientColors");
                }
                if (this.outlineColors == null) {
                    missing.append(" outlineColors");
                }
                if (this.stickColors == null) {
                    missing.append(" stickColors");
                }
                if (this.outlineWidths == null) {
                    missing.append(" outlineWidths");
                }
                if (this.stickWidths == null) {
                    missing.append(" stickWidths");
                }
                if (this.shouldDrawOutlines == null) {
                    missing.append(" shouldDrawOutlines");
                }
                if (this.shouldDrawSticks == null) {
                    missing.append(" shouldDrawSticks");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing the two Booleans here cannot throw NullPointerException, because the check
            // above rejected null.
            return new CandlestickStyleValues(
                    this.colors,
                    this.gradientColors,
                    this.outlineColors,
                    this.stickColors,
                    this.outlineWidths,
                    this.stickWidths,
                    this.shouldDrawOutlines,
                    this.shouldDrawSticks);
        }
    }
}
