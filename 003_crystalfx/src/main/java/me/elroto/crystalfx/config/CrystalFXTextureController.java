/*
 * Builds a class_1043 texture from a class_1011 image by reflection, trying three constructor
 * signatures in turn so one call works with whichever the runtime class exposes.
 */
package me.elroto.crystalfx.config;

import java.lang.reflect.Constructor;
import java.util.function.Supplier;

import net.minecraft.class_1011;
import net.minecraft.class_1043;

public final class CrystalFXTextureController {
    private CrystalFXTextureController() {
    }

    /**
     * The name is used by the first two forms and dropped by the image-only form. Other errors,
     * such as one thrown inside a constructor, propagate.
     */
    static class_1043 createNativeImageBackedTexture(String name, class_1011 image) throws ReflectiveOperationException {
        try {
            Constructor<class_1043> constructor = class_1043.class.getConstructor(Supplier.class, class_1011.class);
            return constructor.newInstance((Supplier<String>) () -> name, image);
        } catch (NoSuchMethodException ignored) {
            try {
                Constructor<class_1043> constructor = class_1043.class.getConstructor(String.class, class_1011.class);
                return constructor.newInstance(name, image);
            } catch (NoSuchMethodException ignored2) {
                // If this last signature is also absent, its NoSuchMethodException escapes to the
                // caller.
                Constructor<class_1043> constructor = class_1043.class.getConstructor(class_1011.class);
                return constructor.newInstance(image);
            }
        }
    }
}
