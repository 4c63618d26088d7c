// Stand-in for Fabric Loader's loader implementation: finds the mods (fabric.mod.json on the class path and
// jars in <gameDir>/mods) and creates their entry points through the Knot class loader.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigSource;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private static final Set<String> BUILTIN = Set.of("minecraft", "java", "fabricloader");

    private Path gameDir = Path.of("run").toAbsolutePath();
    private final Map<String, Mod> mods = new LinkedHashMap<>();
    private final Map<String, List<Entrypoint<?>>> entrypoints = new HashMap<>();
    private ClassLoader classLoader;

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public List<Mod> getMods() {
        return new ArrayList<>(mods.values());
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException ignored) {
        }
        return dir;
    }

    @Override
    public boolean isModLoaded(String id) {
        return BUILTIN.contains(id) || mods.containsKey(id);
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Entrypoint<?> entry : entrypoints(key)) {
            out.add(type.cast(entry.getEntrypoint()));
        }
        return out;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> out = new ArrayList<>();
        for (Entrypoint<?> entry : entrypoints(key)) {
            type.cast(entry.getEntrypoint());
            out.add((EntrypointContainer<T>) entry);
        }
        return out;
    }

    /** The entry points under a key, in mod discovery order; each is created on first use, once. */
    public synchronized List<Entrypoint<?>> entrypoints(String key) {
        return entrypoints.computeIfAbsent(key, k -> {
            List<Entrypoint<?>> list = new ArrayList<>();
            for (Mod mod : mods.values()) {
                for (String className : mod.entrypoints.getOrDefault(k, List.of())) {
                    list.add(new Entrypoint<>(mod, className));
                }
            }
            return Collections.unmodifiableList(list);
        });
    }

    /** Every fabric.mod.json on the JVM class path, then every *.jar in <gameDir>/mods (by file name). */
    public void discoverMods() throws IOException {
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                addMod(Mod.read(reader, null), url.toString());
            }
        }
        Path modsDir = gameDir.resolve("mods");
        if (!Files.isDirectory(modsDir)) {
            return;
        }
        List<Path> jars;
        try (Stream<Path> files = Files.list(modsDir)) {
            jars = files.filter(p -> p.toString().endsWith(".jar")).sorted().toList();
        }
        for (Path jar : jars) {
            try (JarFile file = new JarFile(jar.toFile())) {
                ZipEntry entry = file.getEntry("fabric.mod.json");
                if (entry == null) {
                    continue;
                }
                try (Reader reader = new InputStreamReader(file.getInputStream(entry), StandardCharsets.UTF_8)) {
                    addMod(Mod.read(reader, jar), jar.toString());
                }
            }
        }
    }

    private void addMod(Mod mod, String where) {
        if (mods.containsKey(mod.id)) {
            System.out.println("[fabric] duplicate mod " + mod.id + " ignored: " + where);
            return;
        }
        mods.put(mod.id, mod);
    }

    /** One installed mod: its fabric.mod.json (id, name, entry points, mixin configs) and its jar, if in mods/. */
    public static final class Mod implements ModContainer, ModMetadata, IMixinConfigSource {
        final String id;
        final String name;
        final Map<String, List<String>> entrypoints = new HashMap<>();
        final List<String> mixins = new ArrayList<>();
        final Path jar;

        private Mod(String id, String name, Path jar) {
            this.id = id;
            this.name = name;
            this.jar = jar;
        }

        static Mod read(Reader reader, Path jar) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            // Only id, name, entrypoints and mixins are read from fabric.mod.json. Keys such as
            // schemaVersion, version and dependencies are ignored, whereas Fabric Loader requires
            // a version and checks dependencies before launch.
            String id = json.get("id").getAsString();
            Mod mod = new Mod(id, json.has("name") ? json.get("name").getAsString() : id, jar);
            if (json.has("entrypoints")) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                    mod.entrypoints.put(e.getKey(), strings(e.getValue().getAsJsonArray(), "value"));
                }
            }
            if (json.has("mixins")) {
                // A mixin config given as an object keeps only its config name, so its environment
                // field is ignored and configs meant for one side are applied anyway, unlike
                // Fabric Loader, which filters them by side.
                mod.mixins.addAll(strings(json.getAsJsonArray("mixins"), "config"));
            }
            return mod;
        }

        private static List<String> strings(JsonArray array, String field) {
            List<String> out = new ArrayList<>();
            for (JsonElement e : array) {
                out.add(e.isJsonObject() ? e.getAsJsonObject().get(field).getAsString() : e.getAsString());
            }
            return out;
        }

        public Path getJar() {
            return jar;
        }

        public List<String> getMixinConfigs() {
            return mixins;
        }

        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDescription() {
            // Gives the mod name, whereas Fabric Loader gives the description field of
            // fabric.mod.json, or an empty string when there is none.
            return name;
        }
    }

    /** One entry point of one mod under one key; the instance is made once, through the Knot class loader. */
    public static final class Entrypoint<T> implements EntrypointContainer<T> {
        private final Mod mod;
        private final String className;
        private T instance;

        Entrypoint(Mod mod, String className) {
            this.mod = mod;
            this.className = className;
        }

        public String className() {
            return className;
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized T getEntrypoint() {
            if (instance == null) {
                ClassLoader loader = INSTANCE.classLoader != null
                        ? INSTANCE.classLoader : Thread.currentThread().getContextClassLoader();
                try {
                    // Only a class name with a no-argument constructor is handled here. Fabric's
                    // default adapter also accepts Class::member references to a static field or
                    // method, and any adapter named in fabric.mod.json is not consulted.
                    instance = (T) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot create entry point " + className + " of mod " + mod.id, e);
                }
            }
            return instance;
        }

        @Override
        public ModContainer getProvider() {
            return mod;
        }
    }
}
