// Stand-in for Minecraft's SubmitNodeCollector: renderers submit what to draw; order(n) gives the submits
// of order n, drawn after those of lower orders (direct submits are order 0).
package net.minecraft.client.renderer;

public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    OrderedSubmitNodeCollector order(int order);
}
