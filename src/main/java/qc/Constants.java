package qc;

/**
 * Precomputed floating point constants: ln 2, the ulp of 1.0 and bounds derived from it.
 */
final class Constants {
    /**
     * Single instance; the private constructor keeps any other instance from being made.
     */
    public static final Constants INSTANCE = new Constants();

    /**
     * ln 2, about 0.6931, used to turn natural logarithms into base 2 and back.
     */
    public static final double LN2 = Math.log(2.0);
    /**
     * Gap between 1.0 and the next larger double: 2^-52, about 2.22e-16.
     */
    public static final double epsilon = Math.ulp(1.0);
    /**
     * Square root of that gap: 2^-26, about 1.49e-8.
     */
    public static final double taylor_2_bound = Math.sqrt(epsilon);
    /**
     * Fourth root of the gap: 2^-13, about 1.22e-4.
     */
    public static final double taylor_n_bound = Math.sqrt(taylor_2_bound);
    /**
     * Reciprocal of taylor_2_bound: 2^26 = 67108864.
     */
    public static final double upper_taylor_2_bound = 1 / taylor_2_bound;
    /**
     * Reciprocal of taylor_n_bound: 2^13 = 8192.
     */
    public static final double upper_taylor_n_bound = 1 / taylor_n_bound;

    private Constants(){}
}
