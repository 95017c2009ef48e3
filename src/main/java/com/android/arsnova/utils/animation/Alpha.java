package com.android.arsnova.utils.animation;

import android.view.animation.AlphaAnimation;

public class Alpha {

    /**
     * This field is shared by both fade methods and by all callers. A call passing 0 therefore
     * depends on whichever fade ran last.
     */
    private static long lastDuration;

    public static AlphaAnimation getAlphaDownAnimation(long duration) {

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);

        // Keeps the final alpha after the animation ends, so a faded-out view stays invisible.
        animation.setFillAfter(true);

        // Zero means twice the previous duration, and the result is stored. For example, 400 then
        // 0 gives 800, and a further 0 gives 1600. Before any nonzero call, 0 stays 0.
        if (duration == 0) {

            duration = lastDuration * 2;
        }

        lastDuration = duration;

        animation.setDuration(lastDuration);

        return animation;
    }

    public static AlphaAnimation getAlphaUpAnimation(long duration) {

        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);

        animation.setFillAfter(true);

        if (duration == 0) {
            duration = lastDuration * 2;
        }
        lastDuration = duration;

        animation.setDuration(lastDuration);

        return animation;
    }

    public static AlphaAnimation getAlphaUpAnimation() {

        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);

        animation.setFillAfter(true);

        animation.setDuration(1000);

        return animation;
    }

}
