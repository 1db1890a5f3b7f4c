// Stand-in for Minecraft's InputConstants: GLFW key codes of the keys the mod binds, and Key (type + code).
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_B = GLFW.GLFW_KEY_B;
    public static final int KEY_G = GLFW.GLFW_KEY_G;
    public static final int KEY_K = GLFW.GLFW_KEY_K;
    public static final int KEY_L = GLFW.GLFW_KEY_L;
    public static final int KEY_N = GLFW.GLFW_KEY_N;
    public static final int KEY_O = GLFW.GLFW_KEY_O;
    public static final int KEY_V = GLFW.GLFW_KEY_V;
    public static final int KEY_X = GLFW.GLFW_KEY_X;
    public static final int KEY_Y = GLFW.GLFW_KEY_Y;
    public static final int KEY_Z = GLFW.GLFW_KEY_Z;

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;

        Type(String prefix) {
            this.prefix = prefix;
        }

        /**
         * Builds a new Key on every call, whereas Minecraft caches one Key per code; equals and
         * hashCode below make such copies compare equal.
         */
        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    /** A key of one input type: keyboard key code, scancode or mouse button. */
    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            if (type == Type.KEYSYM && value >= 33 && value <= 126) {
                return type.prefix + "." + Character.toLowerCase((char) value);
            }
            return type.prefix + "." + value;
        }

        public Component getDisplayName() {
            if (type == Type.KEYSYM && value >= 33 && value <= 126) {
                return Component.literal(String.valueOf((char) value));
            }
            return Component.translatable(getName());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
