/*
 * Lists the built-in glint styles, each pairing a display label with a bundled texture id;
 * declaration order is the order they appear in the selection list.
 */
package me.elroto.crystalfx.config;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public enum CrystalFXStyle
{
	/**
	 * No texture id: selecting VANILLA resolves to the game's own item or armor glint instead.
	 */
	VANILLA(Component.literal("Vanilla"), null),

	/**
	 * Saved builtin: keys store the constant name, not the label, so renaming a constant makes old
	 * saved keys fall back to the default; here the label also differs from the name.
	 */
	FANCY(Component.literal("Old Glint"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/fancy.png")),
	AQUA(Component.literal("Aqua"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/aqua.png")),
	BOREALIS_XXVI(Component.literal("Borealis XXVI"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/borealis_xxvi.png")),
	COPPER(Component.literal("Copper"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/copper.png")),
	FIRE(Component.literal("Fire"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/fire.png")),
	GALAXY(Component.literal("Galaxy"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/galaxy.png")),
	GAMMA(Component.literal("Gamma"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/gamma.png")),
	GOLDEN(Component.literal("Golden"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/golden.png")),
	ICE(Component.literal("Ice"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/ice.png")),
	JADE(Component.literal("Jade"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/jade.png")),
	MIRROR(Component.literal("Mirror"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/mirror.png")),
	PINK(Component.literal("Pink"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/pink.png")),
	/**
	 * Points at purple_default.png rather than a file named after the constant.
	 */
	PURPLE(Component.literal("Purple"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/purple_default.png")),
	RAINBOW(Component.literal("Rainbow"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/rainbow.png")),
	SCARLET_CRIMSON(Component.literal("Scarlet Crimson"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/scarlet_crimson.png")),
	SHOCKBLUE(Component.literal("ShockBlue"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/shockblue.png")),
	SUMMER(Component.literal("Summer"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/summer.png")),
	SUNSET(Component.literal("Sunset"), Identifier.fromNamespaceAndPath("crystalfx", "textures/misc/glints/sunset.png"));

	/**
	 * Label shown in the list, also compared lowercased against folder file names to mark clashes.
	 */
	private final Component displayName;
	/**
	 * Null only for VANILLA; callers fall back to the vanilla glint when it is null.
	 */
	private final Identifier textureId;

	CrystalFXStyle(Component displayName, Identifier textureId)
	{
		this.displayName = displayName;
		this.textureId = textureId;
	}

	public Component getDisplayName()
	{
		return displayName;
	}

	public Identifier getTextureId()
	{
		return textureId;
	}
}
