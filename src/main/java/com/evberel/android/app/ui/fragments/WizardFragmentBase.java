package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evberel.android.app.R;

public abstract class WizardFragmentBase  extends Fragment {
    /**
     * Null while the fragment is detached.
     */
    protected @Nullable WizardFragmentListener  mListener;
    /**
     * Null until setMode is called or a saved mode is restored; while it is null, no visibility
     * change is made.
     */
    protected @Nullable Integer                 mMode;

    private ViewStub                            contentStub;

    public static final int MODE_DONE =   1;
    public static final int MODE_TODO =   0;

    public abstract int getDoneView();
    public abstract int getTodoView();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A mode set before the view existed wins over the saved one.
        if (mMode == null && savedInstanceState != null && savedInstanceState.containsKey("EXTRA_MODE"))
            mMode = savedInstanceState.getInt("EXTRA_MODE");

        if (getView() == null)
            return;
        if (mMode == null)
            return;

        View todo = getView().findViewById(getTodoView());
        View done = getView().findViewById(getDoneView());

        // Both views must exist; when the content lacks either one, the layout's own visibility is
        // left as it is.
        if (todo == null || done == null)
            return;

        switch (mMode) {
            case MODE_DONE:
                todo.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
                break;
            case MODE_TODO:
            default:
                todo.setVisibility(View.VISIBLE);
                done.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (WizardFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement WizardFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wizard, container, false);
        contentStub = v.findViewById(R.id.fragment_wizard_base_container);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null)
            outState = new Bundle();
        if (mMode != null)
            outState.putInt("EXTRA_MODE", mMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the inflated content, or null when layout is 0 or onCreateView has not run yet. A
     * ViewStub can be inflated only once, so this is to be called at most once for each created
     * view.
     */
    public View setContentLayout(int layout) {
        if (layout == 0 || contentStub == null)
            return null;
        //noinspection ConstantConditions
        contentStub.setLayoutResource(layout);
        return contentStub.inflate();
    }

    /*
    Public methods
     */

    public void setMode(int mode) {
        // Can be called before the view exists: the mode is stored and then applied by
        // onActivityCreated.
        mMode = mode;

        if (getView() == null)
            return;

        View todo = getView().findViewById(getTodoView());
        View done = getView().findViewById(getDoneView());

        if (todo == null || done == null)
            return;

        // Follows the same rules as onActivityCreated, so a mode set now or restored later shows
        // the same views.
        switch (mode) {
            case MODE_DONE:
                todo.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
                break;
            case MODE_TODO:
            default:
                todo.setVisibility(View.VISIBLE);
                done.setVisibility(View.GONE);
                break;
        }
    }

    /*
    Internal classes
     */

    public interface WizardFragmentListener {
        /**
         * Receives child or parent from the install-type step.
         */
        void chooseType(String type);

        void onNext();

        void onNextDeviceOwner();

        void onEnd();

        void onLogin(String email, String password);

        void onCreateAccount(String firstname, String lastname, String email, String password);

        void onPinReset();

        void onLoginReset();

        int getMode(int type);

        void openLauncherSetting();

        void dontUseLauncher();

        void openAppDetectSetting();

        void openAdminSetting();

        void openPermissionSetting();

        void openWikoSetting();

        void openOverlaySetting();

        void onNotificationAccess();

        void onVPN();

        void onIgnoreOptimization();

        void onNewPinReceived(String pin);

        void onNextCompatibilityWarning();
    }
}
