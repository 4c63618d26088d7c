// Stand-in for Blaze3D's WindowEventHandler: what the window tells the client (Minecraft implements it).
package com.mojang.blaze3d.platform;

public interface WindowEventHandler {
    void resizeDisplay();
}
