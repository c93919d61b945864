/*
 * Keeps two System.nanoTime readings and prints their difference in the chosen unit. start() must
 * come first; each later end() moves the end point.
 */
package xyz.torvalia.joinChecker.utils;

/**
 * Measures the time from start() to the last end(), shown in the given unit.
 */
public class Performance {
    public enum PerformanceUnit {
        MILLISECONDS("ms", 1_000_000L);

        private final String suffix;
        private final long nanos;

        PerformanceUnit(String suffix, long nanos) {
            this.suffix = suffix;
            this.nanos = nanos;
        }
    }

    private final PerformanceUnit unit;
    private long start;
    private long end;

    public Performance(PerformanceUnit unit) {
        this.unit = unit;
    }

    public void start() {
        start = System.nanoTime();
        // end is reset together with start, so calling toString before any end() gives 0 rather
        // than a negative time.
        end = start;
    }

    public void end() {
        end = System.nanoTime();
    }

    @Override
    public String toString() {
        // Division keeps only whole units: 2,500,000 ns with MILLISECONDS (1,000,000 ns each)
        // prints 2ms.
        return (end - start) / unit.nanos + unit.suffix;
    }
}
