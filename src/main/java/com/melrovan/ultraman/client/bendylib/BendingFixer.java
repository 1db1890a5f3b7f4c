/*
 * Uses reflection to overwrite the static isBendyLibLoaded field of a Helper class found by name
 * with an AtomicBoolean holding true. It logs success, or logs the exception if the class or field
 * lookup or the write fails.
 */
package com.melrovan.ultraman.client.bendylib;

import com.melrovan.ultraman.UltramanMod;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

public class BendingFixer {

    public static void forceEnableBending() {
        try {
            Class<?> helperClass = Class.forName("dev.kosmx.playerAnim.impl.Helper");

            Field field = helperClass.getDeclaredField("isBendyLibLoaded");
            field.setAccessible(true);

            // The instance argument is null because the field is static. A new AtomicBoolean
            // object replaces whatever the field held.
            field.set(null, new AtomicBoolean(true));
            
            UltramanMod.LOGGER.info("BendingFixer: Successfully forced isBendyLibLoaded to true via Reflection.");
        } catch (Exception e) {
            UltramanMod.LOGGER.error("BendingFixer: Failed to force enable bending support.", e);
        }
    }
}
