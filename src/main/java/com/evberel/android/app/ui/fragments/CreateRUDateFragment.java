/*
 * Implements the birthday step of a create flow: it shows a date picker and passes the chosen date
 * to the host activity. It reuses the name step's layout, hiding the name field and the picker's
 * calendar view and wiring both arrow pairs to onClick. The right arrow calls next, which checks
 * the date against the current day. It either sends an empty string, or sends the formatted date
 * and advances. The left arrow calls onPrev.
 */
package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.arsnova.utils.info.TimeUtil;
import com.evberel.android.app.R;
import com.evberel.android.app.utils.DatePickerColorUtils;

public class CreateRUDateFragment extends Fragment implements View.OnClickListener {
	

	public static CreateRUDateFragment newInstance() {
		CreateRUDateFragment createRUDateFragment = new CreateRUDateFragment();
		return createRUDateFragment;
	}
	
	
	private DatePicker dp;

	private CreateRUDateFragmentListener listener;
	
	/**
	 * Formats the picker date as year-month-day followed by a midnight time, zero-padding the
	 * month and day. Because getMonth is zero-based, index 8 becomes "09" and index 9 becomes
	 * "10". Day 5 becomes "05".
	 */
	public static String buildDateOfDatePickerForServer(DatePicker dp) {
		StringBuilder str = new StringBuilder("");
		String day = String.valueOf(dp.getDayOfMonth());
		String month = String.valueOf(dp.getMonth() + 1);
		str.append("");
		str.append(dp.getYear());
		if (month.length() == 1)
			str.append("-0");
		else
			str.append("-");
		str.append(month);
		if (day.length() == 1)
			str.append("-0");
		else
			str.append("-");
		str.append(day);
		str.append(" 00:00:00");

		return str.toString();
	}
	private void goPrevious() {
		listener.onPrev();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.fragment_create_ru_name,
				container, false);
		
		((TextView)v.findViewById(R.id.subtitle)).setText(getResources().getString(R.string.fragment_create_ru_subtitle_birthday));
		dp = ((DatePicker) v.findViewById(R.id.dobDatePicker));
		DatePickerColorUtils.colorizeDatePicker(dp);
		dp.setVisibility(View.VISIBLE);
		// On API level 14 and above, the calendar part of the picker is hidden.
		if (Build.VERSION.SDK_INT >= 14)
			dp.getCalendarView().setVisibility(View.GONE);
		((EditText) v.findViewById(R.id.etNameNewRemoteUser)).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.textViewArrowRight))
				.setOnClickListener(this);
		((ImageView) v.findViewById(R.id.imageViewArrowRight))
				.setOnClickListener(this);
		((TextView) v.findViewById(R.id.textViewArrowLeft))
				.setOnClickListener(this);
		((ImageView) v.findViewById(R.id.imageViewArrowLeft))
		.setOnClickListener(this);
		v.findViewById(R.id.linearLayout1);
		return v;
	}
	
	private void next() {
		String date;
		int dY = Integer.valueOf(TimeUtil.getCurrentYear());
		int dM = Integer.valueOf(TimeUtil.getCurrentMonth());
		int dD = Integer.valueOf(TimeUtil.getCurrentDay());
		// Compares year, then month, then day with TimeUtil's current values. Any later date sends
		// an empty string, and the flow does not advance.
		if (dp.getYear() > dY) {
			listener.onSetDate("");
		} else if (dp.getYear() == dY && dp.getMonth() > dM) {
			listener.onSetDate("");
		} else if (dp.getYear() == dY && dp.getMonth() == dM
				&& dp.getDayOfMonth() > dD) {
			listener.onSetDate("");
		} else {
			// Only a date not after the current one is formatted, sent, and followed by onNext.
			date = buildDateOfDatePickerForServer(dp);
			listener.onSetDate(date);
			listener.onNext();
		}
		
	}

	public interface CreateRUDateFragmentListener {
		public void onSetDate(String date);
		public void onPrev();
		public void onNext();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textViewArrowRight:
		case R.id.imageViewArrowRight:
			next();
			break;
		case R.id.textViewArrowLeft:
		case R.id.imageViewArrowLeft:
			goPrevious();
			break;
		}	
	}
	

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// Fails at attach time if the host does not implement the listener.
			listener = (CreateRUDateFragmentListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement + " + CreateRUDateFragmentListener.class.getSimpleName());
		}
	}

}
