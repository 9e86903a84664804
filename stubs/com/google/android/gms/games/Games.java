// Stand-in for Google Play games' achievements and leaderboards (a sign-in service, not rebuilt):
// unlocks and scores are kept on the client, and the two screens are plain Intents.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    public static final class AchievementsApi {
        /**
         * Kept only locally; the real unlock needs a connected client and reaches the service.
         */
        public void unlock(GoogleApiClient client, String id) {
            client.unlocked.add(id);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }

    public static final class LeaderboardsApi {
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            client.scores.put(leaderboardId, score);
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                    .putExtra("leaderboardId", leaderboardId);
        }
    }
}
