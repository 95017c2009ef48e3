/*
 * Shows one child user's avatar, name and list of actions, and lets the user request a new image
 * or rename the child in place. The host activity must implement ChildFragmentListener, which
 * supplies the actions and receives action clicks, image requests and proposed names. Renaming
 * swaps the name label for an edit field and back: tapping the label starts it, and the field's
 * right-side drawable, the Done key or loss of focus ends it. The child is kept as a RemoteUser,
 * written to the saved state as JSON and read back when the view is rebuilt without one.
 */
package com.evberel.android.app.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evberel.android.app.R;
import com.evberel.android.app.model.Action;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.ui.Listeners.RightDrawableOnTouchListener;
import com.evberel.android.app.ui.adapters.ActionAdapter;

public class ChildFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Bundle key under which the child is saved as JSON.
     */
    public static final String EXTRA_CHILD = "com.belmevel.android.parent.ui.fragments.ChildFragment.EXTRA_CHILD";

    public interface ChildFragmentListener {
        Action[] getActions();
        void onActionClicked(int position);
        void onImageRequested();
        boolean onNameRequested(String name);
    }

    private ActionAdapter adapter;

    private RemoteUser child;

    private ImageView avatarImage;

    private View avatarBackground;

    private TextView nameText;

    private EditText nameEdit;

    private ChildFragmentListener listener;

    public static ChildFragment newInstance(RemoteUser child) {
        ChildFragment fragment = new ChildFragment();
        fragment.setChild(child);
        return fragment;
    }

    public ChildFragment() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Fails at attach time, so a host without the interface is caught before any callback
            // is needed.
            listener = (ChildFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ChildFragmentListener");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_child_image:
                if(listener!=null) {
                    listener.onImageRequested();
                }
                break;
            case R.id.fragment_child_name:
                if(listener!=null) {
                    // Edit mode starts only while a listener is attached, because a finished edit
                    // is sent to it.
                    nameText.setVisibility(View.GONE);
                    // The field is copied from the label so editing starts from the name currently
                    // shown.
                    nameEdit.setText(nameText.getText());
                    nameEdit.setVisibility(View.VISIBLE);
                    nameEdit.requestFocus();

                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED opens the keyboard straight away, even though focus was set from
                    // code rather than by a touch.
                    imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child, container, false);

        // Only fills in a missing child, so one set through newInstance or updateChild takes
        // precedence over the saved copy.
        if(savedInstanceState!=null && child==null) {
            String json = savedInstanceState.getString(EXTRA_CHILD, null);
            if(json !=null) {
                child = RemoteUser.fromJson(json);
            }
        }

        if(getActivity()!=null) {
            // The actions are read from the listener once, when the view is built. The listener
            // was assigned in onAttach, which runs before onCreateView.
            adapter = new ActionAdapter(getActivity());
            adapter.setData(listener.getActions());
        }

        ListView actionsList = (ListView) view.findViewById(R.id.fragment_child_list_actions);
        actionsList.setAdapter(adapter);
        actionsList.setOnItemClickListener(this);

        avatarImage = (ImageView) view.findViewById(R.id.fragment_child_image);
        avatarImage.setOnClickListener(this);

        avatarBackground = view.findViewById(R.id.fragment_child_image_background);

        nameText = (TextView) view.findViewById(R.id.fragment_child_name);
        nameText.setOnClickListener(this);

        nameEdit = (EditText) view.findViewById(R.id.fragment_child_name_edit);
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Tapping the drawable at the right edge of the field commits the edit, and returning true
        // consumes that touch.
        nameEdit.setOnTouchListener(new RightDrawableOnTouchListener(nameEdit) {
            @Override
            public boolean onDrawableTouch(final MotionEvent event) {
                stopEditName();
                return true;
            }
        });

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus only leaves edit mode and hides the keyboard. Unlike stopEditName,
                // it does not send the typed name to the listener.
                if(!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                    nameEdit.setVisibility(View.GONE);
                    nameText.setVisibility(View.VISIBLE);
                }
            }
        });

        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    stopEditName();

                    return true;
                }
                return false;
            }
        });


        // Fills the label and avatar now that the views exist. A null child leaves the layout
        // defaults in place.
        updateChild(child);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(listener!=null) {
            // Passes the adapter's item id, cast to int, rather than the list position.
            listener.onActionClicked((int) id);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(outState==null) {
            outState = new Bundle();
        }
        // The child is serialized on every save so onCreateView can restore it after the fragment
        // is recreated.
        outState.putString(EXTRA_CHILD, RemoteUser.toJson(child));
        super.onSaveInstanceState(outState);
    }

    public void setChild(RemoteUser child) {
        this.child = child;
    }

    public void stopEditName() {
        // A name is proposed only if it is non-empty and differs from the label. For example, a
        // field holding the same text as the label sends nothing.
        if(!nameEdit.getText().toString().isEmpty() &&
                !nameEdit.getText().toString().equals(nameText.getText().toString())) {

            // The label changes only when the listener accepts the name by returning true.
            if(listener.onNameRequested(nameEdit.getText().toString())) {
                nameText.setText(nameEdit.getText());
            }
        }

        // Edit mode is left in every case, whether or not a name was sent.
        nameEdit.setVisibility(View.GONE);
        nameText.setVisibility(View.VISIBLE);
        nameEdit.clearFocus();

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    public void updateChild(@Nullable RemoteUser child) {
        // Null is ignored, so the current child stays.
        if(child == null) return;
        this.child = child;
        // nameText is still null before the view is created. The child is stored anyway, so
        // onCreateView can display it later.
        if(nameText!=null) nameText.setText(this.child.getName());

        // The local avatar file is decoded only when a path exists and permission to read external
        // storage is granted. Otherwise the avatar background is tinted with the child's color.
        if(this.child.getAvatarLocalLink()!= null &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            Bitmap picture = BitmapFactory.decodeFile(this.child.getAvatarLocalLink(), options);

            avatarImage.setImageBitmap(picture);
        } else {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            int color = Color.parseColor(this.child.getColor());

            Drawable background = avatarBackground.getBackground();
            // Only ShapeDrawable and GradientDrawable backgrounds are tinted; any other kind of
            // background is left as it is.
            if(background instanceof ShapeDrawable) {
                ((ShapeDrawable)background).getPaint().setColor(color);
            } else if(background instanceof GradientDrawable) {
                ((GradientDrawable)background).setColor(color);
            }
        }
    }

}
