/*
 * A non-cancellable confirmation dialog with a title, a message and Yes/No buttons, all set from
 * constructor arguments. The No button can be hidden, the Yes label replaced, and pressing Yes can
 * also finish the activity that opened it.
 */
package com.galriria.getfourteen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class SimpleDialog extends Dialog implements View.OnClickListener {

    public Activity mParentActivity=null;
    public Button mBtnYes, mBtnNo;
    /**
     * Texts are applied in onCreate; a null or empty mYesButtonText keeps the layout's label.
     */
    private String mTitle, mMessage, mYesButtonText;
    private boolean mCloseParent = false;
    private boolean mOneButtonOnly = false;

    public SimpleDialog(Activity a, String Title, String Message, boolean CloseParent, boolean OneButtonOnly, String YesButtonText) {
        super(a);
        this.mParentActivity = a;
        this.mTitle = Title;
        this.mMessage = Message;
        this.mCloseParent = CloseParent;
        this.mOneButtonOnly = OneButtonOnly;
        this.mYesButtonText = YesButtonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set No title for this dialog
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_yes_no);

        // Back presses and outside touches are ignored, so the dialog closes only through its
        // buttons.
        setCancelable(false);

        //Make background above the activity invisible
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        //Set title text
        TextView dialogTitle = findViewById(R.id.dialogTitle);
        dialogTitle.setText(mTitle);

        //Set message text
        TextView dialogMessage = findViewById(R.id.dialogMessage);
        dialogMessage.setText(mMessage);

        //Set the yes button
        mBtnYes = findViewById(R.id.btnYes);
        if (!TextUtils.isEmpty(mYesButtonText)) mBtnYes.setText(mYesButtonText);

        //Set no button
        mBtnNo = findViewById(R.id.btnNo);
        // GONE rather than invisible, so the hidden button takes no space.
        if (mOneButtonOnly) mBtnNo.setVisibility(View.GONE);

        mBtnYes.setOnClickListener(this);
        mBtnNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Yes finishes the parent activity only when mCloseParent is set; either button then
        // dismisses the dialog.
        switch (v.getId()) {
            case R.id.btnYes:
                if (mCloseParent) mParentActivity.finish();
                break;
            default:
                break;
        }
        dismiss();
    }
}
