// Stand-in for Minecraft's UseOnContext: who used which hand's item on which block face.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class UseOnContext {
    @Nullable
    private final Player player;
    private final InteractionHand hand;
    private final Level level;
    private final ItemStack itemStack;
    private final BlockPos clickedPos;
    private final Direction clickedFace;

    // Host: the real game passes a BlockHitResult; the host passes the clicked block and face.
    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack,
                        BlockPos clickedPos, Direction clickedFace) {
        this.player = player;
        this.hand = hand;
        this.level = level;
        this.itemStack = itemStack;
        this.clickedPos = clickedPos;
        this.clickedFace = clickedFace;
    }

    public UseOnContext(Player player, InteractionHand hand, BlockPos clickedPos, Direction clickedFace) {
        this(player.level(), player, hand, player.getItemInHand(hand), clickedPos, clickedFace);
    }

    @Nullable
    public Player getPlayer() { return player; }
    public Level getLevel() { return level; }
    public ItemStack getItemInHand() { return itemStack; }
    public BlockPos getClickedPos() { return clickedPos; }
    public Direction getClickedFace() { return clickedFace; }
}
