/*
 * Recharge tier settings with getters only; each tier is a whole-number amount, so a tier cannot
 * carry a fractional part.
 */
package com.ralrevel.android.entity.data;

/**
 * The four recharge amount tiers; a tier of 0 hides that tier on the recharge screen, and valid
 * false means the whole config is ignored (the screen shows its default tiers).
 */
public class ChongConfigbean {
    private int levelOne;
    private int levelTwo;
    private int levelThree;
    private int levelFour;
    /**
     * Defaults to false when never set, which counts as an invalid config.
     */
    private boolean valid;

    public int getLevelOne() {
        return levelOne;
    }

    public int getLevelTwo() {
        return levelTwo;
    }

    public int getLevelThree() {
        return levelThree;
    }

    public int getLevelFour() {
        return levelFour;
    }

    public boolean isValid() {
        return valid;
    }
}
