// Stand-in for Minecraft's CameraRenderState: the camera's position for the frame.
package net.minecraft.client.renderer.state.level;

import org.joml.Vector3d;

public class CameraRenderState {
    public final Vector3d pos = new Vector3d();
}
