// Stand-in for Blaze3D's DefaultVertexFormat: the vertex layouts the game's pipelines use.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat ENTITY = new VertexFormat("entity");

    private DefaultVertexFormat() {
    }
}
