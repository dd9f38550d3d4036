// Stand-in for Minecraft's Registry (net.minecraft.core): ids, keys and values in registration order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final T defaultValue;

    public Registry(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public <V extends T> V register(ResourceLocation key, V value) {
        // A repeated key silently replaces the earlier value while byId keeps both, whereas
        // Minecraft rejects duplicate registration.
        byKey.put(key, value);
        byId.add(value);
        return value;
    }

    public Set<ResourceLocation> keySet() {
        return byKey.keySet();
    }

    public ResourceLocation getKey(T value) {
        return byKey.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public Optional<T> getOptional(ResourceLocation key) {
        return Optional.ofNullable(byKey.get(key));
    }

    public int getId(T value) {
        return byId.indexOf(value);
    }

    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : defaultValue;
    }
}
