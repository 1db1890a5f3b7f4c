// Stand-in for Minecraft's MouseHandler: keeps cursor position and whether the mouse is grabbed (no real cursor).
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;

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
