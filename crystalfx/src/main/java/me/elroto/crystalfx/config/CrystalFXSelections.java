/*
 * Turns saved glint keys of the form builtin:NAME or file:NAME into canonical keys and texture
 * ids, and builds the selectable list from the style enum plus scanned folder files. Unknown,
 * blank or unresolvable keys fall back to builtin:VANILLA, and texture lookups fall back to the
 * vanilla item or armor glint.
 */
package me.elroto.crystalfx.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class CrystalFXSelections
{
	private static final Identifier VANILLA_ARMOR_GLINT =
		Identifier.withDefaultNamespace("textures/misc/enchanted_glint_armor.png");
	private static final Identifier VANILLA_ITEM_GLINT =
		Identifier.withDefaultNamespace("textures/misc/enchanted_glint_item.png");

	private static final String DEFAULT_KEY = "builtin:VANILLA";

	private CrystalFXSelections() {}

	/**
	 * " BUILTIN: fire " gives builtin:FIRE, "FILE: My Glint " gives file:My Glint with the file
	 * name's case kept, and an unknown prefix or style name gives the default key.
	 */
	public static String normalizeKey(String key)
	{
		if (key == null)
			return DEFAULT_KEY;

		String trimmed = key.trim();
		if (trimmed.isEmpty())
			return DEFAULT_KEY;

		if (trimmed.regionMatches(true, 0, "builtin:", 0, 8))
		{
			String name = trimmed.substring(8).trim().toUpperCase(Locale.ROOT);
			try
			{
				CrystalFXStyle style = CrystalFXStyle.valueOf(name);

				// save canonical name
				return "builtin:" + style.name();
			}
			catch (Throwable ignored)
			{
				return DEFAULT_KEY;
			}
		}

		if (trimmed.regionMatches(true, 0, "file:", 0, 5))
		{
			String baseName = trimmed.substring(5).trim();
			if (baseName.isEmpty())
				return DEFAULT_KEY;

			return "file:" + baseName;
		}

		return DEFAULT_KEY;
	}

	public static Identifier resolveTexture(boolean armor, String key)
	{
		// After normalizing, the key always starts with lowercase builtin: or file:, so the
		// fixed-length substrings below stay in range.
		String normalized = normalizeKey(key);

		if (normalized.regionMatches(true, 0, "file:", 0, 5))
		{
			Identifier id = CrystalFXAssetScanner.getCustomGlintTextureIdIfPresent(normalized.substring(5).trim());
			return id != null ? id : (armor ? VANILLA_ARMOR_GLINT : VANILLA_ITEM_GLINT);
		}

		String builtinName = normalized.substring(8).trim();
		// VANILLA has no texture id of its own, so it maps straight to the vanilla glint for the
		// armor or item case.
		if (builtinName.equals("VANILLA"))
			return (armor ? VANILLA_ARMOR_GLINT : VANILLA_ITEM_GLINT);

		try
		{
			CrystalFXStyle style = CrystalFXStyle.valueOf(builtinName);

			Identifier id = style.getTextureId();
			return id != null ? id : (armor ? VANILLA_ARMOR_GLINT : VANILLA_ITEM_GLINT);
		}
		catch (Throwable ignored)
		{
			return armor ? VANILLA_ARMOR_GLINT : VANILLA_ITEM_GLINT;
		}
	}

	public static GlintList buildList()
	{
		// rescan the folder so custom glints are up to date
		CrystalFXAssetScanner.scanNow();

		ArrayList<String> keys = new ArrayList<>();
		Map<String, String> display = new HashMap<>();

		Set<String> seenBuiltinNames = new HashSet<>();

		for (CrystalFXStyle style : CrystalFXStyle.values())
		{
			String key = "builtin:" + style.name();
			String name = style.getDisplayName().getString();

			keys.add(key);
			display.put(key, name);
			// Lowercased labels let a folder file that shares a built-in's label be told apart:
			// fire.png is listed as "fire (Folder)".
			seenBuiltinNames.add(name.toLowerCase(Locale.ROOT));
		}

		List<String> files = CrystalFXAssetScanner.getCustomGlintNames();
		for (String fileName : files)
		{
			if (fileName == null)
				continue;

			String trimmed = fileName.trim();
			if (trimmed.isEmpty())
				continue;

			String key = "file:" + trimmed;

			String label = trimmed;
			if (seenBuiltinNames.contains(trimmed.toLowerCase(Locale.ROOT)))
				label = trimmed + " (Folder)";

			keys.add(key);
			display.put(key, label);
		}

		return new GlintList(keys, display);
	}

	/**
	 * Keeps a key only if the list offers it exactly; a file key whose file was removed or whose
	 * name now differs in case falls back to the default.
	 */
	public static String normalizeBoundKey(GlintList list, String key)
	{
		String normalized = normalizeKey(key);
		if (list.keys.contains(normalized))
			return normalized;

		return DEFAULT_KEY;
	}

	/**
	 * Keys in display order, built-ins first; displayName falls back to the raw key when no label
	 * is stored.
	 */
	public record GlintList(List<String> keys, Map<String, String> keyToDisplay)
	{
		public String displayName(String key)
		{
			String value = keyToDisplay.get(key);
			return value != null ? value : key;
		}
	}
}
