/*
 * Maps an Ultraman type identifier to the plain-text name shown for it, returning null for a null
 * or unrecognised id. The checks are case-sensitive substring tests, tried in a fixed order, and
 * the first hit wins.
 */
package com.melrovan.ultraman.common;

import net.minecraft.network.chat.Component;

/**
 * 根据 ultra_type 字符串返回 Ultraman 显示名称的工具类
 */
public class UltramanDisplayNameHelper {

    /**
     * 根据 ultra_type 字符串返回对应的显示名称
     *
     * @param ultraType 奥特曼类型标识符（如 "ultraman_first", "ultraman_jack" 等）
     * @return 奥特曼的显示名称，如果无法识别则返回 null
     */
    public static Component getUltramanDisplayName(String ultraType) {
        // A null id gets the same null result as an id that matches no keyword.
        if (ultraType == null) {
            return null;
        }
        
        // 直接使用 contains 匹配
        if (ultraType.contains("first")) {
            return Component.literal("Ultraman");
        }
        if (ultraType.contains("seven")) {
            return Component.literal("Seven");
        }
        if (ultraType.contains("jack")) {
            return Component.literal("Jack");
        }
        if (ultraType.contains("ace")) {
            return Component.literal("Ace");
        }
        if (ultraType.contains("taro")) {
            return Component.literal("Taro");
        }
        if (ultraType.contains("tiga")) {
            return Component.literal("Tiga");
        }
        if (ultraType.contains("trigger")) {
            return Component.literal("Trigger");
        }
        if (ultraType.contains("dyna")) {
            return Component.literal("Dyna");
        }
        if (ultraType.contains("zoffy")) {
            return Component.literal("Zoffy");
        }
        if (ultraType.contains("cosmos")) {
            return Component.literal("Ultraman Cosmos");
        }
        // This must run before the "leo" check: "ultraman_leonixon" contains "leo", so with the
        // order swapped it would return Leo instead of Leonixon.
        if (ultraType.contains("leonixon")) {
            return Component.literal("Leonixon");
        }
        if (ultraType.contains("leo")) {
            return Component.literal("Leo");
        }
        if (ultraType.contains("gaia")) {
            return Component.literal("Gaia");
        }
        if (ultraType.contains("agul")) {
            return Component.literal("Agul");
        }
        // This matches the full "ultraman_max" prefix, not just "max", so other ids that merely
        // contain "max" fall through to later checks or null.
        if (ultraType.contains("ultraman_max")) {
            return Component.literal("Max");
        }
        if (ultraType.contains("mebius")) {
            return Component.literal("Mebius");
        }
        
        return null;
    }
}
