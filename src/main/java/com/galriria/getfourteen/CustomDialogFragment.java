/*
 * Shows a yes/no confirmation from the dialog_yes_no layout and passes the answer to the host
 * activity. onAttach takes the host as the listener. onCreate restores the title, message and
 * button mode from a saved bundle and blocks cancelling. onViewCreated fills in the texts and
 * wires both buttons. The texts survive recreation only through onSaveInstanceState, since a
 * rebuilt fragment comes through the empty constructor with no fields set.
 */
package com.galriria.getfourteen;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Confirm dialog whose answer goes to the host activity: Yes calls onDialogPositiveClick, No calls
 * onDialogNegativeClick, and either then dismisses it. It is not cancelable.
 */
public class CustomDialogFragment extends DialogFragment {

    /**
     * Implemented by the hosting activity; both callbacks receive this fragment, so the host can
     * tell which dialog answered.
     */
    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Set in onAttach; both button handlers call it, so it must be set before any click.
     */
    NoticeDialogListener mListener;
    public Activity mParentActivity = null;

    public Button mBtnYes;
    public Button mBtnNo;

    private String mTitle;
    private String mMessage;
    /**
     * When true, the No button is hidden and only Yes remains.
     */
    private boolean mOneButtonOnly = false;

    /** Used by Android when it restores the dialog; onCreate takes back the texts. */
    public CustomDialogFragment() {
    }

    public CustomDialogFragment(Activity parentActivity, String title, String message, boolean OneButtonOnly) {
        this.mParentActivity = parentActivity;
        this.mTitle = title;
        this.mMessage = message;
        this.mOneButtonOnly = OneButtonOnly;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_yes_no, container);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // A host that does not implement NoticeDialogListener fails here at attach time, with
            // a ClassCastException whose message is the activity's toString, instead of failing
            // later on a click.
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-null only when Android recreates the fragment; the values come back under the same
        // keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mMessage = savedInstanceState.getString("message");
            mOneButtonOnly = savedInstanceState.getBoolean("oneButtonOnly");
        }
        // Back presses and taps outside do not close it, so the user leaves only through Yes or
        // No.
        setCancelable(false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("message", mMessage);
        outState.putBoolean("oneButtonOnly", mOneButtonOnly);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtTitle = view.findViewById(R.id.dialogTitle);
        TextView txtMessage = view.findViewById(R.id.dialogMessage);
        txtTitle.setText(mTitle);
        txtMessage.setText(mMessage);

        mBtnYes = view.findViewById(R.id.btnYes);
        mBtnNo = view.findViewById(R.id.btnNo);
        if (mOneButtonOnly) {
            // GONE rather than INVISIBLE, so the hidden button takes no space; its listener is
            // still set below but cannot be reached by a tap.
            mBtnNo.setVisibility(View.GONE);
        }

        mBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDialogPositiveClick(CustomDialogFragment.this);
                // The host's callback runs before dismiss, while the fragment is still attached.
                dismiss();
            }
        });
        mBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDialogNegativeClick(CustomDialogFragment.this);
                dismiss();
            }
        });
    }
}
