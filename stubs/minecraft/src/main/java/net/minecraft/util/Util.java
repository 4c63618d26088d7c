// Stand-in for Minecraft's Util: the platform opener. This machine has no desktop, so opening a folder or a
// link prints what would be opened.
package net.minecraft.util;

import java.io.File;
import java.net.URI;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {
    }

    public static OS getPlatform() {
        return PLATFORM;
    }

    public static final class OS {
        public void openFile(File file) {
            System.out.println("[platform] open file " + file.getPath());
        }

        public void openUri(URI uri) {
            System.out.println("[platform] open uri " + uri);
        }
    }
}
