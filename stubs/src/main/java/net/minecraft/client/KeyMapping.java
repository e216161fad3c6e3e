// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

// A named binding to a GLFW key or mouse-button code; the host feeds presses through click/set.
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<String, Integer> GLFW_CONSTANTS = new HashMap<>();
    private final int key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.key = keyCode;
        ALL.add(this);
    }

    public boolean m_90857_() { return down; }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    // GLFW name without prefix ("M", "SPACE", "LEFT_SHIFT", "MOUSE_BUTTON_LEFT") -> code. The constants
    // are read from GLFW's class file (initialising GLFW would load its native library).
    public static int keyCode(String glfwName) {
        if (GLFW_CONSTANTS.isEmpty()) {
            try (InputStream in = KeyMapping.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public FieldVisitor visitField(int access, String name, String desc, String sig, Object value) {
                        if (value instanceof Integer i) GLFW_CONSTANTS.put(name, i);
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        String n = glfwName.toUpperCase();
        Integer code = GLFW_CONSTANTS.getOrDefault("GLFW_KEY_" + n, GLFW_CONSTANTS.get("GLFW_" + n));
        if (code == null) throw new IllegalArgumentException("no GLFW key " + glfwName);
        return code;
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
