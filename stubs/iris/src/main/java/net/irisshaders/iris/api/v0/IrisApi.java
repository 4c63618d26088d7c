// Stand-in for Iris's public API: a shader pack is in use when <gameDir>/config/iris.properties says enableShaders=true.
package net.irisshaders.iris.api.v0;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        // Reads iris.properties on every call, whereas Iris itself answers from its currently
        // loaded pipeline.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("iris.properties");
        if (!Files.isRegularFile(file)) return false;
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        } catch (IOException e) {
            return false;
        }
        return Boolean.parseBoolean(properties.getProperty("enableShaders", "false").trim());
    }
}
