/*
 * Shared shell for the app's screens. It inflates a base layout with a toolbar and an elevation
 * view, and redirects setContentView so each subclass layout fills a ViewStub inside it. It shows
 * the activity title in a custom toolbar view and opens the setup wizard when setup is still
 * required.
 */
package com.evberel.android.app.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;

public abstract class BaseActivity extends AppCompatActivity {
    private View elevationView;
    protected Toolbar mToolbar;

    protected void disableElevation() {
        if (elevationView != null) {
            elevationView.setVisibility(View.GONE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly, because this class's own setContentView looks for
        // the stub, which does not exist until this layout is inflated.
        super.setContentView(R.layout.activity_base);

        this.mToolbar = (Toolbar) this.findViewById(R.id.activity_base_toolbar);
        setSupportActionBar(mToolbar);
        elevationView = this.findViewById(R.id.activity_base_toolbar_elevation);
        // finish() does not stop onCreate. The rest of this method and the subclass's onCreate
        // still run.
        if (PDLPApp.mustSetupApp(this)) {//we first need to setup the app
            WizardActivity.start(this);
            finish();
        }
        if (this.getSupportActionBar() != null) {
            View view = this.findViewById(R.id.toolbar_title);
            if (view != null) {
                ((TextView) view).setText(this.getTitle());
            }

            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

    }

    /**
     * A ViewStub is removed once inflated, so a second call finds no stub and does nothing.
     */
    public void setContentView(int layoutResID) {
        ViewStub view = this.findViewById(R.id.activity_base_container);
        if (view != null) {
            view.setLayoutResource(layoutResID);
            view.inflate();
        }
    }


    public void setNavigationClickListener(View.OnClickListener clickListener) {
        if (this.mToolbar != null && clickListener != null) {
            this.mToolbar.setNavigationOnClickListener(clickListener);
        }
    }

    protected void setToolbarVisible(boolean visible) {
        if (this.mToolbar != null) {
            this.mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
