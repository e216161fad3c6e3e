// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.player;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.Options;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

// Reads the movement keys. Nothing weaves here: tick applies, by reflection, the @ModifyVariable
// handlers of the client mixins that toastsweapons.mixins.json names for this class.
public class KeyboardInput extends Input {
    private static List<Handler> handlers;
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {
        // @At("HEAD"), argsOnly, ordinal 0: each handler rewrites the first float argument on entry
        for (Handler h : handlers()) sneakingSpeedMultiplier = h.apply(sneakingSpeedMultiplier);
        f_108568_ = options.f_92085_.m_90857_();
        f_108569_ = options.f_92087_.m_90857_();
        f_108570_ = options.f_92086_.m_90857_();
        f_108571_ = options.f_92088_.m_90857_();
        f_108567_ = f_108568_ == f_108569_ ? 0F : f_108568_ ? 1F : -1F;
        f_108566_ = f_108570_ == f_108571_ ? 0F : f_108570_ ? 1F : -1F;
        f_108572_ = options.f_92089_.m_90857_();
        f_108573_ = options.f_92090_.m_90857_();
        if (isSneaking) {
            f_108566_ *= sneakingSpeedMultiplier;
            f_108567_ *= sneakingSpeedMultiplier;
        }
    }

    private record Handler(Object mixin, Method method) {
        float apply(float value) {
            try {
                return (float) method.invoke(mixin, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("mixin handler " + method, e);
            }
        }
    }

    private static synchronized List<Handler> handlers() {
        // The handlers are collected once and then shared by every KeyboardInput.
        if (handlers != null) return handlers;
        handlers = new ArrayList<>();
        ClassLoader loader = KeyboardInput.class.getClassLoader();
        try {
            for (var urls = loader.getResources("toastsweapons.mixins.json"); urls.hasMoreElements(); ) {
                JsonObject cfg;
                try (InputStream in = urls.nextElement().openStream()) {
                    cfg = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                String pkg = cfg.get("package").getAsString();
                // Only the "mixins" and "client" lists are read; a "server" list, which Mixin
                // applies on a dedicated server, is skipped.
                for (String list : new String[] {"mixins", "client"}) {
                    if (!cfg.has(list)) continue;
                    for (var name : cfg.getAsJsonArray(list)) addHandlers(Class.forName(pkg + "." + name.getAsString(), true, loader));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot apply toastsweapons.mixins.json", e);
        }
        return handlers;
    }

    private static void addHandlers(Class<?> mixinClass) throws Exception {
        if (!mixinTargets(mixinClass).contains(Type.getInternalName(KeyboardInput.class))) return;
        Object instance = null;
        for (Method m : mixinClass.getDeclaredMethods()) {
            ModifyVariable mv = m.getAnnotation(ModifyVariable.class);
            if (mv == null || !Arrays.asList(mv.method()).contains("tick(ZF)V")) continue;
            // Any other @ModifyVariable form on tick is rejected here, where Mixin would weave it.
            if (!"HEAD".equals(mv.at().value()) || !mv.argsOnly() || mv.ordinal() != 0
                    || m.getParameterCount() != 1 || m.getParameterTypes()[0] != float.class) {
                throw new IllegalStateException("unsupported @ModifyVariable on " + m);
            }
            m.setAccessible(true);
            // One generated instance for each mixin class serves all of its handlers, so a handler
            // runs with that instance as this, not with the KeyboardInput as a woven method would.
            if (instance == null) instance = instantiate(mixinClass);
            handlers.add(new Handler(instance, m));
        }
    }

    // @Mixin is kept in the class file only (CLASS retention), so its targets are read with ASM.
    private static List<String> mixinTargets(Class<?> mixinClass) throws Exception {
        List<String> targets = new ArrayList<>();
        String res = Type.getInternalName(mixinClass) + ".class";
        try (InputStream in = mixinClass.getClassLoader().getResourceAsStream(res)) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    if (!desc.equals(Type.getDescriptor(Mixin.class))) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String n, Object value) {
                                    targets.add(value instanceof Type t ? t.getInternalName() : ((String) value).replace('.', '/'));
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return targets;
    }

    // Mixin classes are abstract: define an empty concrete subclass (with ASM) to call the handler on.
    private static Object instantiate(Class<?> mixinClass) throws Exception {
        String sup = Type.getInternalName(mixinClass);
        ClassWriter cw = new ClassWriter(0);
        cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, sup + "$StandIn", null, sup, null);
        MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        mv.visitVarInsn(Opcodes.ALOAD, 0);
        mv.visitMethodInsn(Opcodes.INVOKESPECIAL, sup, "<init>", "()V", false);
        mv.visitInsn(Opcodes.RETURN);
        mv.visitMaxs(1, 1);
        mv.visitEnd();
        cw.visitEnd();
        Class<?> impl = MethodHandles.privateLookupIn(mixinClass, MethodHandles.lookup()).defineClass(cw.toByteArray());
        return impl.getDeclaredConstructor().newInstance();
    }
}
