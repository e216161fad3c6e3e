package com.pridalio.toastsweapons.mixin.client;

import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.KeyboardInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Removes the sneak slowdown when the local player sneaks holding the Leviathan Axe.
 */
@Mixin(KeyboardInput.class)
public abstract class KeyboardInputMixin {

    // Removes the sneak slowdown on the client while the local player sneaks with the Leviathan Axe
    // in the main hand: a reduced movement multiplier is raised back to full.
    @ModifyVariable(method = "tick(ZF)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float toastsweapons$noSneakSlow(float multiplier) {
        Minecraft mc = Minecraft.m_91087_();
        // A multiplier of 1 or more is returned unchanged, so this never raises input above the
        // unslowed value; f_91074_ is null-checked before any call on it.
        if (multiplier < 1F && mc.f_91074_ != null && mc.f_91074_.m_6047_()
                && mc.f_91074_.m_21205_().m_150930_(toastsweapons.LEVIATHAN_AXE.get())) {
            return 1F;
        }
        return multiplier;
    }
}
