package me.elroto.crystalfx.config;

import java.io.ByteArrayInputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Scans <instance>/config/crystalfx/glints/*.png and auto-reloads/auto-registers
 * the textures.
 */
public final class CrystalFXAssetScanner {

    /**
     * Also used as the namespace of every registered texture id.
     */
    private static final String MODID = "crystalfx";
    private static final String SUBDIR = "glints";

    /**
     * Guards NAME_TO_ID and ID_TO_NAME, which are always replaced together.
     */
    private static final Object LOCK = new Object();

    /** NAME (without .png) -> Texture id */
    private static final Map<String, class_2960> NAME_TO_ID = new HashMap<>();

    /** Texture id -> NAME (without .png) */
    private static final Map<class_2960, String> ID_TO_NAME = new HashMap<>();

    /** Change fingerprint of the folder (names + size + mtime). */
    private static volatile long lastFingerprint = Long.MIN_VALUE;
    private static volatile boolean scannedOnce = false;

    private CrystalFXAssetScanner() {}

    public static Path getGlintFolder() {
        return FabricLoader.getInstance().getConfigDir().resolve(MODID).resolve(SUBDIR);
    }

    public static void ensureGlintFolder() {
        try {
            Files.createDirectories(getGlintFolder());
        } catch (Throwable ignored) {}
    }

    public static void openGlintFolder() {
        ensureGlintFolder();
        try {
            class_156.method_668().method_672(getGlintFolder().toFile());
        } catch (Throwable ignored) {}
    }

    /** Scan once if not done yet. */
    public static void ensureScanned() {
        if (scannedOnce) return;
        scanNow();
    }

    /** Scans only if something changed in the folder. */
    public static boolean scanIfChanged() {
        long fp = computeFingerprint();
        if (scannedOnce && fp == lastFingerprint) return false;
        scanNow();
        return true;
    }

    /** Full scan + load all PNGs as textures and also replace old instances (reload). */
    public static void scanNow() {
        ensureGlintFolder();
        // Marked as scanned and fingerprinted before the client check, so scanIfChanged returns
        // false until the folder changes, even when this call registers nothing.
        scannedOnce = true;
        lastFingerprint = computeFingerprint();

        class_310 client = class_310.method_1551();
        if (client == null) return;

        var textureManager = client.method_1531();
        if (textureManager == null) return;

        // Built outside the lock and swapped in at the end, so readers never see a half-filled
        // map.
        Map<String, class_2960> nextNameToId = new HashMap<>();
        Map<class_2960, String> nextIdToName = new HashMap<>();
        HashSet<class_2960> presentIds = new HashSet<>();

        // Directory iteration order is unspecified, so with duplicate names the later file wins in
        // the maps below.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(getGlintFolder(), p -> {
            String fn = p.getFileName().toString().toLowerCase();
            return fn.endsWith(".png") && Files.isRegularFile(p);
        })) {
            for (Path p : stream) {
                String fileName = p.getFileName().toString();
                String displayName = stripPng(fileName);
                if (displayName.isEmpty()) continue;

                String safe = sanitizeId(displayName);
                if (safe.isEmpty()) continue;

                // Read file once to compute the content hash.
                byte[] bytes;
                try {
                    bytes = Files.readAllBytes(p);
                } catch (Throwable ignored) {
                    continue;
                }

                int h32 = fnv1a32(bytes);

                // Identifier path: lowercase with allowed chars.
                // We also include a stable hash suffix so edits force a fresh resource id.
                String path = "custom_glints/" + safe + "_" + toHex8(h32);
                class_2960 id = class_2960.method_60655(MODID, path);

                // Close/replace if it already exists (reload support).
                try {
                    // Unchanged content keeps the same id, so the previous texture is released
                    // before it is registered again.
                    textureManager.method_4615(id);
                } catch (Throwable ignored) {}

                try {
                    class_1011 img = class_1011.method_4309(new ByteArrayInputStream(bytes));
                    class_1043 texture = CrystalFXTextureController.createNativeImageBackedTexture(id.toString(), img);
                    textureManager.method_4616(id, texture);

                    // Only a file that loaded as a texture is offered as a glint.
                    nextNameToId.put(displayName, id);
                    nextIdToName.put(id, displayName);
                    presentIds.add(id);
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}

        // Remove old textures that are no longer present (deletes / renames).
        synchronized (LOCK) {
            // Destroy previously registered ids that aren't present anymore.
            for (class_2960 old : new ArrayList<>(ID_TO_NAME.keySet())) {
                // Only ids that were registered by an earlier scan are released here.
                if (!presentIds.contains(old)) {
                    try {
                        textureManager.method_4615(old);
                    } catch (Throwable ignored) {}
                }
            }

            NAME_TO_ID.clear();
            ID_TO_NAME.clear();
            NAME_TO_ID.putAll(nextNameToId);
            ID_TO_NAME.putAll(nextIdToName);
        }
    }

    /** Texture id for the file name (case-insensitive). */
    public static class_2960 getCustomGlintTextureIdIfPresent(String name) {
        if (name == null) return null;
        String n = name.trim();
        if (n.isEmpty()) return null;

        ensureScanned();

        synchronized (LOCK) {
            class_2960 id = NAME_TO_ID.get(n);
            if (id != null) return id;
            // When names differ only by case, the one returned depends on HashMap order.
            for (var e : NAME_TO_ID.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(n)) return e.getValue();
            }
            return null;
        }
    }

    /** All discovered PNGs (file name without .png), sorted by name. */
    public static List<String> getCustomGlintNames() {
        ensureScanned();
        ArrayList<String> out = new ArrayList<>();
        synchronized (LOCK) {
            out.addAll(NAME_TO_ID.keySet());
        }
        // stable order
        Collections.sort(out, String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    /** Reads raw PNG bytes for name (case-insensitive). */
    public static byte[] readCustomGlintBytesIfPresent(String name) {
        String found = findCustomGlintName(name);
        if (found == null) return null;
        // The listed name drops the file's own ".png" spelling, so find the file it came from.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(getGlintFolder(), p -> Files.isRegularFile(p)
                && p.getFileName().toString().toLowerCase().endsWith(".png") && stripPng(p.getFileName().toString()).equals(found))) {
            for (Path p : stream) return Files.readAllBytes(p);
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String findCustomGlintName(String name) {
        if (name == null) return null;
        String n = name.trim();
        if (n.isEmpty()) return null;

        ensureScanned();
        synchronized (LOCK) {
            if (NAME_TO_ID.containsKey(n)) return n;
            for (String key : NAME_TO_ID.keySet()) {
                if (key != null && key.equalsIgnoreCase(n)) return key;
            }
            return null;
        }
    }

    // =========================
    // Fingerprint + helpers
    // =========================

    private static long computeFingerprint() {
        // Names + size + last modified.
        // This costs only file metadata reads, not PNG decode, so it's fine to poll.
        ensureGlintFolder();
        // If the folder is missing or unreadable, the hash stays at this start value or at
        // whatever was mixed in before the error.
        long h = 1469598103934665603L; // FNV-1a 64-bit
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(getGlintFolder(), p -> {
            if (!Files.isRegularFile(p)) return false;
            String fn = p.getFileName().toString().toLowerCase();
            return fn.endsWith(".png");
        })) {
            for (Path p : stream) {
                String fn = p.getFileName().toString();
                long size = Files.size(p);
                long mtime = Files.getLastModifiedTime(p).toMillis();
                h = mix(h, fn.hashCode());
                h = mix(h, size);
                h = mix(h, mtime);
            }
        } catch (Throwable ignored) {}
        return h;
    }

    private static long mix(long h, long v) {
        // Mixes a whole long per step, not single bytes, using the 64-bit FNV prime.
        h ^= v;
        h *= 1099511628211L;
        return h;
    }

    private static String stripPng(String fileName) {
        String s = fileName == null ? "" : fileName.trim();
        if (s.toLowerCase().endsWith(".png")) {
            // "Glow .PNG" becomes "Glow". Only one suffix is removed, so "a.png.png" becomes
            // "a.png".
            return s.substring(0, s.length() - 4).trim();
        }
        return s;
    }

    private static String sanitizeId(String s) {
        // Allowed: [a-z0-9/_-]; spaces and dots become underscores, anything else is dropped.
        String in = s.trim().toLowerCase();
        StringBuilder out = new StringBuilder(in.length());
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '/') {
                out.append(c);
            } else if (c == ' ') {
                out.append('_');
            } else if (c == '.') {
                out.append('_');
            }
        }
        return out.toString();
    }

    private static int fnv1a32(byte[] data) {
        int h = 0x811C9DC5;
        for (byte b : data) {
            h ^= (b & 0xFF);
            // Overflow wraps modulo 2^32, as FNV-1a expects.
            h *= 0x01000193;
        }
        return h;
    }

    private static String toHex8(int v) {
        // Negative values already give 8 digits. Shorter ones are padded, e.g. 0x1a becomes
        // "0000001a".
        String s = Integer.toHexString(v);
        if (s.length() >= 8) return s.substring(s.length() - 8);
        return "00000000".substring(s.length()) + s;
    }
}
