/*
 * Holds the mod's settings in shared static state: config is the live object returned by get(),
 * and editing is a draft that exists only during an edit session. load reads the JSON file from
 * the Fabric config directory and save writes it back. Both go through sanitize, which clamps
 * numbers into fixed ranges, fills missing parts, normalizes texture keys and then copies part
 * settings into flat alias fields. A session starts with beginEditing or the first getEditing
 * call. It ends with saveEditing, which commits and writes, or cancelEditing, which drops the
 * draft.
 */
package me.elroto.crystalfx.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class CrystalFXConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("crystal_fx.json");

    /**
     * Starts as defaults, so get() before load() returns a default config.
     */
    private static CrystalFXConfig config = new CrystalFXConfig();
    /**
     * Null outside an edit session; saveEditing checks this before committing.
     */
    private static CrystalFXConfig editing;

    private CrystalFXConfigManager() {}

    public static CrystalFXConfig load() {
        // When the file is missing, reading is skipped. When it parses to null, for example
        // because it is empty, config is left unchanged. Both cases then reach save(), which
        // writes the current values out.
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                CrystalFXConfig loaded = GSON.fromJson(reader, CrystalFXConfig.class);
                if (loaded != null) {
                    config = sanitize(loaded);
                }
            } catch (Throwable ignored) {
                // an unreadable file is kept for the user to mend; the defaults serve until the next save
                return sanitize(config);
            }
        }
        // Writing back after a good load stores the sanitized form, so out-of-range values in the
        // file are replaced by their clamped values.
        save();
        return config;
    }

    public static void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                // sanitize works in place, so this also normalizes the live config object. Any
                // failure is caught and ignored, and the in-memory config stays in use.
                GSON.toJson(sanitize(config), writer);
            }
        } catch (Throwable ignored) {
        }
    }

    public static CrystalFXConfig get() {
        return config;
    }

    public static void beginEditing() {
        // The draft is built from config.copy() and sanitized. get() keeps returning the live
        // object until saveEditing replaces it.
        editing = sanitize(config.copy());
    }

    public static CrystalFXConfig getEditing() {
        // Starts a session lazily, so callers need not call beginEditing first.
        if (editing == null) {
            beginEditing();
        }

        return editing;
    }

    public static void saveEditing() {
        if (editing == null) {
            return;
        }

        // The draft is copied and sanitized into config, then cleared, so a later getEditing
        // starts again from the committed values.
        config = sanitize(editing.copy());
        editing = null;
        save();
    }

    public static void cancelEditing() {
        editing = null;
    }

    /**
     * Mutates and returns its argument; only a null input yields a new default config. Parts are
     * sanitized before the linked-texture step reads core.glintTextureKey. syncBloomAliases runs
     * last, so the flat fields copy part values that are already clamped.
     */
    public static CrystalFXConfig sanitize(CrystalFXConfig input) {
        CrystalFXConfig out = input == null ? new CrystalFXConfig() : input;

        out.opacity = clampPercent(out.opacity);
        out.coreOpacity = clampPercent(out.coreOpacity);
        out.innerGlassOpacity = clampPercent(out.innerGlassOpacity);
        out.outerGlassOpacity = clampPercent(out.outerGlassOpacity);
        out.extraGlassOpacity = clampPercent(out.extraGlassOpacity);

        out.core = sanitizePart(out.core == null ? CrystalFXConfig.PartSettings.coreDefaults() : out.core);
        out.glass = sanitizePart(out.glass == null ? CrystalFXConfig.PartSettings.glassDefaults() : out.glass);

        // With linked textures the core key wins and the glass key is overwritten. For example,
        // core "file:foo" and glass "builtin:VANILLA" both end as "file:foo".
        if (out.linkedGlintTextures) {
            String key = normalizeKey(out.core.glintTextureKey);
            out.core.glintTextureKey = key;
            out.glass.glintTextureKey = key;
        }

        syncBloomAliases(out);
        return out;
    }

    /**
     * A null part gets a plain new PartSettings, then each field is clamped into its own range.
     * For example, glintZoom maps 0 to 5 and 2000 to 1000.
     */
    private static CrystalFXConfig.PartSettings sanitizePart(CrystalFXConfig.PartSettings input) {
        CrystalFXConfig.PartSettings out = input == null ? new CrystalFXConfig.PartSettings() : input;

        out.glintTextureKey = normalizeKey(out.glintTextureKey);
        out.glintZoom = clampZoom(out.glintZoom);

        out.endGatewayVisibility = clampPercent(out.endGatewayVisibility);
        out.endGatewayBackgroundVisibility = clampPercent(out.endGatewayBackgroundVisibility);
        out.endGatewaySpeed = clampSpeed(out.endGatewaySpeed);
        out.endGatewayZoom = clampPercent(out.endGatewayZoom);

        out.netherPortalVisibility = clampPercent(out.netherPortalVisibility);
        out.netherPortalBackgroundVisibility = clampPercent(out.netherPortalBackgroundVisibility);
        out.netherPortalSpeed = clampSpeed(out.netherPortalSpeed);
        out.netherPortalZoom = clampPercent(out.netherPortalZoom);

        out.glintBloomIntensity = clampBloomIntensity(out.glintBloomIntensity);
        out.glintBloomSpread = clampBloomSpread(out.glintBloomSpread);
        out.glintBloomLength = clampBloomLength(out.glintBloomLength);
        out.glintBloomLengthStrength = clampBloomLengthStrength(out.glintBloomLengthStrength);
        out.glintBloomQuality = clampBloomQuality(out.glintBloomQuality);

        out.naturalCoreBloomColor = sanitizeColor(out.naturalCoreBloomColor, 0xFF40FF);
        out.naturalCoreBloomIntensity = clampBloomIntensity(out.naturalCoreBloomIntensity);
        out.naturalCoreBloomSpread = clampBloomSpread(out.naturalCoreBloomSpread);
        out.naturalCoreBloomLength = clampBloomLength(out.naturalCoreBloomLength);
        out.naturalCoreBloomLengthStrength = clampBloomLengthStrength(out.naturalCoreBloomLengthStrength);
        out.naturalCoreBloomQuality = clampBloomQuality(out.naturalCoreBloomQuality);

        out.endGatewayBloomIntensity = clampBloomIntensity(out.endGatewayBloomIntensity);
        out.endGatewayBloomSpread = clampBloomSpread(out.endGatewayBloomSpread);
        out.endGatewayBloomLength = clampBloomLength(out.endGatewayBloomLength);
        out.endGatewayBloomLengthStrength = clampBloomLengthStrength(out.endGatewayBloomLengthStrength);
        out.endGatewayBloomQuality = clampBloomQuality(out.endGatewayBloomQuality);

        out.netherPortalBloomIntensity = clampBloomIntensity(out.netherPortalBloomIntensity);
        out.netherPortalBloomSpread = clampBloomSpread(out.netherPortalBloomSpread);
        out.netherPortalBloomLength = clampBloomLength(out.netherPortalBloomLength);
        out.netherPortalBloomLengthStrength = clampBloomLengthStrength(out.netherPortalBloomLengthStrength);
        out.netherPortalBloomQuality = clampBloomQuality(out.netherPortalBloomQuality);

        return out;
    }

    /**
     * Armor and shared glint fields mirror core, while item and dropped-item fields mirror glass.
     * This overwrites top-level values such as glintBloomIntensity, so whatever the file held
     * there is replaced by the part values.
     */
    private static void syncBloomAliases(CrystalFXConfig out) {
        out.armorGlintBloomEnabled = out.core.glintBloomEnabled;
        out.itemGlintBloomEnabled = out.glass.glintBloomEnabled;
        out.glintBloomIntensity = out.core.glintBloomIntensity;
        out.glintBloomSpread = out.core.glintBloomSpread;
        out.glintBloomQuality = out.core.glintBloomQuality;
        out.glintDroppedItemBloomIntensity = out.glass.glintBloomIntensity;
        out.glintDroppedItemBloomSpread = out.glass.glintBloomSpread;

        out.armorEndGatewayEffectEnabled = out.core.endGatewayEffectEnabled;
        out.armorEndGatewayBloomEnabled = out.core.endGatewayBloomEnabled;
        out.itemEndGatewayEffectEnabled = out.glass.endGatewayEffectEnabled;
        out.itemEndGatewayBloomEnabled = out.glass.endGatewayBloomEnabled;
        out.endGatewayBloomIntensity = out.core.endGatewayBloomIntensity;
        out.endGatewayBloomSpread = out.core.endGatewayBloomSpread;
        out.endGatewayBloomQuality = out.core.endGatewayBloomQuality;
        out.endGatewayDroppedItemBloomIntensity = out.glass.endGatewayBloomIntensity;
        out.endGatewayDroppedItemBloomSpread = out.glass.endGatewayBloomSpread;

        out.armorNetherPortalEffectEnabled = out.core.netherPortalEffectEnabled;
        out.armorNetherPortalBloomEnabled = out.core.netherPortalBloomEnabled;
        out.itemNetherPortalEffectEnabled = out.glass.netherPortalEffectEnabled;
        out.itemNetherPortalBloomEnabled = out.glass.netherPortalBloomEnabled;
        out.netherPortalBloomIntensity = out.core.netherPortalBloomIntensity;
        out.netherPortalBloomSpread = out.core.netherPortalBloomSpread;
        out.netherPortalBloomQuality = out.core.netherPortalBloomQuality;
        out.netherPortalDroppedItemBloomIntensity = out.glass.netherPortalBloomIntensity;
        out.netherPortalDroppedItemBloomSpread = out.glass.netherPortalBloomSpread;
    }

    private static String normalizeKey(String key) {
        return CrystalFXSelections.normalizeKey(key);
    }

    /**
     * Used for opacities, visibilities and portal zoom values, so -5 becomes 0 and 150 becomes
     * 100.
     */
    private static int clampPercent(int value) {
        if (value < 0) return 0;
        if (value > 100) return 100;
        return value;
    }

    /**
     * Portal speeds range from 0 to 200.
     */
    private static int clampSpeed(int value) {
        if (value < 0) return 0;
        if (value > 200) return 200;
        return value;
    }

    private static int clampZoom(int value) {
        if (value < 5) return 5;
        if (value > 1000) return 1000;
        return value;
    }

    private static int clampBloomIntensity(int value) {
        if (value < 0) return 0;
        if (value > 300) return 300;
        return value;
    }

    /**
     * Spread has a floor of 1 rather than 0.
     */
    private static int clampBloomSpread(int value) {
        if (value < 1) return 1;
        if (value > 100) return 100;
        return value;
    }

    private static int clampBloomLength(int value) {
        if (value < 0) return 0;
        if (value > 300) return 300;
        return value;
    }

    private static int clampBloomLengthStrength(int value) {
        if (value < 0) return 0;
        if (value > 100) return 100;
        return value;
    }

    /**
     * Zero is read as unset and becomes defaultValue. Any other value keeps only its low 24 bits,
     * so 0xFF123456 becomes 0x123456.
     */
    private static int sanitizeColor(int value, int defaultValue) {
        if (value == 0) {
            return defaultValue;
        }

        return value & 0x00FFFFFF;
    }

    private static int clampBloomQuality(int value) {
        return 1;
    }
}
