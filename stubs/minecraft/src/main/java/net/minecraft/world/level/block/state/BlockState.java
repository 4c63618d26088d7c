// Stand-in for Minecraft's BlockState: only its identity is used (as a key for shader-pack materials).
package net.minecraft.world.level.block.state;

public class BlockState {
}
