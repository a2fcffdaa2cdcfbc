// Stand-in for Minecraft's Inventory: 36 item slots, 4 armor slots and the offhand, with stack merging.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() ? ItemStack.EMPTY : stack.split(count);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    /**
     * Merges the stack into matching stacks (held slot, offhand, then the main slots) and then into free
     * slots. The stack keeps what did not fit; true when all of it was placed.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        mergeInto(items.get(selected), stack);
        mergeInto(offhand.get(0), stack);
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            mergeInto(items.get(i), stack);
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) break;
            items.set(free, stack.split(stack.getMaxStackSize()));
        }
        if (!stack.isEmpty() && player.hasInfiniteMaterials()) {
            stack.setCount(0);
        }
        return stack.isEmpty();
    }

    private static void mergeInto(ItemStack target, ItemStack stack) {
        if (stack.isEmpty() || target.isEmpty() || !ItemStack.isSameItemSameComponents(target, stack)) return;
        int moved = Math.min(stack.getCount(), target.getMaxStackSize() - target.getCount());
        if (moved > 0) {
            target.grow(moved);
            stack.shrink(moved);
        }
    }

    /** Drops every stack as an item entity, as on death. */
    public void dropAll() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isEmpty()) {
                    player.drop(list.get(i), true);
                    list.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) {
            list.replaceAll(stack -> ItemStack.EMPTY);
        }
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) {
            setItem(i, other.getItem(i));
        }
        selected = other.selected;
    }

    public ListTag save(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag tag = (CompoundTag) stack.save(player.level().registryAccess());
                // Slot bytes here are the flat indices 0 to 40; Minecraft saves armor as 100 to
                // 103 and the offhand as 150, so lists saved by the game land in other slots here.
                tag.putByte("Slot", (byte) i);
                list.add(tag);
            }
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack.parse(player.level().registryAccess(), tag).ifPresent(stack -> setItem(slot, stack));
        }
    }
}
