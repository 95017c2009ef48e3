package com.evberel.android.app.emm;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberel.android.app.R;

/**
 * Device owner setup screen: one button applies the managed settings (SetupManagementActivity.end).
 */
public class SetupManagementFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView title = new TextView(getActivity());
        title.setText(R.string.profile_name);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);

        Button button = new Button(getActivity());
        button.setText(R.string.ok);
        button.setOnClickListener(this);
        layout.addView(button);

        return layout;
    }

    @Override
    public void onClick(View v) {
        if (getActivity() instanceof SetupManagementActivity) {
            ((SetupManagementActivity) getActivity()).end();
        }
    }
}
