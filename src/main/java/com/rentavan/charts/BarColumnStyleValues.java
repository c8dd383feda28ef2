/*
 * Holds the fourteen style settings used to render bar and column series as an immutable value,
 * with a nested Builder that collects them and refuses to build until every one is set.
 * Builder.build passes its fields to the private constructor, so instances come only from the
 * builder, and the getters hand back the stored references. equals and hashCode cover all fourteen
 * fields and compare and hash the top-level arrays by content, so two values built from arrays
 * with equal elements are equal and hash alike.
 */
package com.rentavan.charts;

import java.util.Arrays;
import java.util.List;

/**
 * The fields are final, but the arrays and lists are the references handed to the builder, not
 * copies, so changing their contents after build changes what this value reports and its hash
 * code.
 */
final class BarColumnStyleValues extends BarColumnStyleValuesBase {
    private final int[] areaColors;
    private final int[] areaColorsBelowBaseline;
    private final int[] areaColorGradients;
    private final int[] areaColorGradientsBelowBaseline;
    private final int[] lineColors;
    private final int[] lineColorsBelowBaseline;
    private final float[] lineWidths;
    private final int[] gradientStopsCounts;
    /**
     * The list elements are arrays, which Java compares and hashes by identity, so equals and
     * hashCode treat two gradient lists as matching only when they hold the very same array
     * objects in the same order.
     */
    private final List<int[]> gradientColors;
    private final List<float[]> gradientLocations;
    /**
     * Stored as a raw int and compared and hashed by plain value.
     */
    private final int gradientDirection;
    private final float[] cornerRatios;
    private final boolean shouldDrawLines;
    private final boolean shouldDrawArea;

    @Override
    int[] getAreaColors() {
        return areaColors;
    }

    @Override
    int[] getAreaColorsBelowBaseline() {
        return areaColorsBelowBaseline;
    }

    @Override
    int[] getAreaColorGradients() {
        return areaColorGradients;
    }

    @Override
    int[] getAreaColorGradientsBelowBaseline() {
        return areaColorGradientsBelowBaseline;
    }

    @Override
    int[] getLineColors() {
        return lineColors;
    }

    @Override
    int[] getLineColorsBelowBaseline() {
        return lineColorsBelowBaseline;
    }

    @Override
    float[] getLineWidths() {
        return lineWidths;
    }

    @Override
    int[] getGradientStopsCounts() {
        return gradientStopsCounts;
    }

    @Override
    List<int[]> getGradientColors() {
        return gradientColors;
    }

    @Override
    List<float[]> getGradientLocations() {
        return gradientLocations;
    }

    @Override
    int getGradientDirection() {
        return gradientDirection;
    }

    @Override
    float[] getCornerRatios() {
        return cornerRatios;
    }

    @Override
    boolean shouldDrawLines() {
        return shouldDrawLines;
    }

    @Override
    boolean shouldDrawArea() {
        return shouldDrawArea;
    }

    /**
     * Arrays print element by element through Arrays.toString, while the two lists use
     * List.toString, which shows each inner array only by its identity string.
     */
    @Override
    public String toString() {
        return "BarColumnStyleValuesForRendering{"
                + "areaColors=" + Arrays.toString(areaColors) + ", "
                + "areaColorsBelowBaseline=" + Arrays.toString(areaColorsBelowBaseline) + ", "
                + "areaColorGradients=" + Arrays.toString(areaColorGradients) + ", "
                + "areaColorGradientsBelowBaseline=" + Arrays.toString(areaColorGradientsBelowBaseline) + ", "
                + "lineColors=" + Arrays.toString(lineColors) + ", "
                + "lineColorsBelowBaseline=" + Arrays.toString(lineColorsBelowBaseline) + ", "
                + "lineWidths=" + Arrays.toString(lineWidths) + ", "
                + "gradientStopsCounts=" + Arrays.toString(gradientStopsCounts) + ", "
                + "gradientColors=" + gradientColors + ", "
                + "gradientLocations=" + gradientLocations + ", "
                + "gradientDirection=" + gradientDirection + ", "
                + "cornerRatios=" + Arrays.toString(cornerRatios) + ", "
                + "shouldDrawLines=" + shouldDrawLines + ", "
                + "shouldDrawArea=" + shouldDrawArea
                + "}";
    }

    /**
     * Accepts any BarColumnStyleValuesBase, not only this class, so another subclass reporting the
     * same values through its getters compares equal.
     */
    @Override
    public boolean equals(Object o) {
        // The same reference returns true without comparing any field.
        if (o == this) {
            return true;
        }
        // null and unrelated types fail this instanceof test, since instanceof is false for null,
        // and fall through to false.
        if (o instanceof BarColumnStyleValuesBase) {
            BarColumnStyleValuesBase that = (BarColumnStyleValuesBase) o;
            // For each array the other side is read straight from its field when it is this class
            // and through its getter otherwise; Arrays.equals compares length and elements in
            // order and treats two nulls as equal. The lists, the direction and the flags always
            // go through the getters, and calling equals on this.gradientColors and
            // this.gradientLocations directly relies on build having rejected null lists.
            return (Arrays.equals(this.areaColors, (that instanceof BarColumnStyleValues) ? ((BarColumnStyleValues) that).areaColors
                            : that.getAreaColors()))
                    && (Arrays.equals(this.areaColorsBelowBaseline, (that instanceof BarColumnStyleValues) ? ((BarColumnStyleValues) that).areaColorsBelowBaseline
                    : that.getAreaColorsBelowBaseline()))
                    && (Arrays.equals(this.areaColorGradients, (that instanceof BarColumnStyleValues) ? ((BarColumnStyleValues) that).areaColorGradients
                    : that.getAreaColorGradients()))
                    && (Arrays.equals(this.areaColorGradientsBelowBaseline, (that instanceof BarColumnStyleValues) ? ((BarColumnStyleValues) that).areaColorGradientsBelowBaseline
                    : that.getAreaColorGradientsBelowBaseline()))
                    && (Arrays.equals(this.lineColors, (that instanceof BarColumnStyleValues) ? ((BarColumnStyleValues) that).lineColors
                    : that.getLineColors()))
                    && (Arrays.equals(this.lineColorsBelowBaseline, (that instanceof BarColumnStyleValues) ? ((BarColumnStyleValues) that).lineColorsBelowBaseline
                    : that.getLineColorsBelowBaseline()))
                    && (Arrays.equals(this.lineWidths, (that instanceof BarColumnStyleValues) ? ((BarColumnStyleValues) that).lineWidths
                    : that.getLineWidths()))
                    && (Arrays.equals(this.gradientStopsCounts, (that instanceof BarColumnStyleValues) ? ((BarColumnStyleValues) that).gradientStopsCounts
                    : that.getGradientStopsCounts()))
                    && (this.gradientColors.equals(that.getGradientColors()))
                    && (this.gradientLocations.equals(that.getGradientLocations()))
                    && (this.gradientDirection == that.getGradientDirection())
                    && (Arrays.equals(this.cornerRatios, (that instanceof BarColumnStyleValues) ? ((BarColumnStyleValues) that).cornerRatios
                    : that.getCornerRatios()))
                    && (this.shouldDrawLines == that.shouldDrawLines())
                    && (this.shouldDrawArea == that.shouldDrawArea());
        }
        return false;
    }

    /**
     * Folds every field into h in declaration order, multiplying by 1000003 before each XOR, over
     * the same fields equals compares, so equal values give equal hashes.
     */
    @Override
    public int hashCode() {
        // Starting from 1, the first multiply gives 1000003; later multiplies overflow and wrap,
        // which Java int arithmetic allows without error.
        int h = 1;
        h *= 1000003;
        // Arrays.hashCode hashes by content, matching the Arrays.equals comparison in equals.
        h ^= Arrays.hashCode(areaColors);
        h *= 1000003;
        h ^= Arrays.hashCode(areaColorsBelowBaseline);
        h *= 1000003;
        h ^= Arrays.hashCode(areaColorGradients);
        h *= 1000003;
        h ^= Arrays.hashCode(areaColorGradientsBelowBaseline);
        h *= 1000003;
        h ^= Arrays.hashCode(lineColors);
        h *= 1000003;
        h ^= Arrays.hashCode(lineColorsBelowBaseline);
        h *= 1000003;
        h ^= Arrays.hashCode(lineWidths);
        h *= 1000003;
        h ^= Arrays.hashCode(gradientStopsCounts);
        h *= 1000003;
        // List.hashCode combines each inner array's identity hash, which keeps it consistent with
        // the identity-based list comparison in equals.
        h ^= gradientColors.hashCode();
        h *= 1000003;
        h ^= gradientLocations.hashCode();
        h *= 1000003;
        // The direction is XORed in directly as its own hash.
        h ^= gradientDirection;
        h *= 1000003;
        h ^= Arrays.hashCode(cornerRatios);
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        h ^= shouldDrawLines ? 1231 : 1237;
        h *= 1000003;
        h ^= shouldDrawArea ? 1231 : 1237;
        return h;
    }

    /**
     * Private, so it is reached only from Builder.build; it stores each argument as given, without
     * copying or checking.
     */
    private BarColumnStyleValues(
            int[] areaColors,
            int[] areaColorsBelowBaseline,
            int[] areaColorGradients,
            int[] areaColorGradientsBelowBaseline,
            int[] lineColors,
            int[] lineColorsBelowBaseline,
            float[] lineWidths,
            int[] gradientStopsCounts,
            List<int[]> gradientColors,
            List<float[]> gradientLocations,
            int gradientDirection,
            float[] cornerRatios,
            boolean shouldDrawLines,
            boolean shouldDrawArea) {
        this.areaColors = areaColors;
        this.areaColorsBelowBaseline = areaColorsBelowBaseline;
        this.areaColorGradients = areaColorGradients;
        this.areaColorGradientsBelowBaseline = areaColorGradientsBelowBaseline;
        this.lineColors = lineColors;
        this.lineColorsBelowBaseline = lineColorsBelowBaseline;
        this.lineWidths = lineWidths;
        this.gradientStopsCounts = gradientStopsCounts;
        this.gradientColors = gradientColors;
        this.gradientLocations = gradientLocations;
        this.gradientDirection = gradientDirection;
        this.cornerRatios = cornerRatios;
        this.shouldDrawLines = shouldDrawLines;
        this.shouldDrawArea = shouldDrawArea;
    }

    /**
     * Mutable collector for the settings: any field still null when build runs counts as missing.
     */
    static final class Builder extends BarColumnStyleValuesBuilderBase {
        private int[] areaColors;
        private int[] areaColorsBelowBaseline;
        private int[] areaColorGradients;
        private int[] areaColorGradientsBelowBaseline;
        private int[] lineColors;
        private int[] lineColorsBelowBaseline;
        private float[] lineWidths;
        private int[] gradientStopsCounts;
        private List<int[]> gradientColors;
        private List<float[]> gradientLocations;
        /**
         * Boxed so that null can mean never set, since a primitive int would default to 0 and
         * always pass the missing check.
         */
        private Integer gradientDirection;
        private float[] cornerRatios;
        /**
         * The flags are Boolean for the same reason: a primitive false could not be told apart
         * from one never set.
         */
        private Boolean shouldDrawLines;
        private Boolean shouldDrawArea;

        /**
         * Each setter stores its argument and returns this so calls chain; passing null to an
         * array or list setter leaves that property counted as missing.
         */
        @Override
        public BarColumnStyleValuesBuilderBase setAreaColors(int[] areaColors) {
            this.areaColors = areaColors;
            return this;
        }

        @Override
        public BarColumnStyleValuesBuilderBase setAreaColorsBelowBaseline(int[] areaColorsBelowBaseline) {
            this.areaColorsBelowBaseline = areaColorsBelowBaseline;
            return this;
        }

        @Override
        public BarColumnStyleValuesBuilderBase setAreaColorGradients(int[] areaColorGradients) {
            this.areaColorGradients = areaColorGradients;
            return this;
        }

        @Override
        public BarColumnStyleValuesBuilderBase setAreaColorGradientsBelowBaseline(int[] areaColorGradientsBelowBaseline) {
            this.areaColorGradientsBelowBaseline = areaColorGradientsBelowBaseline;
            return this;
        }

        @Override
        public BarColumnStyleValuesBuilderBase setLineColors(int[] lineColors) {
            this.lineColors = lineColors;
            return this;
        }

        @Override
        public BarColumnStyleValuesBuilderBase setLineColorsBelowBaseline(int[] lineColorsBelowBaseline) {
            this.lineColorsBelowBaseline = lineColorsBelowBaseline;
            return this;
        }

        @Override
        public BarColumnStyleValuesBuilderBase setLineWidths(float[] lineWidths) {
            this.lineWidths = lineWidths;
            return this;
        }

        @Override
        public BarColumnStyleValuesBuilderBase setGradientStopsCounts(int[] gradientStopsCounts) {
            this.gradientStopsCounts = gradientStopsCounts;
            return this;
        }

        /**
         * Stores the list reference itself, so later additions to that list show up in any value
         * already built from it.
         */
        @Override
        public BarColumnStyleValuesBuilderBase setGradientColors(List<int[]> gradientColors) {
            this.gradientColors = gradientColors;
            return this;
        }

        @Override
        public BarColumnStyleValuesBuilderBase setGradientLocations(List<float[]> gradientLocations) {
            this.gradientLocations = gradientLocations;
            return this;
        }

        /**
         * Autoboxes the int, so once this is called the direction counts as set even when it is 0.
         */
        @Override
        public BarColumnStyleValuesBuilderBase setGradientDirection(int gradientDirection) {
            this.gradientDirection = gradientDirection;
            return this;
        }

        @Override
        public BarColumnStyleValuesBuilderBase setCornerRatios(float[] cornerRatios) {
            this.cornerRatios = cornerRatios;
            return this;
        }

        @Override
        public BarColumnStyleValuesBuilderBase setShouldDrawLines(boolean shouldDrawLines) {
            this.shouldDrawLines = shouldDrawLines;
            return this;
        }

        @Override
        public BarColumnStyleValuesBuilderBase setShouldDrawArea(boolean shouldDrawArea) {
            this.shouldDrawArea = shouldDrawArea;
            return this;
        }

        /**
         * Throws IllegalStateException if any property is still null, otherwise returns a new
         * value sharing the builder's arrays and lists; the builder stays usable, and later builds
         * share the same references.
         */
        @Override
        public BarColumnStyleValuesBase build() {
            // One combined test covers the success path; the per-field checks below run only to
            // assemble the error message.
            if (this.areaColors == null
                    || this.areaColorsBelowBaseline == null
                    || this.areaColorGradients == null
                    || this.areaColorGradientsBelowBaseline == null
                    || this.lineColors == null
                    || this.lineColorsBelowBaseline == null
                    || this.lineWidths == null
                    || this.gradientStopsCounts == null
                    || this.gradientColors == null
                    || this.gradientLocations == null
                    || this.gradientDirection == null
                    || this.cornerRatios == null
                    || this.shouldDrawLines == null
                    || this.shouldDrawArea == null) {
                // Names are appended in field order, each with a leading space, so with lineWidths
                // and cornerRatios unset the message reads "Missing required properties:
                // lineWidths cornerRatios".
                StringBuilder missing = new StringBuilder();
                if (this.areaColors == null) {
                    missing.append(" areaColors");
                }
                if (this.areaColorsBelowBaseline == null) {
                    missing.append(" areaColorsBelowBaseline");
                }
                if (this.areaColorGradients == null) {
                    missing.append(" areaColorGradients");
                }
                if (this.areaColorGradientsBelowBaseline == null) {
                    missing.append(" areaColorGradientsBelowBaseline");
                }
                if (this.lineColors == null) {
                    missing.append(" lineColors");
                }
                if (this.lineColorsBelowBaseline == null) {
                    missing.append(" lineColorsBelowBaseline");
                }
                if (this.lineWidths == null) {
                    missing.append(" lineWidths");
                }
                if (this.gradientStopsCounts == null) {
                    missing.append(" gradientStopsCounts");
                }
                if (this.gradientColors == null) {
                    missing.append(" gradientColors");
                }
                if (this.gradientLocations == null) {
                    missing.append(" gradientLocations");
                }
                if (this.gradientDirection == null) {
                    missing.append(" gradientDirection");
                }
                if (this.cornerRatios == null) {
                    missing.append(" cornerRatios");
                }
                if (this.shouldDrawLines == null) {
                    missing.append(" shouldDrawLines");
                }
                if (this.shouldDrawArea == null) {
                    missing.append(" shouldDrawArea");
                }
                // Thrown before any instance exists, so a half-filled value is never returned.
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing the Integer and the two Booleans here cannot throw NullPointerException,
            // because the check above rejected nulls.
            return new BarColumnStyleValues(
                    this.areaColors,
                    this.areaColorsBelowBaseline,
                    this.areaColorGradients,
                    this.areaColorGradientsBelowBaseline,
                    this.lineColors,
                    this.lineColorsBelowBaseline,
                    this.lineWidths,
                    this.gradientStopsCounts,
                    this.gradientColors,
                    this.gradientLocations,
                    this.gradientDirection,
                    this.cornerRatios,
                    this.shouldDrawLines,
                    this.shouldDrawArea);
        }
    }
}
