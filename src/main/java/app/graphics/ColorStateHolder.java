/*
 * Holds one lazily created three-element array per thread, so repeated colour conversions allocate
 * nothing.
 */
package app.graphics;

/**
 * Per-thread scratch array for AppUtils.applyStatusBarColor's colour-to-XYZ conversion.
 */
public final class ColorStateHolder {
    public static final ThreadLocal<double[]> states = new ThreadLocal<>();
}
