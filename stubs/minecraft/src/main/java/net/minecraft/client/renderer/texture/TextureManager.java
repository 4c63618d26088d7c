// Stand-in for Minecraft's TextureManager: textures by Identifier. A texture not registered is loaded from
// assets/<ns>/<path> on the class path; a missing one, in any namespace, is printed and bound as a blank one.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;

public class TextureManager implements AutoCloseable {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
        System.out.println("[texture] register " + id);
    }

    public void release(Identifier id) {
        AbstractTexture old = textures.remove(id);
        if (old == null) return;
        old.close();
        System.out.println("[texture] release " + id);
    }

    public AbstractTexture getTexture(Identifier id) {
        return textures.computeIfAbsent(id, TextureManager::load);
    }

    private static AbstractTexture load(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = TextureManager.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            // Read straight from the class path, skipping the resource manager and resource packs
            // that Minecraft loads textures through.
            if (in != null) return new DynamicTexture(id::toString, NativeImage.read(in));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read texture " + path, e);
        }
        // A missing texture becomes a blank 16x16 image, where Minecraft uses its missing-texture
        // pattern instead.
        System.out.println("[texture] missing " + id);
        return new DynamicTexture(id::toString, new NativeImage(16, 16, false));
    }

    @Override
    public void close() {
        textures.values().forEach(AbstractTexture::close);
        textures.clear();
    }
}
