// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package mezz.jei.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// JEI creates every class carrying this annotation that implements IModPlugin.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JeiPlugin {
}
