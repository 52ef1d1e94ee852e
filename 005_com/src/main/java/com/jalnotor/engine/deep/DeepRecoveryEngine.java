package com.jalnotor.engine.deep;

/**
 * Decides whether a recovery pass should be promoted to deep recovery,
 * based on how usable the mounted tree is and how the recovered and
 * skipped items are distributed.
 */
public final class DeepRecoveryEngine {
    private DeepRecoveryEngine() {
    }

    /**
     * Promotes only when the mounted tree is unusable. A total of zero or below always promotes.
     */
    public static boolean shouldPromoteToDeep(boolean mountedTreeUsable,
                                              int strongRecoveredCount,
                                              int weakRecoveredCount,
                                              int totalRecoveredCount,
                                              int skippedCount) {
        if (mountedTreeUsable) {
            return false;
        }
        if (totalRecoveredCount <= 0) {
            return true;
        }
        if (strongRecoveredCount == 0 && weakRecoveredCount > 0) {
            return true;
        }
        if (strongRecoveredCount <= 2 && weakRecoveredCount >= 20) {
            return true;
        }
        // With 3 strong items, promotion needs at least 24 weak ones.
        if (strongRecoveredCount > 0 && weakRecoveredCount >= strongRecoveredCount * 8) {
            return true;
        }
        // The skip threshold is never under 10: a total of 30 gives max(10, 15) = 15 skipped
        // items, and a total of 12 gives 10.
        return skippedCount >= Math.max(10, totalRecoveredCount / 2);
    }
}
