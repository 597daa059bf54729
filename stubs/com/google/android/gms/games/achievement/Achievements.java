/*
 * Stand-in for Google Play Games' achievements service: the game's achievements are those a test
 * or run defines; load answers them with the player's state, unlock and setSteps change it.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.Map;

public class Achievements {
    public static class LoadAchievementsResult {
        private final Status status;
        private final AchievementBuffer achievements;

        LoadAchievementsResult(Status status, AchievementBuffer achievements) {
            this.status = status;
            this.achievements = achievements;
        }

        public Status getStatus() { return status; }
        public AchievementBuffer getAchievements() { return achievements; }
    }

    private final Map<String, Achievement> defined = new LinkedHashMap<String, Achievement>();

    /** Defines one of the game's achievements, as its developer does in the Play console. */
    public Achievement define(String id, String name, String description, int type, int totalSteps, Uri unlockedImageUri) {
        Achievement a = new Achievement(id, name, description, type, totalSteps, unlockedImageUri);
        defined.put(id, a);
        return a;
    }

    /**
     * forceReload is ignored, and a disconnected client gets status 4 with no buffer, where Play
     * Games throws IllegalStateException for a client that is not connected.
     */
    public PendingResult<LoadAchievementsResult> load(final GoogleApiClient client, boolean forceReload) {
        return new PendingResult<LoadAchievementsResult>(() -> client.isConnected()
                ? new LoadAchievementsResult(new Status(0), new AchievementBuffer(new java.util.ArrayList<Achievement>(defined.values())))
                : new LoadAchievementsResult(new Status(4), null));
    }

    /**
     * Does nothing when the client is disconnected or the id is not defined, while Play Games
     * throws IllegalStateException for a disconnected client.
     */
    public void unlock(GoogleApiClient client, String id) {
        Achievement a = defined.get(id);
        if (client.isConnected() && a != null) {
            a.state = Achievement.STATE_UNLOCKED;
            a.currentSteps = a.getTotalSteps();
        }
    }

    public void setSteps(GoogleApiClient client, String id, int numSteps) {
        Achievement a = defined.get(id);
        if (client.isConnected() && a != null && a.getType() == Achievement.TYPE_INCREMENTAL) {
            a.currentSteps = Math.max(a.currentSteps, Math.min(numSteps, a.getTotalSteps()));
            if (a.currentSteps == a.getTotalSteps()) {
                a.state = Achievement.STATE_UNLOCKED;
            }
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
