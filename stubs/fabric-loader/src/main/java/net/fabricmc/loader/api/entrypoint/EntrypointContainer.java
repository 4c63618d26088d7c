// Stand-in for Fabric Loader's EntrypointContainer: one entry point instance and the mod providing it.
package net.fabricmc.loader.api.entrypoint;

import net.fabricmc.loader.api.ModContainer;

public interface EntrypointContainer<T> {
    T getEntrypoint();

    ModContainer getProvider();
}
