/*
 * Shows one stage's details in a dialog that can't be cancelled and, when Play is pressed, starts
 * a game for that stage. The four-argument constructor stores the stage, the Play button label and
 * a completion state. onCreate runs when the dialog is first shown and fills the title, target,
 * task, reward and icon views from that stage. onClick then closes the dialog, launches
 * GamePlayActivity for a stage that hasn't been played, or finishes the parent activity for a
 * stage that was completed or failed. onCreate reads mStage, so the dialog must be built with the
 * four-argument constructor before it is shown.
 */
package com.galriria.getfourteen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class StageDialog extends Dialog implements View.OnClickListener {

    //Activity that created the dialog instance.
    public Activity mParentActivity = null;
    public Button mBtnPlay, mBtnCancel;
    private Stage mStage;
    private String mButtonText="";
    /**
     * Any value above 0 hides the close button, and pressing Play then finishes the parent
     * activity instead of starting a game.
     */
    private int mStageCompleted = 0; //0 - not completed, 1 - completed, 2- failed.

    public static final String STAGE = "com.galriria.getfourteen.STAGE";

    public StageDialog(Activity parentActivity)
    {
        super(parentActivity);
        mParentActivity = parentActivity;
    }

    public StageDialog(Activity parentActivity, Stage stage, String buttonText, int stageCompleted)
    {
        super(parentActivity);
        mParentActivity = parentActivity;
        mStage = stage;
        mButtonText = buttonText;
        mStageCompleted = stageCompleted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android only accepts a window feature request made before setContentView, so this call
        // must stay above the next line.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_stage);
        super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and touches outside the dialog are ignored, so only the buttons can close
        // it.
        setCancelable(false);

        Log.i("Stage dialog", "******************************************created");

        mBtnPlay = findViewById(R.id.dialogStageBtnPlay);
        mBtnPlay.setText(mButtonText);

        mBtnCancel = findViewById(R.id.dialogStageBtnClose);
        if(mStageCompleted > 0)
        {
            mBtnCancel.setVisibility(View.GONE);
        }

        mBtnPlay.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        TextView title = findViewById(R.id.dialogStageTitle);
        title.setText(mStage.getStageName());

        // States 1 and 2 add a status string to the stage name. Any other value keeps the plain
        // name set just above.
        if(mStageCompleted == 1)
        {
            title.setText(mStage.getStageName() + mParentActivity.getString(R.string.stageCompleted));
        } else if (mStageCompleted == 2 )
        {
            title.setText(mStage.getStageName() + mParentActivity.getString(R.string.stageFailed));
        }

        TextView target = findViewById(R.id.dialogStageTarget);
        target.setText(Stages.getStageTypeFriendlyName(mParentActivity,mStage.getStageType()));

        TextView targetDetails = findViewById(R.id.dialogStageTargetDetails);
        targetDetails.setText(mStage.getTaskText());

        TextView rewardDetails = findViewById(R.id.dialogStageRewardDetails);
        // Puts "x " before the reward text, so a reward of "1" is shown as "x 1".
        rewardDetails.setText("x " +mStage.getRewardText());

        ImageView img =findViewById(R.id.dialogStageIcon);
        img.setImageResource(Stage.getStageImage(mStage));

    }

    @Override
    public void onClick(View v) {

        switch(v.getId())
        {
            case R.id.dialogStageBtnClose:
                dismiss();
                break;
            case R.id.dialogStageBtnPlay:
                if(mStageCompleted == 0) //Have not played before
                {
                    Intent intent = new Intent(mParentActivity, GamePlayActivity.class);
                    // The game always starts at level 1, and the stage object travels with the
                    // intent under the STAGE key.
                    intent.putExtra(MainActivity.LEVEL, 1);
                    intent.putExtra(STAGE, mStage);
                    mParentActivity.startActivity(intent);
                }
                break;
            default:
                break;
        }

        // For a completed or failed stage no game is launched. The parent activity is finished and
        // the dialog is dismissed.
        if(mStageCompleted >0)
        {
            mParentActivity.finish();
        }
        dismiss();


    }
}
