// Stand-in for Minecraft's EndCrystalModel: root -> base, outer_glass -> inner_glass -> cube; drawn with the
// entity cutout type. setupAnim hides the base when the state does not show the bottom and spins the glass.
package net.minecraft.client.model.object.crystal;

import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EndCrystalRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public class EndCrystalModel extends Model<EndCrystalRenderState> {
    private final ModelPart base;
    private final ModelPart outerGlass;
    private final ModelPart innerGlass;
    private final ModelPart cube;

    public EndCrystalModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
        this.base = root.getChild("base");
        this.outerGlass = root.getChild("outer_glass");
        this.innerGlass = outerGlass.getChild("inner_glass");
        this.cube = innerGlass.getChild("cube");
    }

    /** The layer definition: the part tree with its names and cubes. */
    public static ModelPart createBodyLayer() {
        ModelPart cube = new ModelPart("cube", List.of(new ModelPart.Cube(32, 0, -3, -3, -3, 6, 6, 6)), List.of());
        ModelPart innerGlass = new ModelPart("inner_glass", List.of(new ModelPart.Cube(0, 0, -3.5F, -3.5F, -3.5F, 7, 7, 7)), List.of(cube));
        ModelPart outerGlass = new ModelPart("outer_glass", List.of(new ModelPart.Cube(0, 0, -4, -4, -4, 8, 8, 8)), List.of(innerGlass));
        outerGlass.setPos(0, 24, 0);
        ModelPart base = new ModelPart("base", List.of(new ModelPart.Cube(0, 16, -6, 0, -6, 12, 4, 12)), List.of());
        return new ModelPart("root", List.of(), List.of(base, outerGlass));
    }

    @Override
    public void setupAnim(EndCrystalRenderState state) {
        base.visible = state.showsBottom;
        float spin = state.ageInTicks * 3.0F * (float) (Math.PI / 180.0);
        outerGlass.yRot = spin;
        innerGlass.xRot = spin;
        cube.zRot = spin;
    }
}
