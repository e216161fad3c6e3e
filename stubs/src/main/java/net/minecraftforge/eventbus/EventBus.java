// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.*;

public class EventBus implements IEventBus {
    /** type == null: a lambda whose parameter type is found by trying it (see post). */
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call, Set<Class<?>> rejected) {}

    private final List<Listener> listeners = new ArrayList<>();
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());
    private List<Listener> sorted = List.of();

    public EventBus() {}

    private synchronized void add(Listener l) {
        listeners.add(l);
        List<Listener> s = new ArrayList<>(listeners);
        s.sort(Comparator.comparing(Listener::priority)); // stable: registration order within a priority
        sorted = s;
    }

    @Override public synchronized void register(Object target) {
        if (!registered.add(target)) return;
        boolean isClass = target instanceof Class;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
            m.setAccessible(true);
            Object self = isClass ? null : target;
            add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], e -> invoke(m, self, e), null));
        }
    }

    private static void invoke(Method m, Object self, Event e) {
        try {
            m.invoke(self, e);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof RuntimeException r) throw r;
            if (ex.getCause() instanceof Error r) throw r;
            throw new RuntimeException(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge reads the consumer's event type from its generic signature when it is added; this
        // stub stores no type, so post calls the consumer with every event and remembers the event
        // classes that failed with the lambda's own cast.
        add(new Listener(EventPriority.NORMAL, false, null, (Consumer<Event>) consumer, Collections.synchronizedSet(new HashSet<>())));
    }

    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCancelled, eventType, (Consumer<Event>) consumer, null));
    }

    @Override public boolean post(Event event) {
        for (Listener l : sorted) {
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            if (l.type() != null) {
                if (l.type().isInstance(event)) l.call().accept(event);
            } else if (!l.rejected().contains(event.getClass())) {
                try {
                    l.call().accept(event);
                } catch (ClassCastException ex) {
                    // The lambda's own cast of its argument fails in a hidden frame, so the top frame is
                    // this method: the listener takes another event type. Any other cast error is the listener's.
                    StackTraceElement[] st = ex.getStackTrace();
                    if (st.length == 0 || !st[0].getClassName().equals(EventBus.class.getName())) throw ex;
                    l.rejected().add(event.getClass());
                }
            }
        }
        return event.isCancelable() && event.isCanceled();
    }
}
