/*
 * Checks that AccessOverrider makes a private field of another class readable through reflection.
 */
package reflect.access;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Field;

public class AccessOverriderTest {
    private static class Holder {
        private final String secret = "hidden";
    }

    @Test
    public void opensAPrivateField() throws Exception {
        Field field = Holder.class.getDeclaredField("secret");
        AccessOverrider.getInstance().makeAccessible(field);
        assertEquals("hidden", field.get(new Holder()));
    }
}
