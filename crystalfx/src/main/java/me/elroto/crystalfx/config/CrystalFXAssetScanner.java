/*
 * Loads user PNG files from the mod's glints config folder as client textures and maps each file's
 * base name to a generated texture id. scanNow registers each readable PNG under an id built from
 * its sanitized name plus a content hash, releases ids that vanished, then swaps both lookup maps
 * in under LOCK. ensureScanned scans lazily on first lookup, while scanIfChanged rescans only when
 * a fingerprint of names, sizes and modification times moves.
 */
package me.elroto.crystalfx.config;

import com.mojang.blaze3d.platform.NativeImage;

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
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

public final class CrystalFXAssetScanner
{
	private static final String MODID = "crystalfx";
	private static final String SUBDIR = "glints";

	/**
	 * Guards both maps, so readers and the swap in scanNow always see them as a matching pair.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Base name as spelled on disk, extension removed and case kept, to its texture id; ID_TO_NAME
	 * is the inverse.
	 */
	private static final Map<String, Identifier> NAME_TO_ID = new HashMap<>();
	private static final Map<Identifier, String> ID_TO_NAME = new HashMap<>();

	/**
	 * Set by the first scanNow; lastFingerprint holds the fingerprint taken at that scan.
	 */
	private static volatile boolean scannedOnce = false;
	private static volatile long lastFingerprint = Long.MIN_VALUE;

	private CrystalFXAssetScanner() {}

	public static Path getGlintFolder()
	{
		return FabricLoader.getInstance().getConfigDir().resolve(MODID).resolve(SUBDIR);
	}

	public static void ensureGlintFolder()
	{
		try
		{
			Files.createDirectories(getGlintFolder());
		}
		catch (Throwable ignored)
		{
		}
	}

	public static void openGlintFolder()
	{
		ensureGlintFolder();
		try
		{
			Util.getPlatform().openFile(getGlintFolder().toFile());
		}
		catch (Throwable ignored)
		{
		}
	}

	/**
	 * Scans only if no scan has run yet, so lookups load the folder lazily.
	 */
	public static void ensureScanned()
	{
		if (scannedOnce)
			return;
		scanNow();
	}

	// returns true when it detects new/changed/removed files and rescans
	public static boolean scanIfChanged()
	{
		long current = computeFingerprint();
		if (scannedOnce && current == lastFingerprint)
			return false;

		scanNow();
		return true;
	}

	public static void scanNow()
	{
		ensureGlintFolder();
		// Set before the client check, so a call with no client or texture manager still counts as
		// done and leaves the maps unchanged.
		scannedOnce = true;

		lastFingerprint = computeFingerprint();

		Minecraft client = Minecraft.getInstance();
		if (client == null)
			return;

		TextureManager manager = client.getTextureManager();
		if (manager == null)
			return;

		// Filled locally and swapped in at the end, so lookups during a scan see the previous
		// complete set.
		Map<String, Identifier> newNameToId = new HashMap<>();
		Map<Identifier, String> newIdToName = new HashMap<>();
		HashSet<Identifier> newIds = new HashSet<>();

		try (DirectoryStream<Path> stream = Files.newDirectoryStream(getGlintFolder(), CrystalFXAssetScanner::isPngFile))
		{
			for (Path path : stream)
			{
				String fileName = path.getFileName().toString();
				String baseName = stripPng(fileName);
				if (baseName.isEmpty())
					continue;

				String safe = sanitizeId(baseName);
				if (safe.isEmpty())
					continue;

				byte[] bytes;
				try
				{
					bytes = Files.readAllBytes(path);
				}
				catch (Throwable ignored)
				{
					continue;
				}

				// The id carries a content hash, so "My Glint.png" becomes
				// crystalfx:custom_glints/my_glint_ plus eight hex digits, and editing the image
				// yields a new id.
				int hash = fnv1a32(bytes);
				String suffix = toHex8(hash);

				Identifier id = Identifier.fromNamespaceAndPath(MODID, "custom_glints/" + safe + "_" + suffix);

				// Release any texture already registered under this id before registering the new one.
				try
				{
					manager.release(id);
				}
				catch (Throwable ignored)
				{
				}

				try
				{
					NativeImage image = NativeImage.read(new ByteArrayInputStream(bytes));

					DynamicTexture texture = CrystalFXTextureController.createDynamicTexture(id.toString(), image);

					manager.register(id, texture);

					// only a file that loaded as a texture is offered as a glint
					newNameToId.put(baseName, id);
					newIdToName.put(id, baseName);
					newIds.add(id);
				}
				catch (Throwable ignored)
				{
				}
			}
		}
		catch (Throwable ignored)
		{
		}

		// release textures that no longer exist
		synchronized (LOCK)
		{
			// Ids from the previous scan that this scan did not register, such as those of deleted
			// or edited files, are released.
			for (Identifier old : new ArrayList<Identifier>(ID_TO_NAME.keySet()))
			{
				if (!newIds.contains(old))
				{
					try
					{
						manager.release(old);
					}
					catch (Throwable ignored)
					{
					}
				}
			}

			NAME_TO_ID.clear();
			ID_TO_NAME.clear();
			NAME_TO_ID.putAll(newNameToId);
			ID_TO_NAME.putAll(newIdToName);
		}
	}

	/**
	 * An exact match wins; otherwise the first key equal ignoring case is returned. Null, blank or
	 * unknown names give null.
	 */
	public static Identifier getCustomGlintTextureIdIfPresent(String baseNameMaybePng)
	{
		if (baseNameMaybePng == null)
			return null;

		String base = baseNameMaybePng.trim();
		if (base.isEmpty())
			return null;

		ensureScanned();

		synchronized (LOCK)
		{
			Identifier id = NAME_TO_ID.get(base);
			if (id != null)
				return id;

			for (Map.Entry<String, Identifier> e : NAME_TO_ID.entrySet())
			{
				if (e.getKey() != null && e.getKey().equalsIgnoreCase(base))
					return e.getValue();
			}
		}

		return null;
	}

	public static List<String> getCustomGlintNames()
	{
		ensureScanned();

		ArrayList<String> out = new ArrayList<>();
		synchronized (LOCK)
		{
			out.addAll(NAME_TO_ID.keySet());
		}
		Collections.sort(out, String.CASE_INSENSITIVE_ORDER);
		return out;
	}

	/**
	 * Matches the name against the scanned set, then lists the folder for the PNG whose stripped
	 * name equals it and returns its bytes; null when nothing matches or a read fails.
	 */
	public static byte[] readCustomGlintBytesIfPresent(String customName)
	{
		String name = findCustomGlintName(customName);
		if (name == null)
			return null;

		try
		{
			Path base = getGlintFolder();
			// the listed name drops the file's own ".png" spelling, so find the file it came from
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(base, p ->
				isPngFile(p) && stripPng(p.getFileName().toString()).equals(name)))
			{
				for (Path path : stream)
					return Files.readAllBytes(path);
			}
			return null;
		}
		catch (Throwable ignored)
		{
			return null;
		}
	}

	private static String findCustomGlintName(String customName)
	{
		if (customName == null)
			return null;

		String requested = customName.trim();
		if (requested.isEmpty())
			return null;

		ensureScanned();

		synchronized (LOCK)
		{
			if (NAME_TO_ID.containsKey(requested))
				return requested;

			for (String key : NAME_TO_ID.keySet())
			{
				if (key != null && key.equalsIgnoreCase(requested))
					return key;
			}
		}

		return null;
	}

	/**
	 * Folds each PNG's name hash, size and modification time; an empty folder gives the starting
	 * value, and an I/O error returns what was folded so far.
	 */
	private static long computeFingerprint()
	{
		ensureGlintFolder();

		long fp = 1469598103934665603L;

		try (DirectoryStream<Path> stream = Files.newDirectoryStream(getGlintFolder(), CrystalFXAssetScanner::isPngFile))
		{
			for (Path path : stream)
			{
				String name = path.getFileName().toString();
				long size = Files.size(path);
				long modified = Files.getLastModifiedTime(path).toMillis();

				fp = mix(fp, name.hashCode());
				fp = mix(fp, size);
				fp = mix(fp, modified);
			}
		}
		catch (Throwable ignored)
		{
		}

		return fp;
	}

	private static long mix(long fp, long value)
	{
		fp ^= value;
		fp *= 0x100000001B3L;
		return fp;
	}

	private static boolean isPngFile(Path path)
	{
		return Files.isRegularFile(path) && path.getFileName().toString().toLowerCase().endsWith(".png");
	}

	/**
	 * Trims, removes a final .png in any case, then trims again: " Fire.PNG " gives "Fire".
	 */
	private static String stripPng(String fileName)
	{
		String out = fileName == null ? "" : fileName.trim();
		String lower = out.toLowerCase();
		if (lower.endsWith(".png"))
			out = out.substring(0, out.length() - 4).trim();
		return out;
	}

	/**
	 * Lowercases, keeps a-z, 0-9, _, - and /, turns spaces and dots into _ and drops the rest: "My
	 * Glint.v2!" gives "my_glint_v2". May return empty, which the caller skips.
	 */
	private static String sanitizeId(String s)
	{
		String in = s.trim().toLowerCase();
		StringBuilder sb = new StringBuilder(in.length());

		for (int i = 0; i < in.length(); i++)
		{
			char c = in.charAt(i);

			if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '/')
			{
				sb.append(c);
				continue;
			}

			if (c == ' ' || c == '.')
				sb.append('_');
		}

		return sb.toString();
	}

	/**
	 * 32-bit FNV-1a over the bytes; int multiplication wraps, which the hash relies on.
	 */
	private static int fnv1a32(byte[] data)
	{
		int hash = 0x811C9DC5;
		for (byte b : data)
		{
			hash ^= (b & 0xFF);
			hash *= 0x01000193;
		}
		return hash;
	}

	/**
	 * Integer.toHexString drops leading zeros, so 0xABC gives "abc", padded to "00000abc";
	 * negative values already have eight digits.
	 */
	private static String toHex8(int value)
	{
		String s = Integer.toHexString(value);
		if (s.length() >= 8)
			return s.substring(s.length() - 8);
		StringBuilder sb = new StringBuilder(8);
		for (int i = s.length(); i < 8; i++)
			sb.append('0');
		sb.append(s);
		return sb.toString();
	}
}
