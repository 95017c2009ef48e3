package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import com.quavomex.android.lib.parentalcontrol.R;

/**
 * Masked numeric field for a PIN, limited to R.integer.system_pin_code_length digits.
 */
public class PinEntryView extends EditText {

    public PinEntryView(Context context) {
        super(context);
        initView(context);
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PinEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context cntx) {
        int length = cntx.getResources().getInteger(R.integer.system_pin_code_length);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        setEms(length + 2);
        setGravity(Gravity.CENTER);
    }

    public void clearText() {
        setText("");
    }
}
