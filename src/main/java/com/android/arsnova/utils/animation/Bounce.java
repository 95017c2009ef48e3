package com.android.arsnova.utils.animation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.android.arsnova.utils.info.ScreenUtil;

import java.util.Random;

public final class Bounce {

	/**
	 * These are instance fields, so each Bounce object grows its own delays independently of the
	 * others.
	 */
	private int slideDelay = 300;
	private int scaleDelay = 150;

	private Random random = null;

	@SuppressLint("NewApi")
	public static TranslateAnimation getBounceAnimationForSlidingMenu() {

		// Starts 50 px to the right and bounces back to the view's own position.
		final TranslateAnimation anim = new TranslateAnimation(50, 0, 0, 0);

		anim.setInterpolator(new BounceInterpolator());
		anim.setStartOffset(50);
		anim.setFillAfter(true);
		anim.setDuration(1000);

		return anim;
	}

	@SuppressLint("NewApi")
	public static TranslateAnimation getBounceAnimationFromLeft() {

		// Starts 350 px to the left. The start offset equals that distance in milliseconds.
		final TranslateAnimation anim = new TranslateAnimation(-350, 0, 0, 0);

		anim.setInterpolator(new BounceInterpolator());
		anim.setDuration(1000);

		anim.setStartOffset(350);
		anim.setFillAfter(true);
		return anim;
	}

	@SuppressLint("NewApi")
	public static TranslateAnimation getBounceAnimationFromTop() {

		final TranslateAnimation anim = new TranslateAnimation(0, 0, -100, 0);

		anim.setInterpolator(new BounceInterpolator());
		anim.setStartOffset(100);
		anim.setFillAfter(true);
		anim.setDuration(1000);

		return anim;
	}

	public static TranslateAnimation getBounceAnimationFromTopNiqqelLogo() {

		final TranslateAnimation anim = new TranslateAnimation(0, 0, -200, 0);

		anim.setInterpolator(new BounceInterpolator());
		anim.setStartOffset(200);
		anim.setFillAfter(true);
		anim.setDuration(1000);

		return anim;
	}

	public static TranslateAnimation getBounceAnimationFromTopPdlp(
			Activity act) {

		int hScreen;
		hScreen = ScreenUtil.getHeight(act);

		hScreen = -1 * hScreen; // start a full screen height above the view

		// Unlike the other slides, this one has no start offset and no fill-after.
		final TranslateAnimation anim = new TranslateAnimation(0, 0, hScreen, 0);

		anim.setInterpolator(new BounceInterpolator());

		anim.setDuration(1500);

		return anim;
	}

	public static ScaleAnimation setScaleAnimation(long duration) {

		// Scales to double size around the view's top-left corner (absolute pivot 0,0). Without
		// fill-after, the view returns to normal size at the end.
		ScaleAnimation animation =

		new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.ABSOLUTE,
				0.0f, Animation.ABSOLUTE, 0.0f);

		animation.setDuration(duration);

		return animation;
	}

	@SuppressLint("NewApi")
	public TranslateAnimation getBounceAnimationFromTopWithIncrementDelay() {

		final TranslateAnimation anim = new TranslateAnimation(0, 0, -100, 0);

		anim.setInterpolator(new BounceInterpolator());
		anim.setStartOffset(100);
		anim.setFillAfter(true);
		anim.setDuration(slideDelay);
		// Each call lengthens the next duration by half, using integer division: 300, 450, 675,
		// 1012, 1518, and so on without limit.
		slideDelay += slideDelay / 2;

		return anim;
	}

	public int getRandomDelay() {

		// The Random is created on first use and reused by later calls.
		if (random == null) {

			random = new Random();
		}

		// nextInt(1500) yields 0..1499, so the delay is 150..1649 ms.
		return random.nextInt(1500) + 150;
	}

	@SuppressLint("NewApi")
	public void setScaleAnimationWithIncrementDelay(ImageView view) {

		// Grows from nothing to full size around the view's centre.
		final ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(scaleDelay);
		// Durations grow by half on each call: 150, 225, 337, 505, 757.
		scaleDelay += scaleDelay / 2;

		view.startAnimation(anim);
	}

	@SuppressLint("NewApi")
	public void setScaleAnimationWithRandomDelay(ImageView view) {

		final ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(getRandomDelay());

		view.startAnimation(anim);
	}
}
