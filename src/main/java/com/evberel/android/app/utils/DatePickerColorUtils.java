/*
 * Recolors the selection dividers of a DatePicker's day, month and year spinners. It looks up
 * their platform view ids and, through reflection, replaces each NumberPicker's private divider
 * drawable with a ColorDrawable of R.color.bleupdlp. Failures are logged and not thrown.
 */
package com.evberel.android.app.utils;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.android.app.R;

import java.lang.reflect.Field;

public class DatePickerColorUtils {

	public static void colorizeDatePicker(DatePicker datePicker) {

		try {
			Resources systemResources = Resources.getSystem();
			// The ids are looked up in the system "android" package. A spinner missing under that
			// id comes back null from findViewById, and setDividerColor ignores it.
			int daySpinnerId = systemResources.getIdentifier("day", "id", "android");
			int monthSpinnerId = systemResources.getIdentifier("month", "id", "android");
			int yearSpinnerId = systemResources.getIdentifier("year", "id", "android");

			NumberPicker dayPicker = (NumberPicker) datePicker.findViewById(daySpinnerId);
			NumberPicker monthPicker = (NumberPicker) datePicker.findViewById(monthSpinnerId);
			NumberPicker yearPicker = (NumberPicker) datePicker.findViewById(yearSpinnerId);

			setDividerColor(dayPicker);
			setDividerColor(monthPicker);
			setDividerColor(yearPicker);

		} catch (Exception exception) {
			Logger.log("Exception on DatePickerColorUtils: " + exception.getMessage());
		}

	}

	public static void setDividerColor(NumberPicker picker) {
		if (picker == null) {
			return;
		}

		final int count = picker.getChildCount();
		// The field write runs once per child, each time with the same drawable. A picker with no
		// children is left unchanged.
		for (int i = 0; i < count; i++) {
			try {
				Field dividerField = picker.getClass().getDeclaredField("mSelectionDivider");

				// setAccessible is required because mSelectionDivider is not public. A failure in
				// one pass is logged as a warning, and the loop continues.
				dividerField.setAccessible(true);

				ColorDrawable colorDrawable = new ColorDrawable(picker.getResources().getColor(R.color.bleupdlp));
				dividerField.set(picker, colorDrawable);
				picker.invalidate();
			} catch (Exception e) {
				Log.w("setDividerColor", e);
			}
		}
	}
}
