// Stand-in for Minecraft's defaulted registry; not the game's code. An unknown id gives the default
// entry, and an unregistered entry gives the default id.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DefaultedRegistry<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final class_2960 defaultId;

    DefaultedRegistry(String defaultPath) {
        this.defaultId = class_2960.method_60655("minecraft", defaultPath);
    }

    T register(String path, T entry) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        byId.put(id, entry);
        ids.put(entry, id);
        return entry;
    }

    public T method_63535(class_2960 id) {
        T entry = byId.get(id);
        return entry != null ? entry : byId.get(defaultId);
    }

    public class_2960 method_10221(T entry) {
        return ids.getOrDefault(entry, defaultId);
    }

    /** The entry a typed id names, or null for a malformed or unregistered id. */
    public T lookup(String id) {
        class_2960 parsed = class_2960.method_12829(id);
        return parsed != null && byId.containsKey(parsed) ? byId.get(parsed) : null;
    }

    public Set<class_2960> method_42021() {
        return Collections.unmodifiableSet(byId.keySet());
    }
}
