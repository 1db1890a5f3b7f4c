// Stand-in for Minecraft's KeyMapping: keeps name, key, category, conflict context, pressed state and click count.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final KeyConflictContext keyConflictContext;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode,
                      String category) {
        this.name = name;
        this.keyConflictContext = keyConflictContext;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
        ALL.put(name, this);
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, null, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** The mapping created under this name, or null. */
    public static KeyMapping get(String name) {
        return ALL.get(name);
    }

    /** Holds or lets go of every mapping bound to the key, as a key or button event does. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL.values()) {
            if (m.key.equals(key)) {
                m.isDown = down;
            }
        }
    }

    /** Counts one press on every mapping bound to the key. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : ALL.values()) {
            if (m.key.equals(key)) {
                m.clickCount++;
            }
        }
    }

    /** Lets go of every mapping and drops pending clicks, as opening a screen does. */
    public static void releaseAll() {
        for (KeyMapping m : ALL.values()) {
            m.clickCount = 0;
            m.isDown = false;
        }
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public KeyConflictContext getKeyConflictContext() {
        return keyConflictContext;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    /** Held, and its conflict context is active: IN_GAME only with no screen open, GUI only with one. */
    public boolean isDown() {
        return isDown && isConflictContextActive();
    }

    private boolean isConflictContextActive() {
        if (keyConflictContext == KeyConflictContext.IN_GAME) {
            return Minecraft.getInstance().screen == null;
        }
        if (keyConflictContext == KeyConflictContext.GUI) {
            return Minecraft.getInstance().screen != null;
        }
        return true;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    /** Counts one press, as a key-down event does. */
    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean matches(int keyCode, int scanCode) {
        if (key.getType() == InputConstants.Type.KEYSYM) {
            return key.getValue() == keyCode;
        }
        return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    @Override
    public String toString() {
        return "KeyMapping{" + name + "=" + key + "}";
    }
}
