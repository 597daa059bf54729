/* Stand-in for Google Play Games' leaderboards service: keeps the player's best score per board. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    public final Map<String, Long> bestScores = new HashMap<String, Long>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        if (client.isConnected()) {
            // Always keeps the larger score, though a Play Games leaderboard may be set to rank
            // smaller scores as better.
            bestScores.merge(leaderboardId, score, Math::max);
        }
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }
}
