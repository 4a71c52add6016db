// Stand-in for Paper's EventHandler.
package org.bukkit.event;

import java.lang.annotation.*;

/** Marks an event handler method. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    /** When it runs. */
    EventPriority priority() default EventPriority.NORMAL;

    /** Whether it skips cancelled events. */
    boolean ignoreCancelled() default false;
}
