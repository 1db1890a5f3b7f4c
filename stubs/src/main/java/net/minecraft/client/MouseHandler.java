// Stand-in for Minecraft's MouseHandler: keeps cursor position, the button held and whether the mouse is grabbed (no real
// cursor); button, move and scroll callbacks go to the open screen or, in the world, to the key mappings, with the host's events.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;
    private int activeButton = -1;

    /** Starts grabbed with the cursor centred: the stand-in client begins in game with no screen open. */
    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.mouseGrabbed = true;
        this.xpos = minecraft.getWindow().getScreenWidth() / 2.0;
        this.ypos = minecraft.getWindow().getScreenHeight() / 2.0;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** Moves the cursor, as a cursor-position callback does. */
    public void setPos(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    /**
     * A button pressed or let go (GLFW action): InputEvent.MouseButton.Pre (cancelled: nothing more); an open screen
     * gets mouseClicked or mouseReleased at the cursor; in the world a press grabs the mouse and the button's key
     * mappings (key.attack, key.use) are held, clicked and let go; then InputEvent.MouseButton.Post.
     */
    public void onPress(int button, int action) {
        boolean pressed = action == org.lwjgl.glfw.GLFW.GLFW_PRESS;
        activeButton = pressed ? button : -1;
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.InputEvent.MouseButton.Pre(button, action, 0)).isCanceled()) {
            return;
        }
        net.minecraft.client.gui.screens.Screen screen = minecraft.screen;
        if (screen != null) {
            if (pressed) {
                screen.mouseClicked(guiX(), guiY(), button);
            } else {
                screen.mouseReleased(guiX(), guiY(), button);
            }
        } else {
            if (pressed) {
                grabMouse();
            }
            com.mojang.blaze3d.platform.InputConstants.Key key = com.mojang.blaze3d.platform.InputConstants.Type.MOUSE.getOrCreate(button);
            KeyMapping.set(key, pressed);
            if (pressed) {
                KeyMapping.click(key);
            }
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.InputEvent.MouseButton.Post(button, action, 0));
    }

    /** The cursor moves (window pixels); on an open screen with a button held, the screen's mouseDragged. */
    public void onMove(double x, double y) {
        double scale = (double) minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
        double dragX = (x - xpos) * scale, dragY = (y - ypos) * scale;
        setPos(x, y);
        if (minecraft.screen != null && activeButton != -1) {
            minecraft.screen.mouseDragged(guiX(), guiY(), activeButton, dragX, dragY);
        }
    }

    /**
     * The wheel turns (positive: away from the user): an open screen gets mouseScrolled; in the world
     * InputEvent.MouseScrollingEvent (cancelled: nothing more), then the hotbar selection moves, on the server too.
     */
    public void onScroll(double amount) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(guiX(), guiY(), 0, amount);
            return;
        }
        net.minecraft.client.player.LocalPlayer player = minecraft.player;
        if (player == null || net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.InputEvent.MouseScrollingEvent(0, amount)).isCanceled()) {
            return;
        }
        net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
        inventory.selected = Math.floorMod(inventory.selected - (int) Math.signum(amount), 9);
        net.minecraft.server.MinecraftServer server = minecraft.getSingleplayerServer();
        net.minecraft.world.entity.player.Player serverPlayer = server == null ? null : server.getPlayerList().getPlayer(player.getUUID());
        if (serverPlayer != null) {
            serverPlayer.getInventory().selected = inventory.selected;
        }
    }

    private double guiX() {
        return xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
    }

    private double guiY() {
        return ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    /** Grabs the mouse for the game; the cursor goes back to the window centre. */
    public void grabMouse() {
        if (mouseGrabbed) {
            return;
        }
        mouseGrabbed = true;
        xpos = minecraft.getWindow().getScreenWidth() / 2.0;
        ypos = minecraft.getWindow().getScreenHeight() / 2.0;
    }

    /** Frees the cursor and puts it at the window centre. */
    public void releaseMouse() {
        if (!mouseGrabbed) {
            return;
        }
        mouseGrabbed = false;
        xpos = minecraft.getWindow().getScreenWidth() / 2.0;
        ypos = minecraft.getWindow().getScreenHeight() / 2.0;
    }
}
