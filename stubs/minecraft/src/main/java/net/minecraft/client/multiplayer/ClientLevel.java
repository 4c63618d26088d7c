// Stand-in for Minecraft's ClientLevel: the entities of the loaded world.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class ClientLevel {
    private final List<Entity> entities = new ArrayList<>();

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> entitiesForRendering() {
        return List.copyOf(entities);
    }

    public void tickEntities() {
        for (Entity entity : entities) {
            entity.tick();
        }
    }
}
