/*
 * Checks that contains and containsUri on UniqueUriList follow duplicates: a URI added twice stays
 * listed until its last copy is removed or overwritten by set.
 */
package http.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.URI;

public class UniqueUriListTest {

    @Test
    public void containsFollowsAddSetAndRemove() {
        URI a = URI.create("http://127.0.0.1:8765/a");
        URI b = URI.create("http://127.0.0.1:8765/b");
        URI c = URI.create("http://127.0.0.1:8765/c");
        UniqueUriList list = new UniqueUriList();
        list.add(a);
        list.addUri(b);
        list.add(a);
        assertEquals(3, list.size());

        // One of the two a's goes; the other keeps it listed.
        list.remove(0);
        assertTrue(list.contains(a));
        // The list is now [b, a]; replacing a at index 1 leaves no copy of a.
        list.set(1, c);
        assertFalse(list.contains(a));
        assertTrue(list.containsUri(c));
        list.remove(1);
        assertFalse(list.contains(c));
        assertTrue(list.contains(b));
    }
}
