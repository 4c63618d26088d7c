// Stand-in for Fabric Loader's Knot class loader: child-first over the class path and the mods' jars; every
// class it defines goes through the Mixin transformer first.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import org.spongepowered.asm.mixin.MixinEnvironment;

final class KnotClassLoader extends URLClassLoader {
    private static final String[] PARENT_PREFIXES = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.asm.", "org.objectweb.asm.",
        "com.google.", "org.slf4j.", "org.apache.logging.", "net.fabricmc.loader.", "net.fabricmc.api.",
        "org.junit.", "org.opentest4j.", "org.apiguardian."
    };

    static {
        registerAsParallelCapable();
    }

    private final Map<String, ProtectionDomain> domains = new LinkedHashMap<>();

    KnotClassLoader(URL[] urls, ClassLoader parent) {
        super("knot", urls, parent);
    }

    boolean isClassLoaded(String name) {
        synchronized (getClassLoadingLock(name)) {
            return findLoadedClass(name) != null;
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_PREFIXES) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = defineTransformed(name);
            }
            if (c == null) {
                return getParent().loadClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private Class<?> defineTransformed(String name) throws ClassNotFoundException {
        URL url = findResource(name.replace('.', '/') + ".class");
        byte[] bytes = null;
        if (url != null) {
            try (InputStream in = url.openStream()) {
                bytes = in.readAllBytes();
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
        if (bytes != null) {
            bytes = KnotClient.transformer().transformClassBytes(name, name, bytes);
        } else {
            bytes = KnotClient.transformer().generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (bytes == null) {
                return null;
            }
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0 && getDefinedPackage(name.substring(0, dot)) == null) {
            definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
        }
        return defineClass(name, bytes, 0, bytes.length, domain(url));
    }

    private ProtectionDomain domain(URL classUrl) {
        if (classUrl == null) {
            return null;
        }
        String s = classUrl.toString();
        for (URL root : getURLs()) {
            String r = root.toString();
            if (s.startsWith(r) || s.startsWith("jar:" + r + "!/")) {
                synchronized (domains) {
                    return domains.computeIfAbsent(r, k -> new ProtectionDomain(
                            new CodeSource(root, (Certificate[]) null), null, this, null));
                }
            }
        }
        return null;
    }

    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : getParent().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        Map<String, URL> urls = new LinkedHashMap<>();
        for (URL url : Collections.list(findResources(name))) {
            urls.putIfAbsent(url.toString(), url);
        }
        for (URL url : Collections.list(getParent().getResources(name))) {
            urls.putIfAbsent(url.toString(), url);
        }
        return Collections.enumeration(urls.values());
    }
}
