package reflect.access;

import java.lang.reflect.AccessibleObject;

/**
 * From Java 9 on, modules may refuse access; trySetAccessible reports that instead of throwing,
 * and the member then stays closed.
 */
final class ModernAccessOverrider extends AccessOverrider {

    @Override
    public void makeAccessible(AccessibleObject ao) {
        ao.trySetAccessible();
    }
}
