// Stand-in for Minecraft's PlayerModel: the player-shaped model, wide or slim armed.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends EntityModel<T> {
    /**
     * Root and slim are ignored here; Minecraft's PlayerModel builds its parts from root.
     */
    public PlayerModel(ModelPart root, boolean slim) {
    }
}
