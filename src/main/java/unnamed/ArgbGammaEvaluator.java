package unnamed;

import android.animation.TypeEvaluator;

/**
 * Linear interpolation taking each ARGB channel into account with gamma correction applied.
 */
public class ArgbGammaEvaluator implements TypeEvaluator<Integer> {

  public static final ArgbGammaEvaluator INSTANCE = new ArgbGammaEvaluator();

  /**
   * Returns a static instance of this evaluator.
   *
   * @return Instance of {@link ArgbGammaEvaluator}.
   */
  public static ArgbGammaEvaluator getInstance() {
    return INSTANCE;
  }

  @Override
  public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
    // A null start or end value throws when unboxed.
    float startA = (float) ((startValue >> 24) & 0xff) / 255;
    float startR = (float) ((startValue >> 16) & 0xff) / 255;
    float startG = (float) ((startValue >> 8) & 0xff) / 255;
    float startB = (float) (startValue & 0xff) / 255;

    float endA = (float) ((endValue >> 24) & 0xff) / 255;
    float endR = (float) ((endValue >> 16) & 0xff) / 255;
    float endG = (float) ((endValue >> 8) & 0xff) / 255;
    float endB = (float) (endValue & 0xff) / 255;

    // Convert from sRGB to linear
    startR = (float) Math.pow(startR, 2.2);
    startG = (float) Math.pow(startG, 2.2);
    startB = (float) Math.pow(startB, 2.2);

    endR = (float) Math.pow(endR, 2.2);
    endG = (float) Math.pow(endG, 2.2);
    endB = (float) Math.pow(endB, 2.2);

    // Compute the interpolated color in linear space
    float a = startA + fraction * (endA - startA);
    float r = startR + fraction * (endR - startR);
    float g = startG + fraction * (endG - startG);
    float b = startB + fraction * (endB - startB);

    // Convert back to sRGB in the [0..255] range
    a = a * 255.0f;
    // Halfway from 0xFF000000 to 0xFFFFFFFF: linear 0.5, then 0.5^(1/2.2) × 255 ≈ 186, giving
    // 0xFFBABABA rather than the plain midpoint 0xFF808080.
    r = (float) Math.pow(r, 1.0 / 2.2) * 255.0f;
    g = (float) Math.pow(g, 1.0 / 2.2) * 255.0f;
    b = (float) Math.pow(b, 1.0 / 2.2) * 255.0f;

    // With fraction in 0..1, each rounded channel stays within 0..255, so the shifts do not
    // overlap. An alpha of 255 makes the int negative, which is still valid ARGB.
    return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
  }
}
