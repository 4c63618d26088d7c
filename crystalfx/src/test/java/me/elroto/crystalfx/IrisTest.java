/*
 * With the iris mod loaded, the enableShaders switch in iris.properties decides how the end
 * gateway effect is drawn. With shaders on, a depth sync runs and the visible effect goes into an
 * offscreen target that is composited onto main. Mod passes are tagged iris=bypass and the vanilla
 * cutout pipeline iris=override. With shaders off, the effect goes straight to main and nothing is
 * tagged.
 */
package me.elroto.crystalfx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IrisTest {
    private static String run(Path dir, boolean shaders) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // The properties file is written before the game starts, so that run sees the chosen
        // shader switch.
        Files.writeString(dir.resolve("config").resolve("iris.properties"), "enableShaders=" + shaders + "\n");
        GameRun game = new GameRun(dir).withMod("iris");
        return game.run("--config", "core.endGatewayEffectEnabled=true", "frames", "2");
    }

    @Test
    void shaderPackTakesTheShaderBranchAndBypassesIrisForCrystalFXDraws(@TempDir Path dir) throws Exception {
        String out = run(dir.resolve("on"), true);
        assertTrue(out.contains("draw crystalfx_shader_visible_depth_sync -> crystalfx_shader_visible_depth_sync:"), out);
        assertTrue(out.contains("draw crystalfx_core_end_gateway_shader_visible_100_100_100_100 -> crystalfx_shader_visible_end_gateway: cube=24 "), out);
        assertTrue(out.contains("pass \"CrystalFX Shader Visible Composite\" pipeline=crystalfx:pipeline/shader_visible_effect_composite"
                + " defines={} textures={InSampler=crystalfx_shader_visible_end_gateway} -> main"), out);
        assertFalse(out.contains("draw crystalfx_core_end_gateway_visible"), out);
        // Every pass named after a crystalfx draw must carry the bypass tag, and there must be at
        // least one such pass.
        List<String> drawPasses = out.lines().filter(l -> l.startsWith("  pass \"crystalfx_")).toList();
        assertFalse(drawPasses.isEmpty(), out);
        drawPasses.forEach(l -> assertTrue(l.endsWith(" iris=bypass"), l));
        assertTrue(out.contains("pipeline=minecraft:pipeline/entity_cutout") && out.lines()
                .filter(l -> l.contains("pipeline=minecraft:pipeline/entity_cutout")).allMatch(l -> l.endsWith(" iris=override")), out);

        out = run(dir.resolve("off"), false);
        assertTrue(out.contains("draw crystalfx_core_end_gateway_visible_100_100_100_100 -> main: cube=24 "), out);
        assertFalse(out.contains("shader_visible"), out);
        assertFalse(out.contains("iris="), out);
    }
}
