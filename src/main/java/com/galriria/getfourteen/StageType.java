package com.galriria.getfourteen;

/**
 * Each constant needs a case in Stages.getStageTypeFriendlyName, or it gets an empty label.
 */
public enum StageType {
    /*
    Number targetted to be created.
     */
    Number,
    /*
    Points (score) reached target.
     */
    Points,
    /*
    Number must be created within a number of seconds
    */
    NumberInTime,
    /*
      Points target in a number of seconds
     */
    PointsInTime,
    /*
      Amount of numbers created. i.e not only the target number
     */
    AmountOfNumbers
}
