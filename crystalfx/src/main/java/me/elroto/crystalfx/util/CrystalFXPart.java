package me.elroto.crystalfx.util;

/**
 * Logical part of the ender crystal that the current render call is filling.
 *
 * <p>Used by {@link CrystalFXRenderState} to track scope:
 * the glowing core or the glass shell.</p>
 */
public enum CrystalFXPart {
    /** The glowing core. */
    CORE,
    /** Only the glass shell layers (outer/inner). Core is excluded. */
    GLASS
}
