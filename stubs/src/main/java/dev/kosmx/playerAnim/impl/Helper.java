// Stand-in for PlayerAnimator's Helper: whether bending is available (flag `isBendyLibLoaded`, set by the mod by reflection).
package dev.kosmx.playerAnim.impl;

import java.util.concurrent.atomic.AtomicBoolean;

public final class Helper {
    private static AtomicBoolean isBendyLibLoaded = new AtomicBoolean(false);

    private Helper() {
    }

    public static boolean isBendEnabled() {
        return isBendyLibPresent();
    }

    public static boolean isBendyLibPresent() {
        return isBendyLibLoaded.get();
    }
}
