/*
 * Implements the name step of the same create flow, showing the shared layout with only the name
 * field visible and hiding the date picker and the left arrows. Either right arrow sends the typed
 * text to the host through onSetName. onPrev and onNext are never called from this class.
 */
package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evberel.android.app.R;

public class CreateRUNameFragment extends Fragment implements
		View.OnClickListener {

	public static CreateRUNameFragment newInstance() {
		CreateRUNameFragment createRUNameFragment = new CreateRUNameFragment();
		return createRUNameFragment;
	}

	private EditText nameEdit;
	private CreateRUNameFragmentListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_create_ru_name, container,
				false);

		((DatePicker) v.findViewById(R.id.dobDatePicker)).setVisibility(View.GONE);
		nameEdit = (EditText) v.findViewById(R.id.etNameNewRemoteUser);
		nameEdit.setVisibility(View.VISIBLE);

		nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// A missing text arrow is tolerated, while the image arrow is used without a check.
		TextView next = (TextView) v.findViewById(R.id.textViewArrowRight);
		if(next!=null) {
			next.setOnClickListener(this);
		}

		ImageView arrow = (ImageView)v.findViewById(R.id.imageViewArrowRight);
		arrow.setOnClickListener(this);

		((ImageView) v.findViewById(R.id.imageViewArrowLeft)).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.textViewArrowLeft)).setVisibility(View.GONE);

		return v;
	}

	public void next() {
		// The text is passed exactly as typed, including an empty string; any validation is left
		// to the host.
		String name = nameEdit.getText().toString();
		listener.onSetName(name);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// Fails at attach time if the host does not implement the listener.
			listener = (CreateRUNameFragmentListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement + " + CreateRUNameFragmentListener.class.getSimpleName());
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imageViewArrowRight:
			case R.id.textViewArrowRight:
				next();
				break;
		}

	}

	public interface CreateRUNameFragmentListener {
		public void onSetName(String name);
		public void onPrev();
		public void onNext();
	}
}
