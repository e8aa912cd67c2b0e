/*
 * Holds the fixed table of game stages and maps each stage type to its display text. getStages
 * builds a new list of thirty Stage objects on every call. Each stage has a localized title and
 * task sentence, built from string resources placed around literal numbers, and numeric targets
 * that repeat those same numbers. getStageTypeFriendlyName turns a StageType into the localized
 * label that StageDialog shows as a stage's target. Both methods use the Context only to read
 * string resources.
 */
package com.galriria.getfourteen;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Stages {

    /**
     * @param context used for retrieving string resources
     * @return List of all the game's stages.
     */
    public static List<Stage> getStages(Context context)
    {
        // Each call creates a new ArrayList, so a caller can change the returned list without
        // affecting later calls.
        List<Stage> allStages = new ArrayList<>();
        // One variable is reused for every entry. Each instance is added to the list before the
        // next assignment, so no entry is lost.
        Stage stage;

        // Every entry below uses the same argument order: title, a zero-based number equal to the
        // entry's list position, stage type, task sentence, a reward string equal to the later
        // reward int, reward type, the reward int, and then four ints. Of those four ints, the
        // first is the tile target, the third is the point target and the fourth is the time limit
        // in seconds. The second is 0 in every entry, and any slot the stage type doesn't use is
        // 0.
        stage = new Stage(context.getString(R.string.stageTitle) + "1",
                0,
                StageType.Number,
                context.getString(R.string.stageCreateATile1) + "7" + context.getString(R.string.stageCreateATile2),
                "1",
                StageRewardType.Coin,
                1,
                7,0,0,0
                );

        // List order is stage order: entry N sits at index N, which matches its second constructor
        // argument. To keep that match, inserting a stage in the middle means renumbering the
        // index and title of every later entry.
        allStages.add(stage);

        // Tile targets for the untimed Number stages rise along the list: 7, 8, 9, 10, 11, 12 and
        // 13.
        stage = new Stage(context.getString(R.string.stageTitle) + "2",
                1,
                StageType.Number,
                context.getString(R.string.stageCreateATile1) + "8" + context.getString(R.string.stageCreateATile2),
                "1",
                StageRewardType.Coin,
                1,
                8,0,0,0
        );

        allStages.add(stage);

        // A Points stage puts its target in the third of the last four ints and leaves the tile
        // and time slots at 0. Here the target is 500, both in the sentence and in the int.
        stage = new Stage(context.getString(R.string.stageTitle) + "3",
                2,
                StageType.Points,
                context.getString(R.string.stageGetPoins1) + "500" + context.getString(R.string.stageGetPoins2),
                "1",
                StageRewardType.Coin,
                1,
                0,0,500,0
        );

        allStages.add(stage);

        // In a timed tile stage the sentence shows the limit as "2:00", while the last int holds
        // the same limit in seconds, 2*60 = 120. Editing one without the other leaves the text and
        // the rule out of step.
        stage = new Stage(context.getString(R.string.stageTitle) + "4",
                3,
                StageType.NumberInTime,
                context.getString(R.string.stageCreateATile1) + "8" + context.getString(R.string.stageCreateATileInTime1) + "2:00" + context.getString(R.string.stageCreateATileInTime2),
                "2",
                StageRewardType.Coin,
                2,
                8,0,0,2*60
        );

        allStages.add(stage);

        // Rewards never go down along the list, rising from 1 coin for stages 1 to 3 to 8 coins
        // for stage 30. The reward string always equals the reward int.
        stage = new Stage(context.getString(R.string.stageTitle) + "5",
                4,
                StageType.Number,
                context.getString(R.string.stageCreateATile1) + "9" + context.getString(R.string.stageCreateATile2),
                "2",
                StageRewardType.Coin,
                2,
                9,0,0,0
        );

        allStages.add(stage);

        // Across the Points stages, untimed point targets climb 500, 700, 800, 900, 1000, 1100,
        // 1200, 1300, 1400, 1500, 1600 and 1800.
        stage = new Stage(context.getString(R.string.stageTitle) + "6",
                5,
                StageType.Points,
                context.getString(R.string.stageGetPoins1) + "700" + context.getString(R.string.stageGetPoins2),
                "2",
                StageRewardType.Coin,
                2,
                0,0,700,0
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "7",
                6,
                StageType.Points,
                context.getString(R.string.stageGetPoins1) + "800" + context.getString(R.string.stageGetPoins2),
                "2",
                StageRewardType.Coin,
                2,
                0,0,800,0
        );

        allStages.add(stage);

        // Same tile target as stage 5 (9), but with a two-minute limit of 120 seconds.
        stage = new Stage(context.getString(R.string.stageTitle) + "8",
                7,
                StageType.NumberInTime,
                context.getString(R.string.stageCreateATile1) + "9" + context.getString(R.string.stageCreateATileInTime1) + "2:00" + context.getString(R.string.stageCreateATileInTime2),
                "3",
                StageRewardType.Coin,
                3,
                9,0,0,2*60
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "9",
                8,
                StageType.Points,
                context.getString(R.string.stageGetPoins1) + "900" + context.getString(R.string.stageGetPoins2),
                "3",
                StageRewardType.Coin,
                3,
                0,0,900,0
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "10",
                9,
                StageType.Number,
                context.getString(R.string.stageCreateATile1) + "10" + context.getString(R.string.stageCreateATile2),
                "3",
                StageRewardType.Coin,
                3,
                10,0,0,0
        );

        allStages.add(stage);

        // First PointsInTime stage. Both the point slot (800) and the seconds slot (120) are set,
        // and the sentence uses the points-in-time resource pair instead of the plain points pair.
        stage = new Stage(context.getString(R.string.stageTitle) + "11",
                10,
                StageType.PointsInTime,
                context.getString(R.string.stageGetPoins1) + "800" + context.getString(R.string.stageGetPoinsInTime1) + "2:00" + context.getString(R.string.stageGetPoinsInTime2),
                "3",
                StageRewardType.Coin,
                3,
                0,0,800,2*60
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "12",
                11,
                StageType.Points,
                context.getString(R.string.stageGetPoins1) + "1000" + context.getString(R.string.stageGetPoins2),
                "3",
                StageRewardType.Coin,
                3,
                0,0,1000,0
        );

        allStages.add(stage);

        // A timed stage can have a lower target than earlier untimed ones: here tile 7 within
        // "1:00", which is 1*60 = 60 seconds.
        stage = new Stage(context.getString(R.string.stageTitle) + "13",
                12,
                StageType.NumberInTime,
                context.getString(R.string.stageCreateATile1) + "7" + context.getString(R.string.stageCreateATileInTime1) + "1:00" + context.getString(R.string.stageCreateATileInTime2),
                "3",
                StageRewardType.Coin,
                3,
                7,0,0,1*60
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "14",
                13,
                StageType.Points,
                context.getString(R.string.stageGetPoins1) + "1100" + context.getString(R.string.stageGetPoins2),
                "3",
                StageRewardType.Coin,
                3,
                0,0,1100,0
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "15",
                14,
                StageType.Number,
                context.getString(R.string.stageCreateATile1) + "11" + context.getString(R.string.stageCreateATile2),
                "4",
                StageRewardType.Coin,
                4,
                11,0,0,0
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "16",
                15,
                StageType.Points,
                context.getString(R.string.stageGetPoins1) + "1200" + context.getString(R.string.stageGetPoins2),
                "4",
                StageRewardType.Coin,
                4,
                0,0,1200,0
        );

        allStages.add(stage);

        // "3:00" is stored as 3*60 = 180 seconds.
        stage = new Stage(context.getString(R.string.stageTitle) + "17",
                16,
                StageType.PointsInTime,
                context.getString(R.string.stageGetPoins1) + "1000" + context.getString(R.string.stageGetPoinsInTime1) + "3:00" + context.getString(R.string.stageGetPoinsInTime2),
                "4",
                StageRewardType.Coin,
                4,
                0,0,1000,3*60
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "18",
                17,
                StageType.Points,
                context.getString(R.string.stageGetPoins1) + "1300" + context.getString(R.string.stageGetPoins2),
                "4",
                StageRewardType.Coin,
                4,
                0,0,1300,0
        );

        allStages.add(stage);

        // Here the seconds are written directly as 90, which matches "1:30" in the sentence (1*60
        // + 30).
        stage = new Stage(context.getString(R.string.stageTitle) + "19",
                18,
                StageType.PointsInTime,
                context.getString(R.string.stageGetPoins1) + "600" + context.getString(R.string.stageGetPoinsInTime1) + "1:30" + context.getString(R.string.stageGetPoinsInTime2),
                "5",
                StageRewardType.Coin,
                5,
                0,0,600,90
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "20",
                19,
                StageType.Number,
                context.getString(R.string.stageCreateATile1) + "12" + context.getString(R.string.stageCreateATile2),
                "5",
                StageRewardType.Coin,
                5,
                12,0,0,0
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "21",
                20,
                StageType.Points,
                context.getString(R.string.stageGetPoins1) + "1400" + context.getString(R.string.stageGetPoins2),
                "5",
                StageRewardType.Coin,
                5,
                0,0,1400,0
        );

        allStages.add(stage);

        // "4:30" gives 4*60 + 30 = 270 seconds, the longest limit in the list.
        stage = new Stage(context.getString(R.string.stageTitle) + "22",
                21,
                StageType.NumberInTime,
                context.getString(R.string.stageCreateATile1) + "11" + context.getString(R.string.stageCreateATileInTime1) + "4:30" + context.getString(R.string.stageCreateATileInTime2),
                "5",
                StageRewardType.Coin,
                5,
                11,0,0,4*60+30
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "23",
                22,
                StageType.PointsInTime,
                context.getString(R.string.stageGetPoins1) + "1200" + context.getString(R.string.stageGetPoinsInTime1) + "4:00" + context.getString(R.string.stageGetPoinsInTime2),
                "5",
                StageRewardType.Coin,
                5,
                0,0,1200,4*60
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "24",
                23,
                StageType.Points,
                context.getString(R.string.stageGetPoins1) + "1500" + context.getString(R.string.stageGetPoins2),
                "6",
                StageRewardType.Coin,
                6,
                0,0,1500,0
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "25",
                24,
                StageType.NumberInTime,
                context.getString(R.string.stageCreateATile1) + "9" + context.getString(R.string.stageCreateATileInTime1) + "1:30" + context.getString(R.string.stageCreateATileInTime2),
                "6",
                StageRewardType.Coin,
                6,
                9,0,0,90
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "26",
                25,
                StageType.PointsInTime,
                context.getString(R.string.stageGetPoins1) + "1000" + context.getString(R.string.stageGetPoinsInTime1) + "2:00" + context.getString(R.string.stageGetPoinsInTime2),
                "6",
                StageRewardType.Coin,
                6,
                0,0,1000,2*60
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "27",
                26,
                StageType.Points,
                context.getString(R.string.stageGetPoins1) + "1600" + context.getString(R.string.stageGetPoins2),
                "6",
                StageRewardType.Coin,
                6,
                0,0,1600,0
        );

        allStages.add(stage);

        // The shortest limit in the list, 60 seconds, appears here and at stage 13.
        stage = new Stage(context.getString(R.string.stageTitle) + "28",
                27,
                StageType.NumberInTime,
                context.getString(R.string.stageCreateATile1) + "8" + context.getString(R.string.stageCreateATileInTime1) + "1:00" + context.getString(R.string.stageCreateATileInTime2),
                "7",
                StageRewardType.Coin,
                7,
                8,0,0,1*60
        );

        allStages.add(stage);

        stage = new Stage(context.getString(R.string.stageTitle) + "29",
                28,
                StageType.Points,
                context.getString(R.string.stageGetPoins1) + "1800" + context.getString(R.string.stageGetPoins2),
                "7",
                StageRewardType.Coin,
                7,
                0,0,1800,0
        );

        allStages.add(stage);

        // Last entry, at index 29, with the top reward of 8 coins. The reward int and the tile
        // target 13 share one line but keep the usual argument order.
        stage = new Stage(context.getString(R.string.stageTitle) + "30",
                29,
                StageType.Number,
                context.getString(R.string.stageCreateATile1) + "13" + context.getString(R.string.stageCreateATile2),
                "8",
                StageRewardType.Coin,
                8, 13,0,0,0
        );

        allStages.add(stage);


        // Every entry uses StageRewardType.Coin, and no entry uses StageType.AmountOfNumbers.
        return allStages;
    }

    /**
     * Returns the localized label for a stage type, with one string resource per StageType
     * constant. All five constants have a case, so the empty-string default is reached only if a
     * constant is added to the enum without a matching case here. A null type throws
     * NullPointerException at the switch.
     */
    public static String getStageTypeFriendlyName(Context context, StageType type)
    {
        switch (type)
        {
            case Number:
                return  context.getString(R.string.stageTargetNumber);
            case Points:
                return  context.getString(R.string.stageTargetPoints);
            case NumberInTime:
                return  context.getString(R.string.stageTargetNumberInTime);
            case PointsInTime:
                return  context.getString(R.string.stageTargetPointsInTime);
            case AmountOfNumbers:
                return  context.getString(R.string.stageTargetAmountOfNumbers);
            default:
                return  "";
        }
    }


}
