/*
 * Defines the journal key (H by default) and registers it on the mod bus. On the game bus it opens
 * the journal when the key is pressed and resets the client quest mirror when the player logs out.
 */
package com.norrovio.questborne.client;

import com.norrovio.questborne.client.screen.JournalScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

public class QBKeybinds {
    public static final KeyMapping OPEN_JOURNAL = new KeyMapping(
        "key.questborne.open_journal",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_H,
        "key.categories.questborne"
    );

    @EventBusSubscriber(modid = "questborne", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static class Registration {
        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(OPEN_JOURNAL);
        }
    }

    @EventBusSubscriber(modid = "questborne", value = Dist.CLIENT)
    public static class Handler {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            // consumeClick is drained in a loop, so presses queued during one tick are all used up
            // rather than carried into later ticks.
            while (OPEN_JOURNAL.consumeClick()) {
                // The journal opens only when no screen is open; once it opens, the remaining
                // queued presses in this tick do nothing.
                if (mc.screen == null) {
                    mc.setScreen(new JournalScreen());
                }
            }
        }

        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clears the mirror so quest data from this server does not appear in the next world
            // joined.
            ClientQuestData.clear();
        }
    }
}
