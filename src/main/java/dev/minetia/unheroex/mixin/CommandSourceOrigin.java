package dev.minetia.unheroex.mixin;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the private origin source off an executing command. */
@Mixin(CommandSourceStack.class)
public interface CommandSourceOrigin {

    /**
     * The accessor names the field explicitly because the method name differs from it.
     */
    @Accessor("source")
    CommandSource unheroex$origin();
}
