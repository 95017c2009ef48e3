/*
 * Shows a Contact's name and number in two text views; the constructors inflate the layout and
 * cache both views, and setData copies the two values across.
 */
package com.evberel.android.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.model.Contact;
import com.evberel.android.app.R;

public class ContactView extends LinearLayout {

    private TextView nameView;
    private TextView numberView;

    public ContactView(Context context) {
        super(context);
        bindViews(context);
    }

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    public ContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews(context);
    }

    private void bindViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_contact, this, true);
        nameView = (TextView) findViewById(R.id.view_contact_name);
        numberView = (TextView) findViewById(R.id.view_contact_number);
    }

    public void setData(Contact contact) {
        // A null contact returns early, so both views keep whatever text they showed before.
        if (contact == null) {
            return;
        }

        // Neither view is null-checked here, so the layout must contain both ids.
        nameView.setText(contact.getmName());
        numberView.setText(contact.getmNumber());
    }
}
