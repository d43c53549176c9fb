// Stand-in for Google Play Games services' Games entry point: no network. Scores and
// achievements are kept on the GoogleApiClient given; the two screens are plain action intents
// with no component, naming the screen and, for the leaderboard, the board.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {

    public static final Object API = new Object();
    public static final Object SCOPE_GAMES = new Object();

    private Games() {
    }

    public static final class Leaderboards {
        private Leaderboards() {
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                    .putExtra("leaderboard", leaderboardId);
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            client.getSubmittedScores().put(leaderboardId, score);
        }
    }

    public static final class Achievements {
        private Achievements() {
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        public static void unlock(GoogleApiClient client, String achievementId) {
            client.getUnlockedAchievements().add(achievementId);
        }
    }
}
