// Stand-in for Minecraft's AbstractEndPortalRenderer: only its texture location is used.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.resources.Identifier;

public abstract class AbstractEndPortalRenderer {
    public static final Identifier END_PORTAL_LOCATION = Identifier.withDefaultNamespace("textures/entity/end_portal.png");
}
