/*
 * Holds a mutable set of render-effect settings as public fields: a master toggle, opacity values,
 * glint texture keys, end gateway and nether portal effect values, three parallel bloom groups,
 * and two nested PartSettings objects named core and glass. Nothing here checks ranges or clamps
 * values; whatever is written into a field is kept as is. copy() builds a new instance and assigns
 * every field from the source, so the result can be changed without touching the original. Nested
 * PartSettings are copied through their own copy(), and a null part is replaced with that part's
 * factory defaults.
 */
package me.elroto.crystalfx.config;

/**
 * Field initializers are the defaults of a fresh instance. copy() starts from such an instance, so
 * a field added here but not assigned in copy() would silently come back with its default instead
 * of the source value.
 */
public final class CrystalFXConfig {
    /**
     * Among the boolean toggles, only this one starts true; every opacity, linking, effect and
     * bloom toggle in a fresh instance starts false.
     */
    public boolean enabled = true;
    public boolean opacityEnabled = false;
    public boolean usePerPartOpacity = false;
    public int opacity = 0;
    /**
     * The only non-zero opacity default; the global value and the three glass values all start at
     * 0.
     */
    public int coreOpacity = 23;
    public int innerGlassOpacity = 0;
    public int outerGlassOpacity = 0;
    public int extraGlassOpacity = 0;

    /**
     * Both keys default to the same "builtin:" string. The PartSettings keys below use the same
     * "builtin:NAME" form.
     */
    public boolean linkedGlintTextures = false;
    public String itemGlintTextureKey = "builtin:VANILLA";
    public String armorGlintTextureKey = "builtin:VANILLA";

    /**
     * Each effect has separate item and armor toggles. The visibility, background and zoom
     * defaults match the PartSettings constructor values for the same effect: 100 and 0 here, and
     * 57 and 0 for the nether portal group below.
     */
    public boolean itemEndGatewayEffectEnabled = false;
    public boolean armorEndGatewayEffectEnabled = false;
    public int endGatewayVisibility = 100;
    public int endGatewayItemStrength = 100;
    public int endGatewayBackgroundVisibility = 0;
    public int endGatewayItemBackgroundVisibility = 0;
    public int endGatewayItemGlintSpeed = 100;
    public int endGatewayItemZoom = 100;

    public boolean itemNetherPortalEffectEnabled = false;
    public boolean armorNetherPortalEffectEnabled = false;
    public int netherPortalVisibility = 57;
    public int netherPortalItemStrength = 57;
    public int netherPortalBackgroundVisibility = 0;
    public int netherPortalItemBackgroundVisibility = 0;
    public int netherPortalItemGlintSpeed = 100;
    public int netherPortalItemZoom = 100;

    /**
     * The glint, end gateway and nether portal bloom groups share one layout: item and armor
     * toggles, then intensity, spread, quality and a dropped-item intensity and spread. Only their
     * defaults differ.
     */
    public boolean itemGlintBloomEnabled = false;
    public boolean armorGlintBloomEnabled = false;
    public int glintBloomIntensity = 153;
    public int glintBloomSpread = 18;
    /**
     * Every bloom quality default in this class and in PartSettings is 2, except the core natural
     * bloom, which is 1.
     */
    public int glintBloomQuality = 2;
    /**
     * The dropped-item pairs repeat the glass part's bloom defaults. For example, 114 and 6 here
     * equal glassDefaults' glintBloomIntensity and glintBloomSpread. The non-dropped glint pair,
     * 153 and 18, equals coreDefaults'.
     */
    public int glintDroppedItemBloomIntensity = 114;
    public int glintDroppedItemBloomSpread = 6;

    public boolean itemEndGatewayBloomEnabled = false;
    public boolean armorEndGatewayBloomEnabled = false;
    public int endGatewayBloomIntensity = 120;
    public int endGatewayBloomSpread = 35;
    public int endGatewayBloomQuality = 2;
    public int endGatewayDroppedItemBloomIntensity = 300;
    public int endGatewayDroppedItemBloomSpread = 6;

    public boolean itemNetherPortalBloomEnabled = false;
    public boolean armorNetherPortalBloomEnabled = false;
    public int netherPortalBloomIntensity = 300;
    public int netherPortalBloomSpread = 18;
    public int netherPortalBloomQuality = 2;
    public int netherPortalDroppedItemBloomIntensity = 120;
    public int netherPortalDroppedItemBloomSpread = 35;

    /**
     * Each instance gets its own freshly built PartSettings from the factories, so two configs
     * never share a part object unless a caller assigns one. Both fields are public and may be set
     * to null; copy() handles that case.
     */
    public PartSettings core = PartSettings.coreDefaults();
    public PartSettings glass = PartSettings.glassDefaults();

    /**
     * Every primitive field is assigned directly. The two String keys are assigned by reference,
     * which is enough because Java strings are immutable. The nested parts are duplicated, so
     * mutating copy.core or copy.glass leaves this instance unchanged.
     */
    public CrystalFXConfig copy() {
        CrystalFXConfig copy = new CrystalFXConfig();
        copy.enabled = enabled;
        copy.opacityEnabled = opacityEnabled;
        copy.usePerPartOpacity = usePerPartOpacity;
        copy.opacity = opacity;
        copy.coreOpacity = coreOpacity;
        copy.innerGlassOpacity = innerGlassOpacity;
        copy.outerGlassOpacity = outerGlassOpacity;
        copy.extraGlassOpacity = extraGlassOpacity;
        copy.linkedGlintTextures = linkedGlintTextures;
        copy.itemGlintTextureKey = itemGlintTextureKey;
        copy.armorGlintTextureKey = armorGlintTextureKey;
        copy.itemEndGatewayEffectEnabled = itemEndGatewayEffectEnabled;
        copy.armorEndGatewayEffectEnabled = armorEndGatewayEffectEnabled;
        copy.endGatewayVisibility = endGatewayVisibility;
        copy.endGatewayItemStrength = endGatewayItemStrength;
        copy.endGatewayBackgroundVisibility = endGatewayBackgroundVisibility;
        copy.endGatewayItemBackgroundVisibility = endGatewayItemBackgroundVisibility;
        copy.endGatewayItemGlintSpeed = endGatewayItemGlintSpeed;
        copy.endGatewayItemZoom = endGatewayItemZoom;
        copy.itemNetherPortalEffectEnabled = itemNetherPortalEffectEnabled;
        copy.armorNetherPortalEffectEnabled = armorNetherPortalEffectEnabled;
        copy.netherPortalVisibility = netherPortalVisibility;
        copy.netherPortalItemStrength = netherPortalItemStrength;
        copy.netherPortalBackgroundVisibility = netherPortalBackgroundVisibility;
        copy.netherPortalItemBackgroundVisibility = netherPortalItemBackgroundVisibility;
        copy.netherPortalItemGlintSpeed = netherPortalItemGlintSpeed;
        copy.netherPortalItemZoom = netherPortalItemZoom;
        copy.itemGlintBloomEnabled = itemGlintBloomEnabled;
        copy.armorGlintBloomEnabled = armorGlintBloomEnabled;
        copy.glintBloomIntensity = glintBloomIntensity;
        copy.glintBloomSpread = glintBloomSpread;
        copy.glintBloomQuality = glintBloomQuality;
        copy.glintDroppedItemBloomIntensity = glintDroppedItemBloomIntensity;
        copy.glintDroppedItemBloomSpread = glintDroppedItemBloomSpread;
        copy.itemEndGatewayBloomEnabled = itemEndGatewayBloomEnabled;
        copy.armorEndGatewayBloomEnabled = armorEndGatewayBloomEnabled;
        copy.endGatewayBloomIntensity = endGatewayBloomIntensity;
        copy.endGatewayBloomSpread = endGatewayBloomSpread;
        copy.endGatewayBloomQuality = endGatewayBloomQuality;
        copy.endGatewayDroppedItemBloomIntensity = endGatewayDroppedItemBloomIntensity;
        copy.endGatewayDroppedItemBloomSpread = endGatewayDroppedItemBloomSpread;
        copy.itemNetherPortalBloomEnabled = itemNetherPortalBloomEnabled;
        copy.armorNetherPortalBloomEnabled = armorNetherPortalBloomEnabled;
        copy.netherPortalBloomIntensity = netherPortalBloomIntensity;
        copy.netherPortalBloomSpread = netherPortalBloomSpread;
        copy.netherPortalBloomQuality = netherPortalBloomQuality;
        copy.netherPortalDroppedItemBloomIntensity = netherPortalDroppedItemBloomIntensity;
        copy.netherPortalDroppedItemBloomSpread = netherPortalDroppedItemBloomSpread;
        // A null part in the source never carries over into the copy. For example, a config whose
        // glass is null yields copy.glass = glassDefaults(), with glintTextureKey "builtin:PINK".
        // The copy always has both parts non-null.
        copy.core = core == null ? PartSettings.coreDefaults() : core.copy();
        copy.glass = glass == null ? PartSettings.glassDefaults() : glass.copy();
        return copy;
    }

    /**
     * Holds one part's settings. The same fields serve the core and the glass parts, and only the
     * factory that builds them differs. Like the outer class, it has public mutable fields with no
     * validation.
     */
    public static final class PartSettings {
        /**
         * The constructor sets this to "builtin:VANILLA". coreDefaults replaces it with
         * "builtin:FANCY" and glassDefaults with "builtin:PINK".
         */
        public String glintTextureKey;
        public boolean glintEnabled;
        public int glintZoom;

        public boolean endGatewayEffectEnabled;
        public int endGatewayVisibility;
        public int endGatewayBackgroundVisibility;
        public int endGatewaySpeed;
        public int endGatewayZoom;

        public boolean netherPortalEffectEnabled;
        public int netherPortalVisibility;
        public int netherPortalBackgroundVisibility;
        public int netherPortalSpeed;
        public int netherPortalZoom;

        public boolean glintBloomEnabled;
        public int glintBloomIntensity;
        public int glintBloomSpread;
        /**
         * The Length fields get no value in the constructor and stay at Java's 0. The factories
         * set them explicitly, and only coreDefaults gives one a non-zero value
         * (naturalCoreBloomLength = 10).
         */
        public int glintBloomLength;
        public int glintBloomLengthStrength;
        public int glintBloomQuality;

        public boolean naturalCoreBloomEnabled;
        /**
         * Stored as a plain int written as six hex digits; in every default literal the top byte
         * is zero.
         */
        public int naturalCoreBloomColor;
        public int naturalCoreBloomIntensity;
        public int naturalCoreBloomSpread;
        public int naturalCoreBloomLength;
        public int naturalCoreBloomLengthStrength;
        public int naturalCoreBloomQuality;

        public boolean endGatewayBloomEnabled;
        public int endGatewayBloomIntensity;
        public int endGatewayBloomSpread;
        public int endGatewayBloomLength;
        public int endGatewayBloomLengthStrength;
        public int endGatewayBloomQuality;

        public boolean netherPortalBloomEnabled;
        public int netherPortalBloomIntensity;
        public int netherPortalBloomSpread;
        public int netherPortalBloomLength;
        public int netherPortalBloomLengthStrength;
        public int netherPortalBloomQuality;

        /**
         * Sets base values only. The booleans and the four Length fields are left at false and 0.
         * Both factories and copy() call this first and then overwrite fields. An instance built
         * directly with new keeps these values: for example naturalCoreBloomIntensity 120 and
         * naturalCoreBloomColor 0xFF40FF, with naturalCoreBloomEnabled false.
         */
        public PartSettings() {
            glintTextureKey = "builtin:VANILLA";
            glintZoom = 100;
            endGatewayVisibility = 100;
            endGatewayBackgroundVisibility = 0;
            endGatewaySpeed = 100;
            endGatewayZoom = 100;
            netherPortalVisibility = 57;
            netherPortalBackgroundVisibility = 0;
            netherPortalSpeed = 100;
            netherPortalZoom = 100;
            glintBloomIntensity = 166;
            glintBloomSpread = 18;
            glintBloomLengthStrength = 50;
            glintBloomQuality = 2;
            naturalCoreBloomColor = 0xFF40FF;
            naturalCoreBloomIntensity = 120;
            naturalCoreBloomSpread = 35;
            naturalCoreBloomLengthStrength = 50;
            naturalCoreBloomQuality = 2;
            endGatewayBloomIntensity = 120;
            endGatewayBloomSpread = 35;
            endGatewayBloomLengthStrength = 50;
            endGatewayBloomQuality = 2;
            netherPortalBloomIntensity = 300;
            netherPortalBloomSpread = 18;
            netherPortalBloomLengthStrength = 50;
            netherPortalBloomQuality = 2;
        }

        /**
         * Assigns every field of the part explicitly rather than relying on the constructor. It
         * differs from the constructor mainly in the natural core bloom: enabled true, color
         * 0xF613FF, intensity 175 (constructor 120), spread 11, length 10, length strength 5 and
         * quality 1. It also sets both background visibilities to 100 (constructor 0), nether
         * portal visibility to 100 (constructor 57), and glint bloom intensity to 153 (constructor
         * 166).
         */
        public static PartSettings coreDefaults() {
            PartSettings settings = new PartSettings();
            settings.glintTextureKey = "builtin:FANCY";
            settings.glintEnabled = false;
            settings.glintZoom = 100;
            settings.endGatewayEffectEnabled = false;
            settings.endGatewayVisibility = 100;
            settings.endGatewayBackgroundVisibility = 100;
            settings.endGatewaySpeed = 100;
            settings.endGatewayZoom = 100;
            settings.netherPortalEffectEnabled = false;
            settings.netherPortalVisibility = 100;
            settings.netherPortalBackgroundVisibility = 100;
            settings.netherPortalSpeed = 100;
            settings.netherPortalZoom = 100;
            settings.glintBloomEnabled = false;
            settings.glintBloomIntensity = 153;
            settings.glintBloomSpread = 18;
            settings.glintBloomLength = 0;
            settings.glintBloomLengthStrength = 50;
            settings.glintBloomQuality = 2;
            settings.naturalCoreBloomEnabled = true;
            settings.naturalCoreBloomColor = 0xF613FF;
            settings.naturalCoreBloomIntensity = 175;
            settings.naturalCoreBloomSpread = 11;
            settings.naturalCoreBloomLength = 10;
            settings.naturalCoreBloomLengthStrength = 5;
            settings.naturalCoreBloomQuality = 1;
            settings.endGatewayBloomEnabled = false;
            settings.endGatewayBloomIntensity = 120;
            settings.endGatewayBloomSpread = 35;
            settings.endGatewayBloomLength = 0;
            settings.endGatewayBloomLengthStrength = 50;
            settings.endGatewayBloomQuality = 2;
            settings.netherPortalBloomEnabled = false;
            settings.netherPortalBloomIntensity = 300;
            settings.netherPortalBloomSpread = 18;
            settings.netherPortalBloomLength = 0;
            settings.netherPortalBloomLengthStrength = 50;
            settings.netherPortalBloomQuality = 2;
            return settings;
        }

        /**
         * Also assigns every field explicitly. Compared with the constructor, the glint texture is
         * "builtin:PINK", and end gateway background visibility is 100 while the nether portal
         * keeps 57 and 0. The end gateway and nether portal bloom values are swapped: end gateway
         * is 300 and 6 here versus 120 and 35 in the constructor, and nether portal is 120 and 35
         * versus 300 and 18.
         */
        public static PartSettings glassDefaults() {
            PartSettings settings = new PartSettings();
            settings.glintTextureKey = "builtin:PINK";
            settings.glintEnabled = false;
            settings.glintZoom = 100;
            settings.endGatewayEffectEnabled = false;
            settings.endGatewayVisibility = 100;
            settings.endGatewayBackgroundVisibility = 100;
            settings.endGatewaySpeed = 100;
            settings.endGatewayZoom = 100;
            settings.netherPortalEffectEnabled = false;
            settings.netherPortalVisibility = 57;
            settings.netherPortalBackgroundVisibility = 0;
            settings.netherPortalSpeed = 100;
            settings.netherPortalZoom = 100;
            settings.glintBloomEnabled = false;
            settings.glintBloomIntensity = 114;
            settings.glintBloomSpread = 6;
            settings.glintBloomLength = 0;
            settings.glintBloomLengthStrength = 50;
            settings.glintBloomQuality = 2;
            // Glass starts with natural core bloom off but still carries the constructor's color
            // and intensity, so turning the toggle on uses 0xFF40FF at 120.
            settings.naturalCoreBloomEnabled = false;
            settings.naturalCoreBloomColor = 0xFF40FF;
            settings.naturalCoreBloomIntensity = 120;
            settings.naturalCoreBloomSpread = 35;
            settings.naturalCoreBloomLength = 0;
            settings.naturalCoreBloomLengthStrength = 50;
            settings.naturalCoreBloomQuality = 2;
            settings.endGatewayBloomEnabled = false;
            settings.endGatewayBloomIntensity = 300;
            settings.endGatewayBloomSpread = 6;
            settings.endGatewayBloomLength = 0;
            settings.endGatewayBloomLengthStrength = 50;
            settings.endGatewayBloomQuality = 2;
            settings.netherPortalBloomEnabled = false;
            settings.netherPortalBloomIntensity = 120;
            settings.netherPortalBloomSpread = 35;
            settings.netherPortalBloomLength = 0;
            settings.netherPortalBloomLengthStrength = 50;
            settings.netherPortalBloomQuality = 2;
            return settings;
        }

        /**
         * Assigns every one of the part's fields from this instance onto a fresh PartSettings, so
         * the constructor's base values are all overwritten. The String key is shared by
         * reference, and every other field is a primitive copied by value. A field added to the
         * class must also be added here, or copies will quietly revert it to the constructor
         * value.
         */
        public PartSettings copy() {
            PartSettings copy = new PartSettings();
            copy.glintTextureKey = glintTextureKey;
            copy.glintEnabled = glintEnabled;
            copy.glintZoom = glintZoom;
            copy.endGatewayEffectEnabled = endGatewayEffectEnabled;
            copy.endGatewayVisibility = endGatewayVisibility;
            copy.endGatewayBackgroundVisibility = endGatewayBackgroundVisibility;
            copy.endGatewaySpeed = endGatewaySpeed;
            copy.endGatewayZoom = endGatewayZoom;
            copy.netherPortalEffectEnabled = netherPortalEffectEnabled;
            copy.netherPortalVisibility = netherPortalVisibility;
            copy.netherPortalBackgroundVisibility = netherPortalBackgroundVisibility;
            copy.netherPortalSpeed = netherPortalSpeed;
            copy.netherPortalZoom = netherPortalZoom;
            copy.glintBloomEnabled = glintBloomEnabled;
            copy.glintBloomIntensity = glintBloomIntensity;
            copy.glintBloomSpread = glintBloomSpread;
            copy.glintBloomLength = glintBloomLength;
            copy.glintBloomLengthStrength = glintBloomLengthStrength;
            copy.glintBloomQuality = glintBloomQuality;
            copy.naturalCoreBloomEnabled = naturalCoreBloomEnabled;
            copy.naturalCoreBloomColor = naturalCoreBloomColor;
            copy.naturalCoreBloomIntensity = naturalCoreBloomIntensity;
            copy.naturalCoreBloomSpread = naturalCoreBloomSpread;
            copy.naturalCoreBloomLength = naturalCoreBloomLength;
            copy.naturalCoreBloomLengthStrength = naturalCoreBloomLengthStrength;
            copy.naturalCoreBloomQuality = naturalCoreBloomQuality;
            copy.endGatewayBloomEnabled = endGatewayBloomEnabled;
            copy.endGatewayBloomIntensity = endGatewayBloomIntensity;
            copy.endGatewayBloomSpread = endGatewayBloomSpread;
            copy.endGatewayBloomLength = endGatewayBloomLength;
            copy.endGatewayBloomLengthStrength = endGatewayBloomLengthStrength;
            copy.endGatewayBloomQuality = endGatewayBloomQuality;
            copy.netherPortalBloomEnabled = netherPortalBloomEnabled;
            copy.netherPortalBloomIntensity = netherPortalBloomIntensity;
            copy.netherPortalBloomSpread = netherPortalBloomSpread;
            copy.netherPortalBloomLength = netherPortalBloomLength;
            copy.netherPortalBloomLengthStrength = netherPortalBloomLengthStrength;
            copy.netherPortalBloomQuality = netherPortalBloomQuality;
            return copy;
        }
    }
}
