// Stand-in for Blaze3D's BlendFunction: named blend modes (the stand-in blends nothing).
package com.mojang.blaze3d.pipeline;

public record BlendFunction(String name) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");
    public static final BlendFunction TRANSLUCENT_PREMULTIPLIED_ALPHA = new BlendFunction("translucent_premultiplied_alpha");
    public static final BlendFunction ADDITIVE = new BlendFunction("additive");
    public static final BlendFunction GLINT = new BlendFunction("glint");
}
