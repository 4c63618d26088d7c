/*
 * Turns glint selection keys into a canonical form, maps them to texture ids, and builds the list
 * of choices offered for picking one. A normalized key is either "builtin:" plus an upper-case
 * CrystalFXStyle constant name or "file:" plus a custom folder name. resolveTexture and
 * normalizeBoundKey both rely on that form. buildList rescans custom assets before listing them,
 * so its result reflects the folders present at call time.
 */
package me.elroto.crystalfx.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_918;

public final class CrystalFXSelections {
    private static final String DEFAULT_KEY = "builtin:VANILLA";

    private CrystalFXSelections() {
    }

    /**
     * Prefixes match ignoring case, but the result always uses the lower-case prefixes. For
     * example, " builtin: vanilla " becomes "builtin:VANILLA" and "FILE: foo " becomes "file:foo",
     * while "builtin:nope" or a bare "file:" fall back to DEFAULT_KEY.
     */
    public static String normalizeKey(String key) {
        if (key == null) {
            return DEFAULT_KEY;
        }

        String trimmed = key.trim();
        if (trimmed.isEmpty()) {
            return DEFAULT_KEY;
        }

        if (trimmed.regionMatches(true, 0, "builtin:", 0, 8)) {
            String value = trimmed.substring(8).trim().toUpperCase(Locale.ROOT);
            try {
                CrystalFXStyle.valueOf(value);
                return "builtin:" + value;
            } catch (Throwable ignored) {
                return DEFAULT_KEY;
            }
        }

        if (trimmed.regionMatches(true, 0, "file:", 0, 5)) {
            String value = trimmed.substring(5).trim();
            return value.isEmpty() ? DEFAULT_KEY : "file:" + value;
        }

        return DEFAULT_KEY;
    }

    /**
     * After normalizing, a key without the file: prefix must start with builtin:, so substring(8)
     * is safe. Every failed lookup ends in class_918.field_43086 when armor is true and
     * class_918.field_43087 otherwise: a missing custom texture, VANILLA, an unknown style or a
     * style with no texture id.
     */
    public static class_2960 resolveTexture(boolean armor, String key) {
        String normalized = normalizeKey(key);

        if (normalized.regionMatches(true, 0, "file:", 0, 5)) {
            class_2960 custom = CrystalFXAssetScanner.getCustomGlintTextureIdIfPresent(normalized.substring(5).trim());
            if (custom != null) {
                return custom;
            }

            return armor ? class_918.field_43086 : class_918.field_43087;
        }

        String builtin = normalized.substring(8).trim();
        if (builtin.equals("VANILLA")) {
            return armor ? class_918.field_43086 : class_918.field_43087;
        }

        try {
            CrystalFXStyle style = CrystalFXStyle.valueOf(builtin);
            class_2960 id = style.getTextureId();
            return id != null ? id : (armor ? class_918.field_43086 : class_918.field_43087);
        } catch (Throwable ignored) {
            return armor ? class_918.field_43086 : class_918.field_43087;
        }
    }

    /**
     * Builtin keys come first in enum order, then custom folders in scanner order. A folder whose
     * name matches a builtin display name ignoring case, such as "Ruby" beside a style shown as
     * "ruby", is displayed as "Ruby (Folder)". Its key stays "file:Ruby".
     */
    public static GlintList buildList() {
        CrystalFXAssetScanner.scanNow();

        ArrayList<String> keys = new ArrayList<>();
        Map<String, String> keyToDisplay = new HashMap<>();
        Set<String> builtinNamesLower = new HashSet<>();

        for (CrystalFXStyle style : CrystalFXStyle.values()) {
            String key = "builtin:" + style.name();
            String display = style.getDisplayName().getString();
            keys.add(key);
            keyToDisplay.put(key, display);
            builtinNamesLower.add(display.toLowerCase(Locale.ROOT));
        }

        List<String> custom = CrystalFXAssetScanner.getCustomGlintNames();
        for (String name : custom) {
            if (name == null) {
                continue;
            }

            String trimmed = name.trim();
            if (trimmed.isEmpty()) {
                continue;
            }

            String key = "file:" + trimmed;
            String display = builtinNamesLower.contains(trimmed.toLowerCase(Locale.ROOT)) ? trimmed + " (Folder)" : trimmed;
            keys.add(key);
            keyToDisplay.put(key, display);
        }

        return new GlintList(keys, keyToDisplay);
    }

    /**
     * Keeps a saved key only while the current list still offers it, so a file: key whose folder
     * is gone at the last scan reverts to DEFAULT_KEY.
     */
    public static String normalizeBoundKey(GlintList list, String key) {
        String normalized = normalizeKey(key);
        return list.keys.contains(normalized) ? normalized : DEFAULT_KEY;
    }

    public record GlintList(List<String> keys, Map<String, String> keyToDisplay) {
        /**
         * Keys with no display entry are shown as the raw key string.
         */
        public String displayName(String key) {
            String value = keyToDisplay.get(key);
            return value != null ? value : key;
        }
    }
}
