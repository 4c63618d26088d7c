/*
 * Builds the mod's YACL configuration screen and binds each option to fields of the config object
 * returned by CrystalFXConfigManager.get(). create scans glint assets, clears the shared
 * GLINT_OPTIONS list, then builds five categories: general toggles and opacity, one for each of
 * the core and glass parts (glint, End Gateway, Nether Portal and bloom groups), and a folder
 * group. Every getter and setter lambda calls cfg() when it runs, so values are read and written
 * on the current config instance. The two glint texture options built during create are registered
 * in GLINT_OPTIONS, where syncLinkedGlints finds them to mirror texture choices while linking is
 * on. Saving the screen runs CrystalFXConfigManager.save.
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

import me.elroto.crystalfx.config.CrystalFXConfig.PartSettings;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Static-only holder with a private constructor; callers use create and never make an instance.
 */
public final class CrystalFXScreen {
    /**
     * Target of the "Get More Glints" button; URI.create parses it on every click and throws
     * IllegalArgumentException if the string is not a valid URI.
     */
    private static final String MORE_GLINTS_URL = "https://discord.example/invite";
    /**
     * Glint texture options of the most recently built screen. create clears it and the two
     * partGlintGroup calls add one option each, so it holds exactly two entries after a build.
     * Building a second screen replaces the first screen's entries.
     */
    private static final List<Option<String>> GLINT_OPTIONS = new ArrayList<>();

    private CrystalFXScreen() {
    }

    /**
     * The config is looked up on every call instead of being stored, so lambdas made here act on
     * whatever instance the manager returns when they run.
     */
    private static CrystalFXConfig cfg() {
        return CrystalFXConfigManager.get();
    }

    /**
     * Returns a new YACL screen whose back target is parent. The same parent is kept by the rescan
     * button so the rebuilt screen returns to the same place.
     */
    public static class_437 create(class_437 parent) {
        // The scan runs before any group is built, so the glint lists made in partGlintGroup come
        // after it.
        CrystalFXAssetScanner.scanNow();
        // Without this clear, options from earlier screens would stay in the list and
        // syncLinkedGlints would push values into options that are no longer shown.
        GLINT_OPTIONS.clear();
        // Category order here is the tab order on screen. The core and glass part groups take
        // suppliers such as () -> cfg().core, not the PartSettings object itself, so the part is
        // fetched each time an option reads or writes. The save callback is
        // CrystalFXConfigManager::save, so applied values reach storage only through that call.
        return YetAnotherConfigLib.createBuilder()
                .title(class_2561.method_43470("Crystal Glow"))
                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43470("Crystal"))
                        .group(generalGroup())
                        .group(opacityGroup())
                        .build())
                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43470("Core"))
                        .group(partGlintGroup("Core", () -> cfg().core))
                        .group(partEndGatewayGroup("Core", () -> cfg().core))
                        .group(partNetherPortalGroup("Core", () -> cfg().core))
                        .group(partBloomGroup("Core", () -> cfg().core, true))
                        .build())
                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43470("Glass"))
                        .group(partGlintGroup("Glass", () -> cfg().glass))
                        .group(partEndGatewayGroup("Glass", () -> cfg().glass))
                        .group(partNetherPortalGroup("Glass", () -> cfg().glass))
                        .group(partBloomGroup("Glass", () -> cfg().glass, false))
                        .build())
                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43470("Custom Glints"))
                        .group(folderGroup(parent))
                        .build())
                .save(CrystalFXConfigManager::save)
                .build()
                .generateScreen(parent);
    }

    /**
     * Master enable toggle and the link switch that setPartGlint and syncLinkedGlints check before
     * copying a glint texture between core and glass.
     */
    private static OptionGroup generalGroup() {
        return OptionGroup.createBuilder()
                .name(class_2561.method_43470("General"))
                .option(boolOpt("Enabled", "Turns every Crystal Glow render hook on or off.", true, () -> cfg().enabled, v -> cfg().enabled = v))
                .option(boolOpt("Link Core And Glass Glints", "Changing either glint texture also updates the other one.", false, () -> cfg().linkedGlintTextures, v -> cfg().linkedGlintTextures = v))
                .build();
    }

    /**
     * All five sliders use percentOpt, so each value is an integer from 0 to 100. The defaults
     * passed here, for example 23 for the core and 0 for the others, are the values a reset
     * restores. They are literals in this method and are not read from PartSettings.
     */
    private static OptionGroup opacityGroup() {
        return OptionGroup.createBuilder()
                .name(class_2561.method_43470("Crystal Opacity"))
                .description(OptionDescription.of(class_2561.method_43470("Uses the crystal model parts to separate core, inner glass, and outer glass.")))
                .option(boolOpt("Opacity Enabled", "Allows Crystal Glow to alter vanilla crystal opacity.", true, () -> cfg().opacityEnabled, v -> cfg().opacityEnabled = v))
                .option(percentOpt("Global Opacity", "0 is vanilla. 100 is invisible.", 0, () -> cfg().opacity, v -> cfg().opacity = v))
                .option(boolOpt("Use Per-Part Opacity", "Uses the separate opacity sliders instead of the global slider.", true, () -> cfg().usePerPartOpacity, v -> cfg().usePerPartOpacity = v))
                .option(percentOpt("Core Opacity", "Opacity for the crystal core cube.", 23, () -> cfg().coreOpacity, v -> cfg().coreOpacity = v))
                .option(percentOpt("Inner Glass Opacity", "Opacity for the inner glass cube.", 0, () -> cfg().innerGlassOpacity, v -> cfg().innerGlassOpacity = v))
                .option(percentOpt("Outer Glass Opacity", "Opacity for the outer glass cube.", 0, () -> cfg().outerGlassOpacity, v -> cfg().outerGlassOpacity = v))
                .option(percentOpt("Extra Glass Opacity", "Opacity for extra glass passes from crystal speed style renderers.", 0, () -> cfg().extraGlassOpacity, v -> cfg().extraGlassOpacity = v))
                .build();
    }

    /**
     * The setter goes through setPartGlint and the listener goes through syncLinkedGlints, so a
     * change in one part can update the other part's field and option when linking is on.
     */
    private static OptionGroup partGlintGroup(String label, Supplier<PartSettings> settings) {
        // A fresh list is built for each part group, after the scan in create, and the same list
        // supplies the cycling values, display names and key normalization for this option.
        CrystalFXSelections.GlintList list = CrystalFXSelections.buildList();
        // The defaults come from the label, so "Core" gets coreDefaults and any other label gets
        // glassDefaults. They are used only as reset values.
        PartSettings defaults = partDefaults(label);
        return OptionGroup.createBuilder()
                .name(class_2561.method_43470(label + " Glint"))
                .description(OptionDescription.of(class_2561.method_43470("Adds a glint layer only to the " + label.toLowerCase() + " part of the end crystal.")))
                .option(boolOpt("Glint Enabled", "Renders the selected glint texture on this crystal part.", defaults.glintEnabled, () -> settings.get().glintEnabled, v -> settings.get().glintEnabled = v))
                .option(glintTextureOpt(label + " Glint Texture", "Built-in glints plus every PNG inside your Crystal Glow glints folder.", list, defaults.glintTextureKey, () -> settings.get().glintTextureKey, value -> setPartGlint(settings.get(), value), (option, value) -> syncLinkedGlints(option, value)))
                .option(zoomOpt("Glint Zoom", "Controls how zoomed in or out the glint texture is.", defaults.glintZoom, () -> settings.get().glintZoom, v -> settings.get().glintZoom = v))
                .build();
    }

    /**
     * Five options per part. Visibility, background visibility and zoom are 0 to 100 percent
     * sliders, and speed is 0 to 200 percent.
     */
    private static OptionGroup partEndGatewayGroup(String label, Supplier<PartSettings> settings) {
        PartSettings defaults = partDefaults(label);
        return OptionGroup.createBuilder()
                .name(class_2561.method_43470(label + " End Gateway Overlay"))
                .description(OptionDescription.of(class_2561.method_43470("Adds the real End Gateway shader effect only to the " + label.toLowerCase() + " part.")))
                .option(boolOpt("End Gateway Enabled", "Renders the End Gateway shader on this crystal part.", defaults.endGatewayEffectEnabled, () -> settings.get().endGatewayEffectEnabled, v -> settings.get().endGatewayEffectEnabled = v))
                .option(percentOpt("Visibility", "Controls the strength of the End Gateway stars.", defaults.endGatewayVisibility, () -> settings.get().endGatewayVisibility, v -> settings.get().endGatewayVisibility = v))
                .option(percentOpt("Background Visibility", "Adds the dark gateway background behind the stars.", defaults.endGatewayBackgroundVisibility, () -> settings.get().endGatewayBackgroundVisibility, v -> settings.get().endGatewayBackgroundVisibility = v))
                .option(speedOpt("Speed", "Controls how fast the End Gateway animation moves.", defaults.endGatewaySpeed, () -> settings.get().endGatewaySpeed, v -> settings.get().endGatewaySpeed = v))
                .option(percentOpt("Zoom", "Controls how zoomed the End Gateway pattern feels.", defaults.endGatewayZoom, () -> settings.get().endGatewayZoom, v -> settings.get().endGatewayZoom = v))
                .build();
    }

    /**
     * Same layout and ranges as the End Gateway group, bound to the netherPortal fields of the
     * chosen part.
     */
    private static OptionGroup partNetherPortalGroup(String label, Supplier<PartSettings> settings) {
        PartSettings defaults = partDefaults(label);
        return OptionGroup.createBuilder()
                .name(class_2561.method_43470(label + " Nether Portal Overlay"))
                .description(OptionDescription.of(class_2561.method_43470("Adds the animated Nether Portal shader only to the " + label.toLowerCase() + " part.")))
                .option(boolOpt("Nether Portal Enabled", "Renders the Nether Portal shader on this crystal part.", defaults.netherPortalEffectEnabled, () -> settings.get().netherPortalEffectEnabled, v -> settings.get().netherPortalEffectEnabled = v))
                .option(percentOpt("Visibility", "Controls the strength of the Nether Portal overlay.", defaults.netherPortalVisibility, () -> settings.get().netherPortalVisibility, v -> settings.get().netherPortalVisibility = v))
                .option(percentOpt("Background Visibility", "Adds the dark overlay background behind the portal effect.", defaults.netherPortalBackgroundVisibility, () -> settings.get().netherPortalBackgroundVisibility, v -> settings.get().netherPortalBackgroundVisibility = v))
                .option(speedOpt("Speed", "Controls how fast the Nether Portal animation moves.", defaults.netherPortalSpeed, () -> settings.get().netherPortalSpeed, v -> settings.get().netherPortalSpeed = v))
                .option(percentOpt("Zoom", "Controls how zoomed the Nether Portal pattern feels.", defaults.netherPortalZoom, () -> settings.get().netherPortalZoom, v -> settings.get().netherPortalZoom = v))
                .build();
    }

    /**
     * Picks defaults from the flag, not the label. The core call passes true and gets six
     * natural-core options plus fifteen overlay bloom options, 21 in all. The glass call passes
     * false and gets only the fifteen.
     */
    private static OptionGroup partBloomGroup(String label, Supplier<PartSettings> settings, boolean includeNaturalCoreBloom) {
        PartSettings defaults = includeNaturalCoreBloom ? PartSettings.coreDefaults() : PartSettings.glassDefaults();
        OptionGroup.Builder builder = OptionGroup.createBuilder()
                .name(class_2561.method_43470(label + " Bloom"))
                .description(OptionDescription.of(class_2561.method_43470("Post-process glow from this crystal part only.")));

        // The natural core options are added to the builder before the shared options, so they
        // appear first in the group.
        if (includeNaturalCoreBloom) {
            // The color option converts in both directions: the stored int is turned into a Color
            // for the picker by colorFromRgb, and the picked Color is turned back into a 24-bit
            // int by rgbFromColor.
            builder
                    .option(boolOpt("Natural Core Bloom", "Blooms and brightens the vanilla pink core without needing glint or an overlay.", defaults.naturalCoreBloomEnabled, () -> settings.get().naturalCoreBloomEnabled, v -> settings.get().naturalCoreBloomEnabled = v))
                    .option(colorSelectorOpt("Natural Core Bloom Color", "Controls the natural core bloom color.", colorFromRgb(defaults.naturalCoreBloomColor), () -> colorFromRgb(settings.get().naturalCoreBloomColor), color -> settings.get().naturalCoreBloomColor = rgbFromColor(color)))
                    .option(bloomIntensityOpt("Natural Core Intensity", "Controls how bright the natural core bloom is.", defaults.naturalCoreBloomIntensity, () -> settings.get().naturalCoreBloomIntensity, v -> settings.get().naturalCoreBloomIntensity = v))
                    .option(bloomSpreadOpt("Natural Core Spread", "Controls the base blur width of the natural core bloom.", defaults.naturalCoreBloomSpread, () -> settings.get().naturalCoreBloomSpread, v -> settings.get().naturalCoreBloomSpread = v))
                    .option(bloomLengthOpt("Natural Core Length", "Controls how far the natural core bloom stretches outward.", defaults.naturalCoreBloomLength, () -> settings.get().naturalCoreBloomLength, v -> settings.get().naturalCoreBloomLength = v))
                    .option(bloomLengthStrengthOpt("Natural Core Length Strength", "Controls how strongly the natural core bloom holds to the outer edge.", defaults.naturalCoreBloomLengthStrength, () -> settings.get().naturalCoreBloomLengthStrength, v -> settings.get().naturalCoreBloomLengthStrength = v));
        }

        // Three blocks of five (glint, End Gateway, Nether Portal), each with a toggle, intensity
        // 0 to 300, spread 1 to 100, length 0 to 300 and length strength 0 to 100.
        return builder
                .option(boolOpt("Glint Bloom", "Adds bloom from the selected glint texture.", defaults.glintBloomEnabled, () -> settings.get().glintBloomEnabled, v -> settings.get().glintBloomEnabled = v))
                .option(bloomIntensityOpt("Glint Intensity", "Controls how bright the glint bloom is.", defaults.glintBloomIntensity, () -> settings.get().glintBloomIntensity, v -> settings.get().glintBloomIntensity = v))
                .option(bloomSpreadOpt("Glint Spread", "Controls the base blur width of the glint bloom.", defaults.glintBloomSpread, () -> settings.get().glintBloomSpread, v -> settings.get().glintBloomSpread = v))
                .option(bloomLengthOpt("Glint Length", "Controls how far the glint bloom stretches outward.", defaults.glintBloomLength, () -> settings.get().glintBloomLength, v -> settings.get().glintBloomLength = v))
                .option(bloomLengthStrengthOpt("Glint Length Strength", "Controls how strongly the glint bloom holds to the outer edge.", defaults.glintBloomLengthStrength, () -> settings.get().glintBloomLengthStrength, v -> settings.get().glintBloomLengthStrength = v))
                .option(boolOpt("End Gateway Bloom", "Adds bloom from the End Gateway overlay.", defaults.endGatewayBloomEnabled, () -> settings.get().endGatewayBloomEnabled, v -> settings.get().endGatewayBloomEnabled = v))
                .option(bloomIntensityOpt("End Gateway Intensity", "Controls how bright the End Gateway bloom is.", defaults.endGatewayBloomIntensity, () -> settings.get().endGatewayBloomIntensity, v -> settings.get().endGatewayBloomIntensity = v))
                .option(bloomSpreadOpt("End Gateway Spread", "Controls the base blur width of the End Gateway bloom.", defaults.endGatewayBloomSpread, () -> settings.get().endGatewayBloomSpread, v -> settings.get().endGatewayBloomSpread = v))
                .option(bloomLengthOpt("End Gateway Length", "Controls how far the End Gateway bloom stretches outward.", defaults.endGatewayBloomLength, () -> settings.get().endGatewayBloomLength, v -> settings.get().endGatewayBloomLength = v))
                .option(bloomLengthStrengthOpt("End Gateway Length Strength", "Controls how strongly the End Gateway bloom holds to the outer edge.", defaults.endGatewayBloomLengthStrength, () -> settings.get().endGatewayBloomLengthStrength, v -> settings.get().endGatewayBloomLengthStrength = v))
                .option(boolOpt("Nether Portal Bloom", "Adds bloom from the Nether Portal overlay.", defaults.netherPortalBloomEnabled, () -> settings.get().netherPortalBloomEnabled, v -> settings.get().netherPortalBloomEnabled = v))
                .option(bloomIntensityOpt("Nether Portal Intensity", "Controls how bright the Nether Portal bloom is.", defaults.netherPortalBloomIntensity, () -> settings.get().netherPortalBloomIntensity, v -> settings.get().netherPortalBloomIntensity = v))
                .option(bloomSpreadOpt("Nether Portal Spread", "Controls the base blur width of the Nether Portal bloom.", defaults.netherPortalBloomSpread, () -> settings.get().netherPortalBloomSpread, v -> settings.get().netherPortalBloomSpread = v))
                .option(bloomLengthOpt("Nether Portal Length", "Controls how far the Nether Portal bloom stretches outward.", defaults.netherPortalBloomLength, () -> settings.get().netherPortalBloomLength, v -> settings.get().netherPortalBloomLength = v))
                .option(bloomLengthStrengthOpt("Nether Portal Length Strength", "Controls how strongly the Nether Portal bloom holds to the outer edge.", defaults.netherPortalBloomLengthStrength, () -> settings.get().netherPortalBloomLengthStrength, v -> settings.get().netherPortalBloomLengthStrength = v))
                .build();
    }

    /**
     * Only the exact, case-sensitive string "Core" selects core defaults. "Glass", "core" or any
     * other text falls back to glass defaults.
     */
    private static PartSettings partDefaults(String label) {
        return "Core".equals(label) ? PartSettings.coreDefaults() : PartSettings.glassDefaults();
    }

    /**
     * In the binding, default_ is the reset value, the getter fills the control when the screen
     * shows it, and the setter receives the value when changes are applied.
     */
    private static Option<Boolean> boolOpt(String name, String desc, boolean default_, Supplier<Boolean> getter, Consumer<Boolean> setter) {
        return Option.<Boolean>createBuilder()
                .name(class_2561.method_43470(name))
                .description(OptionDescription.of(class_2561.method_43470(desc)))
                .binding(default_, getter, setter)
                .controller(TickBoxControllerBuilder::create)
                .build();
    }

    /**
     * Integer slider from 0 to 100 in steps of 1, labelled with a percent sign, so a stored 23
     * reads "23%".
     */
    private static Option<Integer> percentOpt(String name, String desc, int default_, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(class_2561.method_43470(name))
                .description(OptionDescription.of(class_2561.method_43470(desc)))
                .binding(default_, getter, setter)
                .controller(opt -> IntegerSliderControllerBuilder.create(opt).range(0, 100).step(1).formatValue(v -> class_2561.method_43470(v + "%")))
                .build();
    }

    /**
     * Like percentOpt but with a ceiling of 200, so animation speed can be set up to twice the 100
     * mark.
     */
    private static Option<Integer> speedOpt(String name, String desc, int default_, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(class_2561.method_43470(name))
                .description(OptionDescription.of(class_2561.method_43470(desc)))
                .binding(default_, getter, setter)
                .controller(opt -> IntegerSliderControllerBuilder.create(opt).range(0, 200).step(1).formatValue(v -> class_2561.method_43470(v + "%")))
                .build();
    }

    /**
     * Range is 5 to 1000 in steps of 5, so zero cannot be picked and the values run 5, 10, 15 and
     * so on. It is shown as a percentage.
     */
    private static Option<Integer> zoomOpt(String name, String desc, int default_, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(class_2561.method_43470(name))
                .description(OptionDescription.of(class_2561.method_43470(desc)))
                .binding(default_, getter, setter)
                .controller(opt -> IntegerSliderControllerBuilder.create(opt).range(5, 1000).step(5).formatValue(v -> class_2561.method_43470(v + "%")))
                .build();
    }

    /**
     * The color picker has alpha editing turned off, which matches the 24-bit ints stored by
     * rgbFromColor.
     */
    private static Option<Color> colorSelectorOpt(String name, String desc, Color default_, Supplier<Color> getter, Consumer<Color> setter) {
        return Option.<Color>createBuilder()
                .name(class_2561.method_43470(name))
                .description(OptionDescription.of(class_2561.method_43470(desc)))
                .binding(default_, getter, setter)
                .controller(opt -> ColorControllerBuilder.create(opt).allowAlpha(false))
                .build();
    }

    /**
     * Masks off the top byte before building the Color, so any alpha bits in the stored int are
     * ignored. For example, 0x12345678 becomes the color 0x345678, and Color(int) makes it fully
     * opaque.
     */
    private static Color colorFromRgb(int rgb) {
        return new Color(rgb & 0xFFFFFF);
    }

    /**
     * getRGB packs alpha into the top byte, so an opaque Color(0x345678) returns 0xFF345678. The
     * mask reduces that to 0x345678, so a round trip through colorFromRgb gives back the same
     * stored int.
     */
    private static int rgbFromColor(Color color) {
        return color.getRGB() & 0xFFFFFF;
    }

    /**
     * Intensity runs 0 to 300 percent, so bloom can be set up to three times the 100 mark.
     */
    private static Option<Integer> bloomIntensityOpt(String name, String desc, int default_, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(class_2561.method_43470(name))
                .description(OptionDescription.of(class_2561.method_43470(desc)))
                .binding(default_, getter, setter)
                .controller(opt -> IntegerSliderControllerBuilder.create(opt).range(0, 300).step(1).formatValue(v -> class_2561.method_43470(v + "%")))
                .build();
    }

    /**
     * Spread starts at 1, not 0, so a zero blur width cannot be chosen from the slider.
     */
    private static Option<Integer> bloomSpreadOpt(String name, String desc, int default_, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(class_2561.method_43470(name))
                .description(OptionDescription.of(class_2561.method_43470(desc)))
                .binding(default_, getter, setter)
                .controller(opt -> IntegerSliderControllerBuilder.create(opt).range(1, 100).step(1).formatValue(v -> class_2561.method_43470(v + "%")))
                .build();
    }

    /**
     * Length slider from 0 to 300 percent in steps of 1.
     */
    private static Option<Integer> bloomLengthOpt(String name, String desc, int default_, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(class_2561.method_43470(name))
                .description(OptionDescription.of(class_2561.method_43470(desc)))
                .binding(default_, getter, setter)
                .controller(opt -> IntegerSliderControllerBuilder.create(opt).range(0, 300).step(1).formatValue(v -> class_2561.method_43470(v + "%")))
                .build();
    }

    /**
     * Length strength is capped at 100 percent, unlike length and intensity.
     */
    private static Option<Integer> bloomLengthStrengthOpt(String name, String desc, int default_, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(class_2561.method_43470(name))
                .description(OptionDescription.of(class_2561.method_43470(desc)))
                .binding(default_, getter, setter)
                .controller(opt -> IntegerSliderControllerBuilder.create(opt).range(0, 100).step(1).formatValue(v -> class_2561.method_43470(v + "%")))
                .build();
    }

    /**
     * Slider from 1 to 4, shown with an "x" suffix, so 2 reads "2x".
     */
    private static Option<Integer> bloomQualityOpt(String name, String desc, int default_, Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
                .name(class_2561.method_43470(name))
                .description(OptionDescription.of(class_2561.method_43470(desc)))
                .binding(default_, getter, setter)
                .controller(opt -> IntegerSliderControllerBuilder.create(opt).range(1, 4).step(1).formatValue(v -> class_2561.method_43470(v + "x")))
                .build();
    }

    /**
     * Three buttons that act at once instead of through pending values. parent is captured so the
     * rescan button can rebuild this screen with the same back target.
     */
    private static OptionGroup folderGroup(class_437 parent) {
        return OptionGroup.createBuilder()
                .name(class_2561.method_43470("Folder & Rescan"))
                .description(OptionDescription.of(class_2561.method_43470("Drop PNG files into the Crystal Glow glints folder and rescan.")))
                .option(ButtonOption.createBuilder()
                        .name(class_2561.method_43470("Open Glint Folder"))
                        .description(OptionDescription.of(class_2561.method_43470("Opens the folder where Crystal Glow loads external PNG files.")))
                        .action((screen, option) -> CrystalFXAssetScanner.openGlintFolder())
                        .build())
                .option(ButtonOption.createBuilder()
                        .name(class_2561.method_43470("Get More Glints"))
                        .description(OptionDescription.of(class_2561.method_43470("Opens the Discord invite for more glints.")))
                        .action((screen, option) -> class_156.method_668().method_673(URI.create(MORE_GLINTS_URL)))
                        .build())
                .option(ButtonOption.createBuilder()
                        .name(class_2561.method_43470("Rescan Glints"))
                        .description(OptionDescription.of(class_2561.method_43470("Reloads the folder and refreshes this screen.")))
                        .action((screen, option) -> {
                            // The new scan runs before the rebuild. create then scans again and
                            // builds new glint lists, so the cycling options show the files found
                            // now.
                            CrystalFXAssetScanner.scanNow();
                            // The rebuilt screen is handed over only when class_310.method_1551
                            // returns a client. With null, the scan still happens but the open
                            // screen stays as it is.
                            class_310 client = class_310.method_1551();
                            if (client != null) {
                                // The rebuild goes through create, which clears GLINT_OPTIONS and
                                // registers the new screen's two glint options in place of the old
                                // ones.
                                client.method_1507(create(parent));
                            }
                        })
                        .build())
                .build();
    }

    /**
     * Keys are normalized on all three sides of the binding. The default goes through
     * normalizeKey. The shown value goes through normalizeBoundKey against list, so a stored key
     * is checked against the keys the cycling controller offers. Written values go through
     * normalizeKey before reaching setter.
     */
    private static Option<String> glintTextureOpt(String name, String desc, CrystalFXSelections.GlintList list, String default_, Supplier<String> getter, Consumer<String> setter, BiConsumer<Option<String>, String> listener) {
        Option<String> glintOption = Option.<String>createBuilder()
                .name(class_2561.method_43470(name))
                .description(OptionDescription.of(class_2561.method_43470(desc)))
                .binding(CrystalFXSelections.normalizeKey(default_), () -> CrystalFXSelections.normalizeBoundKey(list, getter.get()), value -> setter.accept(CrystalFXSelections.normalizeKey(value)))
                .listener(listener)
                .controller(opt -> CyclingListControllerBuilder.create(opt)
                        .values(list.keys())
                        .formatValue(value -> class_2561.method_43470(list.displayName(value))))
                .build();
        // Registration is what lets syncLinkedGlints reach this option when the other part's
        // texture changes. Options built outside create's cleared list would stay in it until the
        // next create.
        GLINT_OPTIONS.add(glintOption);
        return glintOption;
    }

    /**
     * Applies the selected texture to the given part. With linking on, it also writes the same
     * normalized key to both the core and glass fields, so either part's setter leaves both parts
     * equal.
     */
    private static void setPartGlint(PartSettings settings, String key) {
        String normalized = CrystalFXSelections.normalizeKey(key);
        settings.glintTextureKey = normalized;
        // With linking off, only the part passed in changes. For example, picking a texture for
        // glass leaves core.glintTextureKey as it was.
        if (cfg().linkedGlintTextures) {
            cfg().core.glintTextureKey = normalized;
            cfg().glass.glintTextureKey = normalized;
        }
    }

    // Keeps the core and glass glint options' pending textures identical while the link option is on; saving applies both.
    private static void syncLinkedGlints(Option<String> changed, String key) {
        // When the link option is off, each option's pending value is left alone and the two parts
        // can differ.
        if (!cfg().linkedGlintTextures) {
            return;
        }
        // Only options of the current screen are here, because create clears the list before
        // adding the two new ones.
        for (Option<String> option : GLINT_OPTIONS) {
            // The changed option and any option already pending the same key are skipped. This
            // also ends the exchange: if the other option's listener runs after requestSet, it
            // finds the first option already holds key and sets nothing more. For example,
            // choosing one key on core sets glass once, and the call back from glass stops at this
            // check.
            if (option != changed && !key.equals(option.pendingValue())) {
                option.requestSet(key);
            }
        }
    }

}
