/* Stand-in for Google Play Games' AchievementBuffer: the achievements one load answered. */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a plain copied list rather than the service's data holder, and close only empties it.
 */
public class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> achievements;

    AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<Achievement>(achievements);
    }

    public int getCount() {
        return achievements.size();
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    public void close() {
        achievements.clear();
    }
}
