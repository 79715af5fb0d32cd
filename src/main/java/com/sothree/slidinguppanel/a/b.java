package com.sothree.slidinguppanel.a;

/**
 * Shadow drawable resource ids as compile-time constants; Java inlines them where they are
 * referenced.
 */
public final class b {
    public static final int above_shadow = 2130837591;
    public static final int below_shadow = 2130837615;
}
