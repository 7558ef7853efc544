package qc;

/**
 * Precomputed floating point constants: ln 2, the ulp of 1.0 and bounds derived from it.
 */
final class a_2 {
    /**
     * Single instance; the private constructor keeps any other instance from being made.
     */
    public static final a_2 a = new a_2();

    /**
     * ln 2, about 0.6931, used to turn natural logarithms into base 2 and back.
     */
    public static final double b = Math.log(2.0);
    /**
     * Gap between 1.0 and the next larger double: 2^-52, about 2.22e-16.
     */
    public static final double c = Math.ulp(1.0);
    /**
     * Square root of that gap: 2^-26, about 1.49e-8.
     */
    public static final double d = Math.sqrt(c);
    /**
     * Fourth root of the gap: 2^-13, about 1.22e-4.
     */
    public static final double e = Math.sqrt(d);
    /**
     * Reciprocal of d: 2^26 = 67108864.
     */
    public static final double f = 1 / d;
    /**
     * Reciprocal of e: 2^13 = 8192.
     */
    public static final double g = 1 / e;

    private a_2(){}
}
