package com.galriria.getfourteen;

/**
 * A tile skin offered in the settings; the spinner shows its name.
 */
public class Skin {
    private String mName;
    private int mID;

    public Skin(String name, int id) {
        mName = name;
        mID = id;
    }

    public int getID() {
        return mID;
    }

    @Override
    public String toString() {
        return mName;
    }
}
