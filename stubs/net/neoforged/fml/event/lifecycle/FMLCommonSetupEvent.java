// Stand-in for FML's FMLCommonSetupEvent: common setup, fired on the mod bus.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
