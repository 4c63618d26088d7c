/*
 * Mixin accessor exposing EndCrystalModel's four private model parts (base, outer glass, inner
 * glass and cube), so mixin code can reach them without reflection.
 */
package me.elroto.crystalfx.mixin;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.object.crystal.EndCrystalModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EndCrystalModel.class)
public interface EndCrystalEntityModelAccessor {
	@Accessor("base")
	ModelPart crystalfx$getBase();

	@Accessor("outerGlass")
	ModelPart crystalfx$getOuterGlass();

	@Accessor("innerGlass")
	ModelPart crystalfx$getInnerGlass();

	@Accessor("cube")
	ModelPart crystalfx$getCube();
}
