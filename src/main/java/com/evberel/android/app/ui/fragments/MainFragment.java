/*
 * Shows a grid of remote users with an optional add-child tile and an optional entry for the
 * signed-in user at the front, and passes taps to the host's MainFragmentListener. Display flags
 * come from newInstance, are saved in onSaveInstanceState and read back in onCreateView. onStart
 * calls reload, which takes the list from Session and, when showUser is set, inserts a User named
 * from the local part of the account email. Taps go from the grid and the adapter callbacks to the
 * listener.
 */
package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.evberel.android.app.R;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.model.User;
import com.evberel.android.app.ui.adapters.RemoteUserAdapter;

import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, RemoteUserAdapter.OnInstantConfClickedListener {

    /**
     * Set in onAttach and cleared in onDetach; every forward checks it for null.
     */
    private MainFragmentListener listener;

    private boolean showUser = false;
    private boolean showAddButton = true;
    private boolean showEmergencyCall = false;

    /**
     * Remembered so that onCreateView can apply a loading state set before the view existed.
     */
    private boolean loading = false;

    /**
     * Created in onCreateView only when an activity is present; it may stay null, which
     * onItemClick and reload check for.
     */
    private RemoteUserAdapter adapter;

    private ProgressBar loadingProgress;

    public interface MainFragmentListener {
        /**
         * Appelé lors de la demande d'ajout d'un enfant.
         */
        void onPairRequested();
        void onInstantConfClicked(String userUid);
        void onChildRequested(String userUid);
    }


    public static MainFragment newInstance() {
        return new MainFragment();
    }

    public static MainFragment newInstance(boolean showUser, boolean showPairButton) {
        return newInstance(showUser, showPairButton, false);
    }

    /**
     * The flags are stored before attach; onCreateView and later clicks read them.
     */
    public static MainFragment newInstance(boolean showUser, boolean showPairButton, boolean showEmergencyCall) {
        MainFragment frag = new MainFragment();

        frag.setShowUser(showUser);
        frag.setShowAddButton(showPairButton);
        frag.setShowEmergencyCall(showEmergencyCall);

        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host without the listener fails at attach time with a message naming the context.
        try {
            listener = (MainFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement + " + MainFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * The adapter's conf callback opens the child, the same as a grid tap.
     */
    @Override
    public void onConfClicked(String userUid) {
        if(listener != null) {
            listener.onChildRequested(userUid);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // Saved flags override the ones set by newInstance when the fragment is recreated.
        if(savedInstanceState != null) {
            showUser = savedInstanceState.getBoolean("showUser", false);
            showAddButton = savedInstanceState.getBoolean("showAddButton", true);
            showEmergencyCall = savedInstanceState.getBoolean("showEmergencyCall", false);
        }

        GridView gridView = (GridView) view.findViewById(R.id.fragment_main_children);

        if(getActivity() != null) {
            // showAddButton is read only here, so a later setShowAddButton call takes effect only
            // when the view is rebuilt.
            adapter = (showAddButton ? new RemoteUserAdapter(getActivity()) : new RemoteUserAdapter(getActivity(), false, false));

            adapter.setListener(this);
        }

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        this.loadingProgress = (ProgressBar) view.findViewById(R.id.fragment_main_progress);

        // Reapplies a loading state set before the progress bar existed.
        setLoading(loading);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onInstantConfClicked(String userUid) {
        if(listener != null) {
            listener.onInstantConfClicked(userUid);
        }
    }

    /**
     * The add tile is checked first so that it is never cast to RemoteUser.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
        if(adapter == null)
            return;

        if(adapter.isAddChild(idx)) {
            if (listener != null) {
                listener.onPairRequested();
            }
        } else {
            RemoteUser curUser = (RemoteUser) adapter.getItem(idx);

            // Tapping a user opens it only when showUser is set; otherwise only the add tile
            // reacts.
            if(showUser) {
                if (listener != null && curUser != null) {
                    listener.onChildRequested(curUser.getId());
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("showUser", showUser);
        outState.putBoolean("showAddButton", showAddButton);
        outState.putBoolean("showEmergencyCall", showEmergencyCall);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes from the session each time the fragment becomes visible.
        reload();
    }

    public void reload() {
        reload(null);
    }

    public void reload(List<RemoteUser> userList) {
        // A null list means the data comes from the session; a given list goes to the adapter
        // unchanged, with no user entry added.
        if(userList == null) {
            if(getActivity() != null) {
                Session session = Session.getInstance(getActivity());
                if(session != null) {
                    userList = session.getRemoteUsers();

                    if(showUser) {
                        String userName = null;

                        // The display name is the part before the first "@" of user_email; for
                        // example "@x.com" splits into an empty first part and falls back to
                        // "User".
                        CustomObject userObj = UserIO.getInstance(getActivity()).getUser();

                        if (userObj != null && userObj.get("user_email") != null) {
                            userName = String.valueOf(userObj.get("user_email"));
                        }

                        if (userName != null && userName.split("@").length > 0) {
                            userName = userName.split("@")[0];
                        }

                        if (userName == null || userName.isEmpty()) {
                            userName = "User";
                        }

                        // The entry is inserted at index 0 of the list returned by the session, so
                        // the signed-in user appears first.
                        userList.add(0, new User(userName));
                    }
                }
            }
        }

        if(adapter != null) {
            adapter.setData(userList);
        }
    }

    /**
     * Stores the flag even without a view so that onCreateView can apply it later.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;

        if(loadingProgress != null) {
            loadingProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public void setShowEmergencyCall(boolean showEmergencyCall) {
        this.showEmergencyCall = showEmergencyCall;
    }

    /**
     * Read during reload and item taps, so a change applies from the next reload or tap.
     */
    public void setShowUser(boolean showUser) {
        this.showUser = showUser;
    }
}
