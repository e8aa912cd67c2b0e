/*
 * Kinds of reward a stage can give: coins or energy.
 */
package com.galriria.getfourteen;

public enum StageRewardType {
    Coin,
    Energy
}
