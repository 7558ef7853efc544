// Stand-in for the Helpshift SDK's provider of all its parts (see Core).
package com.helpshift;

public class All {
    private static final All INSTANCE = new All();

    public static All getInstance() {
        return INSTANCE;
    }
}
