/*
 * Holds the data of one game stage (name, id, task texts and targets, and its reward), read
 * through getters. The class also extends Application: when the platform creates it as the
 * application object, onCreate stores that instance in a static field that getContext exposes to
 * the rest of the app. getStageImage picks a drawable for a stage from its type and, for number
 * stages, from its target number.
 */
package com.galriria.getfourteen;

import android.app.Application;
import android.content.Context;

import java.io.Serializable;

public class Stage extends Application implements Serializable {
    /**
     * Static, so it is shared by every Stage instance; it stays null until the application's
     * onCreate has run.
     */
    private  static Context mContext;
    private String name;
    private int id;
    private String taskText;
    private String rewardText;
    /**
     * These defaults apply to the no-argument constructor: a coin reward, a points-type stage, and
     * every numeric target 0.
     */
    private StageRewardType rewardType = StageRewardType.Coin;
    private int rewardAmount = 0;
    private StageType stageType = StageType.Points;
    private int taskNumber = 0;
    private int taskAmountofNumber = 0;
    private int taskPoints = 0;
    private int taskTime = 0;

    /**
     * Leaves every field at its default; the platform needs a public no-argument constructor to
     * create an Application subclass.
     */
    public  Stage(){ }

    /**
     * The parameter order puts stageType third, before the texts, unlike the field order, so
     * callers must match it exactly.
     */
    public Stage(String name,int id, StageType stageType, String taskText, String rewardText, StageRewardType rewardType,
                 int rewardAmount, int taskNumber, int taskAmountofNumber, int taskPoints, int taskTime){
        this.name = name;
        this.id = id;
        this.taskText = taskText;
        this.rewardText = rewardText;
        this.rewardType = rewardType;
        this.stageType = stageType;
        this.rewardAmount = rewardAmount;
        this.taskNumber = taskNumber;
        this.taskAmountofNumber = taskAmountofNumber;
        this.taskPoints = taskPoints;
        this.taskTime = taskTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    /**
     * Returns null if called before the application's onCreate.
     */
    public static Context getContext(){
        return mContext;
    }

    public String getStageName() {
        return name;
    }

    public int getID() {
        return id;
    }

    public int getTaskTime() {
        return taskTime;
    }

    public int getTaskPoints() {
        return taskPoints;
    }

    public int getTaskAmountofNumber() {
        return taskAmountofNumber;
    }

    public int getTaskNumber() {
        return taskNumber;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public StageType getStageType() {
        return stageType;
    }

    public StageRewardType getRewardType() {
        return rewardType;
    }

    public String getRewardText() {
        return rewardText;
    }

    public String getTaskText() {
        return taskText;
    }

    /**
     * String conversion of a Stage yields its name.
     */
    @Override
    public String toString(){
        return name;
    }

    /**
     * Starts from the "fourteen" drawable and replaces it by type. Number stages map targets 5 to
     * 13 to the matching digit image, and any other target keeps "fourteen", e.g. a Number stage
     * with taskNumber 4 or 14. PointsInTime and NumberInTime share the time image, and any other
     * type gets the points image.
     */
    public static int getStageImage(Stage stage){
        int imageResource = R.drawable.fourteen;

        switch (stage.getStageType()){
            case Points:
                imageResource = R.drawable.stagepoints;
                break;
            case AmountOfNumbers:
                imageResource = R.drawable.stagesxnumbers;
                break;
            case PointsInTime:
                imageResource = R.drawable.stagetime;
                break;
            case NumberInTime:
                imageResource = R.drawable.stagetime;
                break;
            case Number:
                switch (stage.getTaskNumber()){
                    case 5:
                        imageResource = R.drawable.five;
                        break;
                    case 6:
                        imageResource = R.drawable.six;
                        break;
                    case 7:
                        imageResource = R.drawable.seven;
                        break;
                    case 8:
                        imageResource = R.drawable.eight;
                        break;
                    case 9:
                        imageResource = R.drawable.nine;
                        break;
                    case 10:
                        imageResource = R.drawable.ten;
                        break;
                    case 11:
                        imageResource = R.drawable.eleven;
                        break;
                    case 12:
                        imageResource = R.drawable.twelve;
                        break;
                    case 13:
                        imageResource = R.drawable.thirteen;
                        break;
                    default:
                        break;
                }
                break;
            default:
                imageResource = R.drawable.stagepoints;
                break;
        }

        return imageResource;
    }

}
