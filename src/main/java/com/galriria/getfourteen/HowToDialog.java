/*
 * Shows a how-to-play dialog without a title bar, justifies its paragraph texts where the platform
 * supports it, and dismisses itself on any click it receives, which here comes only from the close
 * button.
 */
package com.galriria.getfourteen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class HowToDialog extends Dialog implements
        View.OnClickListener {

    public Activity mParentActivity=null;
    public Button mBtnClose;

    public HowToDialog(Activity a) {
        super(a);
        this.mParentActivity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_how_to);

        // Justify the paragraph texts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setJustificationMode exists only from API 26 (Android O); on older versions the
            // paragraphs keep their default alignment.
            TextView paragraph = findViewById(R.id.howtoTxt1);
            paragraph.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            paragraph = findViewById(R.id.howtoTxt2);
            paragraph.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            paragraph = findViewById(R.id.howtoTxt4);
            paragraph.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            paragraph = findViewById(R.id.howtoTxt5);
            paragraph.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        mBtnClose = findViewById(R.id.howtoBtnClose);
        mBtnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so every click reaches dismiss().
        switch (v.getId()) {
            default:
                break;
        }
        dismiss();
    }
}
