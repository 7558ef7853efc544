/*
 * Static methods, each passing its argument unchanged to the same-named static method of d_2 and
 * returning that result, so callers can reach them through b_2.
 */
package qc;

public abstract class b_2 extends d_2 {

    public static int a(int value) {
        return d_2.a(value);
    }

    public static int b(long value) {
        return d_2.b(value);
    }

    public static double c(double value) {
        return d_2.c(value);
    }

    public static int d(double value) {
        return d_2.d(value);
    }

    public static int e(float value) {
        return d_2.e(value);
    }

    public static long f(double value) {
        return d_2.f(value);
    }

    public static long g(float value) {
        return d_2.g(value);
    }
}
