package com.galriria.getfourteen;

/**
 * A language offered in the settings; the spinner shows its name. An empty code follows the
 * device.
 */
public class Language {
    private String mName;
    private int mID;

    public Language(String name, String code, int id) {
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
