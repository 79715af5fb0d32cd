package com.sothree.slidinguppanel.library;

/**
 * Shadow drawable resource ids as compile-time constants; Java inlines them where they are
 * referenced.
 */
public final class R {
    public static final class drawable {
        public static final int above_shadow = 2130837591;
        public static final int below_shadow = 2130837615;
    }
}
