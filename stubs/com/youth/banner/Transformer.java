/*
 * Stand-in for the youth banner library's Transformer (not served by any registry): the page turning
 * animations Banner.setBannerAnimation takes.
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {
    /**
     * Only Stack is offered here; the youth library's Transformer lists many more page animations.
     */
    public static final Class<? extends ViewPager.PageTransformer> Stack = StackTransformer.class;

    /**
     * The next page waits underneath the current one, which slides off to uncover it.
     */
    public static class StackTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(position < 0 ? 0f : -page.getWidth() * position);
        }
    }
}
