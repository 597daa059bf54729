/* Stand-in for Google Play Games' Achievement: a defined achievement and the player's progress. */
package com.google.android.gms.games.achievement;

import android.net.Uri;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    /**
     * Only the unlocked and revealed states exist here, and each achievement starts revealed; Play
     * Games also has STATE_HIDDEN, which is 2.
     */
    public static final int STATE_REVEALED = 1;

    private final String id, name, description;
    private final int type, totalSteps;
    private final Uri unlockedImageUri;
    int state = STATE_REVEALED;
    int currentSteps;

    public Achievement(String id, String name, String description, int type, int totalSteps, Uri unlockedImageUri) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.totalSteps = totalSteps;
        this.unlockedImageUri = unlockedImageUri;
    }

    public String getAchievementId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public int getType() { return type; }
    public int getTotalSteps() { return totalSteps; }
    public int getCurrentSteps() { return currentSteps; }
    public int getState() { return state; }
    public Uri getUnlockedImageUri() { return unlockedImageUri; }
}
