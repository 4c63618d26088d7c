/*
 * Builds the YACL settings screen for the crystal effects and binds every control to fields of the
 * shared config object. create scans the glint assets and clears the static list of glint pickers,
 * then assembles four categories from group builders. Each group builder turns the option helpers
 * into controls whose getters and setters go through cfg() or a per-part supplier every time they
 * run. Glint texture pickers register themselves in GLINT_OPTIONS, so that while linking is on a
 * change on one part's picker is mirrored to the other's. Saving is handed to the config manager,
 * and the rescan button rebuilds the whole screen with the same parent.
 */
package me.elroto.crystalfx.config;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.ColorControllerBuilder;
import dev.isxander.yacl3.api.controller.CyclingListControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import java.awt.Color;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

public final class CrystalFXScreen {
    /**
     * Target of the "Get More Glints" button. It is passed to URI.create, so it must stay a
     * syntactically valid URI string or that button's action throws IllegalArgumentException when
     * clicked.
     */
    private static final String MORE_GLINTS_URL = "https://invite.example/glints";
    /**
     * Shared static state: holds the glint texture pickers of the screen built most recently.
     * glintTextureOpt fills it and syncLinkedGlints reads it. create clears it before building,
     * and each build adds exactly two entries, one from the Core group and one from the Glass
     * group.
     */
    private static final List<Option<String>> GLINT_OPTIONS = new ArrayList<>();

    /**
     * Static-only holder; the private constructor keeps it from being instantiated.
     */
    private CrystalFXScreen() {
    }

    /**
     * Looks the config up on every call instead of caching it, so each binding lambda reads and
     * writes whatever object the manager returns at the moment the lambda runs.
     */
    private static CrystalFXConfig cfg() {
        return CrystalFXConfigManager.get();
    }

    /**
     * Returns a new YACL screen that goes back to parent when closed. This is the only entry point
     * that builds groups, so it is where the asset scan and the GLINT_OPTIONS reset happen, before
     * any group builder runs.
     */
    public static Screen create(Screen parent) {
        // The scan runs before any group is built, so the CrystalFXSelections.buildList calls
        // inside partGlintGroup happen after it.
        CrystalFXAssetScanner.scanNow();
        // Drops the pickers of an earlier screen, for example the one replaced by Rescan. Without
        // this, syncLinkedGlints would also push values into options that belong to a screen no
        // longer shown.
        GLINT_OPTIONS.clear();
        // The Core and Glass categories call the same four group builders and differ only in
        // label, in the core flag and in which PartSettings the supplier returns. The suppliers
        // look up cfg().core or cfg().glass on each access rather than capturing an object now.
        return YetAnotherConfigLib.createBuilder()
                .title(Component.literal("Crystal Glow"))
                .category(ConfigCategory.createBuilder()
                        .name(Component.literal("Crystal"))
                        .group(generalGroup())
                        .group(opacityGroup())
                        .build())
                .category(ConfigCategory.createBuilder()
                        .name(Component.literal("Core"))
                        .group(partGlintGroup("Core", () -> cfg().core))
                        .group(partEndGatewayGroup("Core", () -> cfg().core))
                        .group(partNetherPortalGroup("Core", () -> cfg().core))
                        .group(partBloomGroup("Core", () -> cfg().core, true))
                        .build())
                .category(ConfigCategory.createBuilder()
                        .name(Component.literal("Glass"))
                        .group(partGlintGroup("Glass", () -> cfg().glass))
                        .group(partEndGatewayGroup("Glass", () -> cfg().glass))
                        .group(partNetherPortalGroup("Glass", () -> cfg().glass))
                        .group(partBloomGroup("Glass", () -> cfg().glass, false))
                        .build())
                .category(ConfigCategory.createBuilder()
                        .name(Component.literal("Custom Glints"))
                        .group(folderGroup(parent))
                        .build())
                .save(CrystalFXConfigManager::save)
                .build()
                .generateScreen(parent);
    }

    /**
     * Global switches stored directly on the config root. setPartGlint and syncLinkedGlints read
     * the linking flag when a change happens, so turning it on does not by itself copy one part's
     * glint to the other.
     */
    private static OptionGroup generalGroup() {
        return OptionGroup.createBuilder()
                .name(Component.literal("General"))
                .option(boolOpt("Enabled", "Turns every Crystal Glow render hook on or off.", true,
                        () -> cfg().enabled, value -> cfg().enabled = value))
                .option(boolOpt("Link Core And Glass Glints", "Changing either glint texture also updates the other one.", false,
                        () -> cfg().linkedGlintTextures, value -> cfg().linkedGlintTextures = value))
                .build();
    }

    /**
     * All seven opacity values use percentOpt, so each runs from 0 to 100. The reset defaults here
     * (Global 0, Core 23, the three glass values 0) are written as literals and are not read from
     * the PartSettings defaults.
     */
    private static OptionGroup opacityGroup() {
        return OptionGroup.createBuilder()
                .name(Component.literal("Crystal Opacity"))
                .description(OptionDescription.of(Component.literal("Uses the crystal model parts to separate core, inner glass, and outer glass.")))
                .option(boolOpt("Opacity Enabled", "Allows Crystal Glow to alter vanilla crystal opacity.", true,
                        () -> cfg().opacityEnabled, value -> cfg().opacityEnabled = value))
                .option(percentOpt("Global Opacity", "0 is vanilla. 100 is invisible.", 0,
                        () -> cfg().opacity, value -> cfg().opacity = value))
                .option(boolOpt("Use Per-Part Opacity", "Uses the separate opacity sliders instead of the global slider.", true,
                        () -> cfg().usePerPartOpacity, value -> cfg().usePerPartOpacity = value))
                .option(percentOpt("Core Opacity", "Opacity for the crystal core cube.", 23,
                        () -> cfg().coreOpacity, value -> cfg().coreOpacity = value))
                .option(percentOpt("Inner Glass Opacity", "Opacity for the inner glass cube.", 0,
                        () -> cfg().innerGlassOpacity, value -> cfg().innerGlassOpacity = value))
                .option(percentOpt("Outer Glass Opacity", "Opacity for the outer glass cube.", 0,
                        () -> cfg().outerGlassOpacity, value -> cfg().outerGlassOpacity = value))
                .option(percentOpt("Extra Glass Opacity", "Opacity for extra glass passes from crystal speed style renderers.", 0,
                        () -> cfg().extraGlassOpacity, value -> cfg().extraGlassOpacity = value))
                .build();
    }

    /**
     * Builds the glint toggle, texture picker and zoom for one part. The texture setter goes
     * through setPartGlint, which writes the config when options are applied. The listener mirrors
     * the pending choice onto the other picker before saving.
     */
    private static OptionGroup partGlintGroup(String label, Supplier<CrystalFXConfig.PartSettings> settings) {
        // Each call builds its own list, and the picker uses that one list for both its cycle
        // values and its display names.
        CrystalFXSelections.GlintList list = CrystalFXSelections.buildList();
        // Defaults serve only as YACL reset values; current values always come through settings.
        // partDefaults needs label to be exactly "Core" to return core defaults.
        CrystalFXConfig.PartSettings defaults = partDefaults(label);
        return OptionGroup.createBuilder()
                .name(Component.literal(label + " Glint"))
                .description(OptionDescription.of(Component.literal("Adds a glint layer only to the " + label.toLowerCase() + " part of the end crystal.")))
                .option(boolOpt("Glint Enabled", "Renders the selected glint texture on this crystal part.", defaults.glintEnabled,
                        () -> settings.get().glintEnabled, value -> settings.get().glintEnabled = value))
                .option(glintTextureOpt(label + " Glint Texture", "Built-in glints plus every PNG inside your Crystal Glow glints folder.", list,
                        defaults.glintTextureKey,
                        () -> settings.get().glintTextureKey,
                        value -> setPartGlint(settings.get(), value),
                        (option, value) -> syncLinkedGlints(option, value)))
                .option(zoomOpt("Glint Zoom", "Controls how zoomed in or out the glint texture is.", defaults.glintZoom,
                        () -> settings.get().glintZoom, value -> settings.get().glintZoom = value))
                .build();
    }

    /**
     * End Gateway overlay controls for one part. Visibility, background and zoom use percentOpt,
     * so they run 0 to 100, and speed runs 0 to 200. This overlay zoom uses percentOpt, while the
     * glint zoom uses the wider zoomOpt.
     */
    private static OptionGroup partEndGatewayGroup(String label, Supplier<CrystalFXConfig.PartSettings> settings) {
        CrystalFXConfig.PartSettings defaults = partDefaults(label);
        return OptionGroup.createBuilder()
                .name(Component.literal(label + " End Gateway Overlay"))
                .description(OptionDescription.of(Component.literal("Adds the real End Gateway shader effect only to the " + label.toLowerCase() + " part.")))
                .option(boolOpt("End Gateway Enabled", "Renders the End Gateway shader on this crystal part.", defaults.endGatewayEffectEnabled,
                        () -> settings.get().endGatewayEffectEnabled, value -> settings.get().endGatewayEffectEnabled = value))
                .option(percentOpt("Visibility", "Controls the strength of the End Gateway stars.", defaults.endGatewayVisibility,
                        () -> settings.get().endGatewayVisibility, value -> settings.get().endGatewayVisibility = value))
                .option(percentOpt("Background Visibility", "Adds the dark gateway background behind the stars.", defaults.endGatewayBackgroundVisibility,
                        () -> settings.get().endGatewayBackgroundVisibility, value -> settings.get().endGatewayBackgroundVisibility = value))
                .option(speedOpt("Speed", "Controls how fast the End Gateway animation moves.", defaults.endGatewaySpeed,
                        () -> settings.get().endGatewaySpeed, value -> settings.get().endGatewaySpeed = value))
                .option(percentOpt("Zoom", "Controls how zoomed the End Gateway pattern feels.", defaults.endGatewayZoom,
                        () -> settings.get().endGatewayZoom, value -> settings.get().endGatewayZoom = value))
                .build();
    }

    /**
     * Same layout and ranges as partEndGatewayGroup, bound to the netherPortal fields of the same
     * PartSettings.
     */
    private static OptionGroup partNetherPortalGroup(String label, Supplier<CrystalFXConfig.PartSettings> settings) {
        CrystalFXConfig.PartSettings defaults = partDefaults(label);
        return OptionGroup.createBuilder()
                .name(Component.literal(label + " Nether Portal Overlay"))
                .description(OptionDescription.of(Component.literal("Adds the animated Nether Portal shader only to the " + label.toLowerCase() + " part.")))
                .option(boolOpt("Nether Portal Enabled", "Renders the Nether Portal shader on this crystal part.", defaults.netherPortalEffectEnabled,
                        () -> settings.get().netherPortalEffectEnabled, value -> settings.get().netherPortalEffectEnabled = value))
                .option(percentOpt("Visibility", "Controls the strength of the Nether Portal overlay.", defaults.netherPortalVisibility,
                        () -> settings.get().netherPortalVisibility, value -> settings.get().netherPortalVisibility = value))
                .option(percentOpt("Background Visibility", "Adds the dark overlay background behind the portal effect.", defaults.netherPortalBackgroundVisibility,
                        () -> settings.get().netherPortalBackgroundVisibility, value -> settings.get().netherPortalBackgroundVisibility = value))
                .option(speedOpt("Speed", "Controls how fast the Nether Portal animation moves.", defaults.netherPortalSpeed,
                        () -> settings.get().netherPortalSpeed, value -> settings.get().netherPortalSpeed = value))
                .option(percentOpt("Zoom", "Controls how zoomed the Nether Portal pattern feels.", defaults.netherPortalZoom,
                        () -> settings.get().netherPortalZoom, value -> settings.get().netherPortalZoom = value))
                .build();
    }

    /**
     * Builds the bloom options for one part. Unlike the other group builders, it picks defaults by
     * the core flag rather than by label, so label and flag must agree for the reset values to
     * match the part being edited.
     */
    private static OptionGroup partBloomGroup(String label, Supplier<CrystalFXConfig.PartSettings> settings, boolean core) {
        CrystalFXConfig.PartSettings defaults = core ? CrystalFXConfig.PartSettings.coreDefaults() : CrystalFXConfig.PartSettings.glassDefaults();
        OptionGroup.Builder builder = OptionGroup.createBuilder()
                .name(Component.literal(label + " Bloom"))
                .description(OptionDescription.of(Component.literal("Post-process glow from this crystal part only.")));
        // Only the core gets the six natural bloom options. They are added before the shared ones,
        // so they appear first in the group.
        if (core) {
            // The natural bloom color is stored as a packed int. colorFromRgb and rgbFromColor
            // convert it to and from a Color for the picker, dropping alpha both ways.
            builder.option(boolOpt("Natural Core Bloom", "Blooms and brightens the vanilla pink core without needing glint or an overlay.", defaults.naturalCoreBloomEnabled,
                            () -> settings.get().naturalCoreBloomEnabled, value -> settings.get().naturalCoreBloomEnabled = value))
                    .option(colorSelectorOpt("Natural Core Bloom Color", "Controls the natural core bloom color.", colorFromRgb(defaults.naturalCoreBloomColor),
                            () -> colorFromRgb(settings.get().naturalCoreBloomColor),
                            value -> settings.get().naturalCoreBloomColor = rgbFromColor(value)))
                    .option(bloomIntensityOpt("Natural Core Intensity", "Controls how bright the natural core bloom is.", defaults.naturalCoreBloomIntensity,
                            () -> settings.get().naturalCoreBloomIntensity, value -> settings.get().naturalCoreBloomIntensity = value))
                    .option(bloomSpreadOpt("Natural Core Spread", "Controls the base blur width of the natural core bloom.", defaults.naturalCoreBloomSpread,
                            () -> settings.get().naturalCoreBloomSpread, value -> settings.get().naturalCoreBloomSpread = value))
                    .option(bloomLengthOpt("Natural Core Length", "Controls how far the natural core bloom stretches outward.", defaults.naturalCoreBloomLength,
                            () -> settings.get().naturalCoreBloomLength, value -> settings.get().naturalCoreBloomLength = value))
                    .option(bloomLengthStrengthOpt("Natural Core Length Strength", "Controls how strongly the natural core bloom holds to the outer edge.",
                            defaults.naturalCoreBloomLengthStrength, () -> settings.get().naturalCoreBloomLengthStrength, value -> settings.get().naturalCoreBloomLengthStrength = value));
        }
        // The shared block covers three sources: glint, End Gateway and Nether Portal. Each has a
        // toggle, then intensity 0 to 300, spread 1 to 100, length 0 to 300 and length strength 0
        // to 100, which makes fifteen options in all.
        return builder
                .option(boolOpt("Glint Bloom", "Adds bloom from the selected glint texture.", defaults.glintBloomEnabled,
                        () -> settings.get().glintBloomEnabled, value -> settings.get().glintBloomEnabled = value))
                .option(bloomIntensityOpt("Glint Intensity", "Controls how bright the glint bloom is.", defaults.glintBloomIntensity,
                        () -> settings.get().glintBloomIntensity, value -> settings.get().glintBloomIntensity = value))
                .option(bloomSpreadOpt("Glint Spread", "Controls the base blur width of the glint bloom.", defaults.glintBloomSpread,
                        () -> settings.get().glintBloomSpread, value -> settings.get().glintBloomSpread = value))
                .option(bloomLengthOpt("Glint Length", "Controls how far the glint bloom stretches outward.", defaults.glintBloomLength,
                        () -> settings.get().glintBloomLength, value -> settings.get().glintBloomLength = value))
                .option(bloomLengthStrengthOpt("Glint Length Strength", "Controls how strongly the glint bloom holds to the outer edge.", defaults.glintBloomLengthStrength,
                        () -> settings.get().glintBloomLengthStrength, value -> settings.get().glintBloomLengthStrength = value))
                .option(boolOpt("End Gateway Bloom", "Adds bloom from the End Gateway overlay.", defaults.endGatewayBloomEnabled,
                        () -> settings.get().endGatewayBloomEnabled, value -> settings.get().endGatewayBloomEnabled = value))
                .option(bloomIntensityOpt("End Gateway Intensity", "Controls how bright the End Gateway bloom is.", defaults.endGatewayBloomIntensity,
                        () -> settings.get().endGatewayBloomIntensity, value -> settings.get().endGatewayBloomIntensity = value))
                .option(bloomSpreadOpt("End Gateway Spread", "Controls the base blur width of the End Gateway bloom.", defaults.endGatewayBloomSpread,
                        () -> settings.get().endGatewayBloomSpread, value -> settings.get().endGatewayBloomSpread = value))
                .option(bloomLengthOpt("End Gateway Length", "Controls how far the End Gateway bloom stretches outward.", defaults.endGatewayBloomLength,
                        () -> settings.get().endGatewayBloomLength, value -> settings.get().endGatewayBloomLength = value))
                .option(bloomLengthStrengthOpt("End Gateway Length Strength", "Controls how strongly the End Gateway bloom holds to the outer edge.", defaults.endGatewayBloomLengthStrength,
                        () -> settings.get().endGatewayBloomLengthStrength, value -> settings.get().endGatewayBloomLengthStrength = value))
                .option(boolOpt("Nether Portal Bloom", "Adds bloom from the Nether Portal overlay.", defaults.netherPortalBloomEnabled,
                        () -> settings.get().netherPortalBloomEnabled, value -> settings.get().netherPortalBloomEnabled = value))
                .option(bloomIntensityOpt("Nether Portal Intensity", "Controls how bright the Nether Portal bloom is.", defaults.netherPortalBloomIntensity,
                        () -> settings.get().netherPortalBloomIntensity, value -> settings.get().netherPortalBloomIntensity = value))
                .option(bloomSpreadOpt("Nether Portal Spread", "Controls the base blur width of the Nether Portal bloom.", defaults.netherPortalBloomSpread,
                        () -> settings.get().netherPortalBloomSpread, value -> settings.get().netherPortalBloomSpread = value))
                .option(bloomLengthOpt("Nether Portal Length", "Controls how far the Nether Portal bloom stretches outward.", defaults.netherPortalBloomLength,
                        () -> settings.get().netherPortalBloomLength, value -> settings.get().netherPortalBloomLength = value))
                .option(bloomLengthStrengthOpt("Nether Portal Length Strength", "Controls how strongly the Nether Portal bloom holds to the outer edge.", defaults.netherPortalBloomLengthStrength,
                        () -> settings.get().netherPortalBloomLengthStrength, value -> settings.get().netherPortalBloomLengthStrength = value))
                .build();
    }

    /**
     * Exact, case-sensitive match on "Core". Labels such as "core" or "Glass", or any other
     * string, return glass defaults.
     */
    private static CrystalFXConfig.PartSettings partDefaults(String label) {
        return "Core".equals(label) ? CrystalFXConfig.PartSettings.coreDefaults() : CrystalFXConfig.PartSettings.glassDefaults();
    }

    /**
     * Checkbox option. defaultValue is what YACL's reset restores. The getter and setter run
     * against the live config each time the option reads or applies a value.
     */
    private static Option<Boolean> boolOpt(String name, String description, boolean defaultValue, Supplier<Boolean> getter, Consumer<Boolean> setter) {
        return Option.<Boolean>createBuilder()
                .name(Component.literal(name))
                .description(OptionDescription.of(Component.literal(description)))
                .binding(defaultValue, getter, setter)
                .controller(TickBoxControllerBuilder::create)
                .build();
    }

    /**
     * Integer slider from 0 to 100 in steps of 1, shown with a % suffix, so 23 displays as "23%".
     * It is used for opacity, overlay visibility, overlay background and overlay zoom.
     */
    private static Option<Integer> percentOpt(String name, String description, int defaultValue, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(Component.literal(name))
                .description(OptionDescription.of(Component.literal(description)))
                .binding(defaultValue, getter, setter)
                .controller(option -> IntegerSliderControllerBuilder.create(option)
                        .range(0, 100)
                        .step(1)
                        .formatValue(value -> Component.literal(value + "%")))
                .build();
    }

    /**
     * Same as percentOpt but the slider goes up to 200, twice the 100 mark; 0 is allowed.
     */
    private static Option<Integer> speedOpt(String name, String description, int defaultValue, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(Component.literal(name))
                .description(OptionDescription.of(Component.literal(description)))
                .binding(defaultValue, getter, setter)
                .controller(option -> IntegerSliderControllerBuilder.create(option)
                        .range(0, 200)
                        .step(1)
                        .formatValue(value -> Component.literal(value + "%")))
                .build();
    }

    /**
     * Slider from 5 to 1000 in steps of 5, so the control can never set zoom to 0. It displays
     * with %, so 250 shows as "250%".
     */
    private static Option<Integer> zoomOpt(String name, String description, int defaultValue, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(Component.literal(name))
                .description(OptionDescription.of(Component.literal(description)))
                .binding(defaultValue, getter, setter)
                .controller(option -> IntegerSliderControllerBuilder.create(option)
                        .range(5, 1000)
                        .step(5)
                        .formatValue(value -> Component.literal(value + "%")))
                .build();
    }

    /**
     * Color picker with alpha disabled. This matches colorFromRgb and rgbFromColor, which both
     * discard the top byte.
     */
    private static Option<Color> colorSelectorOpt(String name, String description, Color defaultValue, Supplier<Color> getter, Consumer<Color> setter) {
        return Option.<Color>createBuilder()
                .name(Component.literal(name))
                .description(OptionDescription.of(Component.literal(description)))
                .binding(defaultValue, getter, setter)
                .controller(option -> ColorControllerBuilder.create(option)
                        .allowAlpha(false))
                .build();
    }

    /**
     * Masks to the low 24 bits, and the single-int Color constructor makes the color opaque. So
     * 0xFFFF8800 and 0x00FF8800 both give red 255, green 136, blue 0 and alpha 255.
     */
    private static Color colorFromRgb(int rgb) {
        return new Color(rgb & 0x00FFFFFF);
    }

    /**
     * getRGB puts alpha in the top byte, so an opaque orange returns 0xFFFF8800. The mask stores
     * 0x00FF8800 (16746496) instead, which keeps stored values non-negative and free of alpha.
     */
    private static int rgbFromColor(Color color) {
        return color.getRGB() & 0x00FFFFFF;
    }

    /**
     * Bloom brightness slider from 0 to 300, three times the 100 mark, shown with %.
     */
    private static Option<Integer> bloomIntensityOpt(String name, String description, int defaultValue, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(Component.literal(name))
                .description(OptionDescription.of(Component.literal(description)))
                .binding(defaultValue, getter, setter)
                .controller(option -> IntegerSliderControllerBuilder.create(option)
                        .range(0, 300)
                        .step(1)
                        .formatValue(value -> Component.literal(value + "%")))
                .build();
    }

    /**
     * Spread starts at 1, not 0, so this control cannot set the blur width to zero.
     */
    private static Option<Integer> bloomSpreadOpt(String name, String description, int defaultValue, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(Component.literal(name))
                .description(OptionDescription.of(Component.literal(description)))
                .binding(defaultValue, getter, setter)
                .controller(option -> IntegerSliderControllerBuilder.create(option)
                        .range(1, 100)
                        .step(1)
                        .formatValue(value -> Component.literal(value + "%")))
                .build();
    }

    /**
     * Length runs from 0 to 300; unlike spread, 0 is allowed here.
     */
    private static Option<Integer> bloomLengthOpt(String name, String description, int defaultValue, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(Component.literal(name))
                .description(OptionDescription.of(Component.literal(description)))
                .binding(defaultValue, getter, setter)
                .controller(option -> IntegerSliderControllerBuilder.create(option)
                        .range(0, 300)
                        .step(1)
                        .formatValue(value -> Component.literal(value + "%")))
                .build();
    }

    /**
     * Length strength is capped at 100, shown as a percentage.
     */
    private static Option<Integer> bloomLengthStrengthOpt(String name, String description, int defaultValue, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(Component.literal(name))
                .description(OptionDescription.of(Component.literal(description)))
                .binding(defaultValue, getter, setter)
                .controller(option -> IntegerSliderControllerBuilder.create(option)
                        .range(0, 100)
                        .step(1)
                        .formatValue(value -> Component.literal(value + "%")))
                .build();
    }

    private static Option<Integer> bloomQualityOpt(String name, String description, int defaultValue, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(Component.literal(name))
                .description(OptionDescription.of(Component.literal(description)))
                .binding(defaultValue, getter, setter)
                .controller(option -> IntegerSliderControllerBuilder.create(option)
                        .range(1, 4)
                        .step(1)
                        .formatValue(value -> Component.literal(value + "x")))
                .build();
    }

    /**
     * Three buttons that have no bound value. Their actions run when clicked and write nothing to
     * the config, so they give the save handler nothing to store.
     */
    private static OptionGroup folderGroup(Screen parent) {
        return OptionGroup.createBuilder()
                .name(Component.literal("Folder & Rescan"))
                .description(OptionDescription.of(Component.literal("Drop PNG files into the Crystal Glow glints folder and rescan.")))
                .option(ButtonOption.createBuilder()
                        .name(Component.literal("Open Glint Folder"))
                        .description(OptionDescription.of(Component.literal("Opens the folder where Crystal Glow loads external PNG files.")))
                        .action((screen, option) -> CrystalFXAssetScanner.openGlintFolder())
                        .build())
                .option(ButtonOption.createBuilder()
                        .name(Component.literal("Get More Glints"))
                        .description(OptionDescription.of(Component.literal("Opens the Discord invite for more glints.")))
                        .action((screen, option) -> Util.getPlatform().openUri(URI.create(MORE_GLINTS_URL)))
                        .build())
                .option(ButtonOption.createBuilder()
                        .name(Component.literal("Rescan Glints"))
                        .description(OptionDescription.of(Component.literal("Reloads the folder and refreshes this screen.")))
                        .action((screen, option) -> {
                            // Scans before rebuilding. create then scans again and reruns every
                            // group builder, so the pickers get fresh lists from buildList.
                            CrystalFXAssetScanner.scanNow();
                            // Guarded so the action does nothing, instead of throwing, when no
                            // client instance is returned.
                            Minecraft client = Minecraft.getInstance();
                            if (client != null) {
                                // Swaps the open screen for a new one from create, keeping the
                                // original parent so closing still returns there. The new screen
                                // reads its values back from the config through the bindings.
                                client.gui.setScreen(create(parent));
                            }
                        })
                        .build())
                .build();
    }

    /**
     * Cycling picker over list.keys(), showing each key by its display name. Keys pass through
     * normalizeKey on the default and on every write. The getter uses normalizeBoundKey against
     * the same list, so the value shown is resolved against the keys being cycled. listener
     * receives the option and its new value; it is how linked glints are mirrored.
     */
    private static Option<String> glintTextureOpt(String name,
                                                  String description,
                                                  CrystalFXSelections.GlintList list,
                                                  String defaultKey,
                                                  Supplier<String> getter,
                                                  Consumer<String> setter,
                                                  BiConsumer<Option<String>, String> listener) {
        Option<String> glintOption = Option.<String>createBuilder()
                .name(Component.literal(name))
                .description(OptionDescription.of(Component.literal(description)))
                .binding(
                        CrystalFXSelections.normalizeKey(defaultKey),
                        () -> CrystalFXSelections.normalizeBoundKey(list, getter.get()),
                        value -> setter.accept(CrystalFXSelections.normalizeKey(value))
                )
                .listener(listener)
                .controller(option -> CyclingListControllerBuilder.create(option)
                        .values(list.keys())
                        .formatValue(key -> Component.literal(list.displayName(key))))
                .build();
        // Registered after build so syncLinkedGlints can reach it. The clear in create limits the
        // list to the current screen's two pickers.
        GLINT_OPTIONS.add(glintOption);
        return glintOption;
    }

    /**
     * Setter behind both glint pickers, run when YACL applies pending values. It writes the
     * normalized key to the given part and, if linking is on, to both parts. For example, if Glass
     * is saved with key k while linking is on, both parts end at k even though the Core picker was
     * never touched.
     */
    private static void setPartGlint(CrystalFXConfig.PartSettings settings, String value) {
        // Normalized once and reused for every write below, so both parts always store the same
        // form of the key.
        String normalized = CrystalFXSelections.normalizeKey(value);
        settings.glintTextureKey = normalized;
        // The link flag is read from the live config when the value is applied, not captured when
        // the screen was built.
        if (cfg().linkedGlintTextures) {
            // settings is one of these two parts, so one of these writes repeats the one above.
            // Writing both means the result does not depend on which part called.
            cfg().core.glintTextureKey = normalized;
            cfg().glass.glintTextureKey = normalized;
        }
    }

    // Mirrors a pending selection to the other part's glint option while glint linking is on; saving applies both.
    private static void syncLinkedGlints(Option<String> changed, String value) {
        // Reads the config field, which the Link checkbox's setter updates only when options are
        // applied. Ticking the box and changing a glint before saving therefore does not mirror
        // yet.
        if (!cfg().linkedGlintTextures) {
            return;
        }
        // GLINT_OPTIONS holds the current screen's two pickers, so this loop touches at most the
        // one other picker.
        for (Option<String> option : GLINT_OPTIONS) {
            // Skips the changed option itself and any option whose pending value already equals
            // value. If requestSet notifies listeners, the mirrored picker's own call back into
            // this method finds the first picker already at value and stops there, instead of
            // bouncing back and forth.
            if (option != changed && !value.equals(option.pendingValue())) {
                // Only changes the pending value shown on screen. The config changes when YACL
                // saves and calls setPartGlint.
                option.requestSet(value);
            }
        }
    }
}
