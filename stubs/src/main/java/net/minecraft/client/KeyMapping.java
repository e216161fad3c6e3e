// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import org.lwjgl.glfw.GLFW;

// A named binding to a GLFW key or mouse-button code; the host feeds presses through click/set.
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int key;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        this.category = category;
        ALL.add(this);
    }

    public boolean m_90857_() { return down; }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }
    public int getKey() { return key; }
    public String getCategory() { return category; }

    // GLFW name without prefix ("M", "SPACE", "LEFT_SHIFT", "MOUSE_BUTTON_LEFT") -> code.
    public static int keyCode(String glfwName) {
        String n = glfwName.toUpperCase();
        for (String field : new String[] {"GLFW_KEY_" + n, "GLFW_" + n}) {
            try {
                return GLFW.class.getField(field).getInt(null);
            } catch (ReflectiveOperationException ignored) { }
        }
        throw new IllegalArgumentException("no GLFW key " + glfwName);
    }

    // A press of the key: every mapping bound to it counts one click.
    public static void click(int keyCode) {
        for (KeyMapping m : ALL) if (m.key == keyCode) m.clickCount++;
    }

    public static void set(int keyCode, boolean down) {
        for (KeyMapping m : ALL) if (m.key == keyCode) m.down = down;
    }

    public static void releaseAll() {
        for (KeyMapping m : ALL) m.down = false;
    }
}
