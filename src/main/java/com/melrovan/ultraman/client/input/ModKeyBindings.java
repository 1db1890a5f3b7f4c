/*
 * Declares the mod's client key mappings as static constants that share one category, use the
 * in-game conflict context and default to keyboard keys. They are built during class
 * initialization, so the first touch of this class, such as the empty register call, creates them
 * all. No two defaults here share a key: B, N, left Alt, V, O, Z, Y, G, L, K and X.
 */
package com.melrovan.ultraman.client.input;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/**
 * Each KeyMapping gets, in order, its translation key, conflict context, input type, default key
 * code and category translation key; KEYSYM means the code is a keyboard key code.
 */
public class ModKeyBindings {
    // 按键分类常量
    public static final String KEY_CATEGORY_ULTRAMAN = "key.categories.ultraman_mod";

    // 按键绑定
    public static final KeyMapping TOGGLE_BETA_CAPSULE_KEY = new KeyMapping("key.ultraman_mod.toggle_beta_capsule", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_B, KEY_CATEGORY_ULTRAMAN);
    public static final KeyMapping TOGGLE_SIZE_KEY = new KeyMapping("key.ultraman_mod.toggle_size", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_N, KEY_CATEGORY_ULTRAMAN);
    // 默认左 Alt（GLFW 键码 342）
    public static final KeyMapping ABILITY_WHEEL_KEY = new KeyMapping("key.ultraman_mod.ability_wheel", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 342, KEY_CATEGORY_ULTRAMAN);
    public static final KeyMapping USE_ABILITY_KEY = new KeyMapping("key.ultraman_mod.use_ability", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_V, KEY_CATEGORY_ULTRAMAN);
    public static final KeyMapping OPEN_PANEL_KEY = new KeyMapping("key.ultraman_mod.open_panel", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_O, KEY_CATEGORY_ULTRAMAN);
    public static final KeyMapping SPECIAL_SKILL_KEY = new KeyMapping("key.ultraman_mod.special_skill_1", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_Z, KEY_CATEGORY_ULTRAMAN);
    public static final KeyMapping TEST_CS_ANIMATION_KEY = new KeyMapping("key.ultraman_mod.test_cs_animation", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_Y, KEY_CATEGORY_ULTRAMAN);
    public static final KeyMapping LOCK_BEAM_KEY = new KeyMapping("key.ultraman_mod.lock_beam", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_G, KEY_CATEGORY_ULTRAMAN);
    // 宇宙星空模式飞行快捷键（默认 L）
    public static final KeyMapping SPACE_PENDRAGON_TRAVEL_KEY = new KeyMapping("key.ultraman_mod.pendragon_travel", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_L, KEY_CATEGORY_ULTRAMAN);
    // 离开座舱快速按键（默认 K）
    public static final KeyMapping EXIT_COCKPIT_KEY = new KeyMapping("key.ultraman_mod.exit_cockpit", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_K, KEY_CATEGORY_ULTRAMAN);
    /**
     * Uses the special_skill_2 translation key with default X, so its controls-menu text comes
     * from that lang entry.
     */
    public static final KeyMapping SEVEN_FORM_TOGGLE_KEY = new KeyMapping("key.ultraman_mod.special_skill_2", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_X, KEY_CATEGORY_ULTRAMAN);
    /**
     * Has no body; calling it only forces class initialization, which builds every mapping above.
     */
    public static void register() {}
}
