// Stand-in for Fabric Loader's Knot client launcher: finds the mods, boots Mixin with their configs and starts
// the game's main class through the Knot class loader.
package net.fabricmc.loader.impl.launch.knot;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class KnotClient {
    private static KnotClassLoader classLoader;
    private static IMixinTransformer transformer;

    private KnotClient() {
    }

    static KnotClassLoader classLoader() {
        return classLoader;
    }

    static IMixinTransformer transformer() {
        return transformer;
    }

    static void setTransformer(IMixinTransformer t) {
        transformer = t;
    }

    public static void main(String[] args) throws Throwable {
        Path gameDir = Path.of("run");
        List<String> gameArgs = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            // Without --gameDir the game dir is run, whereas Fabric defaults to the working
            // directory. Here --gameDir is also taken out of the arguments the game receives,
            // while Fabric passes it on to the game's main.
            if (args[i].equals("--gameDir") && i + 1 < args.length) {
                gameDir = Path.of(args[++i]);
            } else {
                gameArgs.add(args[i]);
            }
        }
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        loader.setGameDir(gameDir.toAbsolutePath().normalize());
        loader.discoverMods();
        List<FabricLoaderImpl.Mod> mods = loader.getMods();
        System.out.println("[fabric] mods: " + mods.stream().map(FabricLoaderImpl.Mod::getId).sorted()
                .collect(Collectors.joining(", ")));

        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                urls.add(Path.of(entry).toAbsolutePath().toUri().toURL());
            }
        }
        for (FabricLoaderImpl.Mod mod : mods) {
            if (mod.getJar() != null) {
                urls.add(mod.getJar().toAbsolutePath().toUri().toURL());
            }
        }
        classLoader = new KnotClassLoader(urls.toArray(URL[]::new), KnotClient.class.getClassLoader());
        loader.setClassLoader(classLoader);

        MixinBootstrap.init();
        for (FabricLoaderImpl.Mod mod : mods) {
            for (String config : mod.getMixinConfigs()) {
                Mixins.addConfiguration(config, mod);
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        if (transformer == null) {
            throw new IllegalStateException("Mixin did not offer a transformer");
        }

        Thread.currentThread().setContextClassLoader(classLoader);
        Method main = classLoader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) gameArgs.toArray(String[]::new));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
