/*
 * Keeps a static registry of named timers that measure the average wall-clock time of repeated
 * code sections. A label must be registered with add before enter, exit or reset is called for it,
 * because those look it up and call straight into the result. Each enter counts one run and
 * records a start time, and the matching exit adds the elapsed nanoseconds. listAll prints every
 * timer's label and average.
 */
package com.miroria.api.utils;

import java.util.Hashtable;

public class Benchmark {

    private String label;

    private long count;
    private long totalNanos;
    private long startNanos;

    /**
     * Keyed by label. Calling add with an existing label replaces its timer and drops the counts
     * it has collected.
     */
    private static Hashtable<String, Benchmark> registry;

    // String constants, stored XOR-encoded
    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
            decode(""),
            decode("")
        };
        registry = new Hashtable<>();
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private Benchmark(String label) {
        this.label = label;
    }

    private void start() {
        // The run is counted at entry, so an enter with no matching exit still raises count and
        // lowers the average. A second enter before exit overwrites startNanos.
        ++count;
        startNanos = System.nanoTime();
    }

    private void stop() {
        long endNanos = System.nanoTime();
        totalNanos += endNanos - startNanos;
    }

    private double averageTime() {
        // Gives the average per run in microseconds. For example, 6,000,000 ns over 3 runs gives
        // 6,000,000 / 3000 = 2000. With count 0 and total 0 the double division yields NaN.
        return ((double)totalNanos) / (count*1000);
    }

    @Override
    public String toString() {
        return String.format(STRINGS[1], label, averageTime());
    }

    private void clearCounters() {
        count = 0;
        totalNanos = 0;
    }

    public static void add(String benchmark) {
        Benchmark b = new Benchmark(benchmark);
        registry.put(benchmark, b);
    }

    public static void enter(String benchmark) {
        // For an unregistered label get returns null and b.start() throws NullPointerException.
        // exit and reset behave the same way.
        Benchmark b = registry.get(benchmark);
        b.start();
    }

    public static void exit(String benchmark) {
        Benchmark b = registry.get(benchmark);
        b.stop();
    }

    public static void reset(String benchmark) {
        Benchmark b = registry.get(benchmark);
        b.clearCounters();
    }

    public static void listAll() {
        // Hashtable iteration order is unspecified, so timers print in no fixed order.
        for (Benchmark b : registry.values()) {
            System.out.printf(STRINGS[0], b);
        }
    }

}
