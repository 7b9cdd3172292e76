// Stands in for Forge's event bus: hands each posted event to the @SubscribeEvent methods registered for its type.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus {
    private final Map<Object, List<Method>> listeners = new LinkedHashMap<>();

    // A class brings its static methods, an object its own; each target once
    public void register(Object target) {
        if (listeners.containsKey(target)) return;
        List<Method> methods = new ArrayList<>();
        for (Method method : (target instanceof Class<?> type ? type : target.getClass()).getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class)) methods.add(method);
        }
        listeners.put(target, methods);
    }

    // Returns whether a listener cancelled the event
    public boolean post(Event event) {
        for (Map.Entry<Object, List<Method>> entry : listeners.entrySet()) {
            // Keeps calling listeners after cancellation; Forge skips them unless receiveCanceled.
            for (Method method : entry.getValue()) {
                if (!method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(entry.getKey() instanceof Class ? null : entry.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return event.isCanceled();
    }
}
