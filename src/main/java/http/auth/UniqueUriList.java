/*
 * Keeps URIs in order in an ArrayList while mirroring them in a HashSet, so contains and
 * containsUri are hash lookups instead of list scans. Every mutator updates both collections,
 * while get and size read only the list.
 */
package http.auth;

import java.net.URI;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UniqueUriList extends AbstractList<Object> {
    private final Set<URI> uriSet = new HashSet<>();
    private final List<URI> uriList = new ArrayList<>();

    @Override
    public boolean contains(Object object) {
        return uriSet.contains(object);
    }

    @Override
    public URI get(int location) {
        return uriList.get(location);
    }

    @Override
    public void add(int location, Object object) {
        // Nothing here rejects a duplicate, so the list can hold a URI twice while the set holds
        // it once, which is why remove and set compare the two sizes.
        uriList.add(location, (URI)object);
        uriSet.add((URI)object);
    }

    public void addUri(URI uri) {
        this.uriSet.add(uri);
        this.uriList.add(uri);
    }

    @Override
    public URI remove(int location) {
        URI uri = uriList.remove(location);
        this.uriSet.remove(uri);
        // The list may still hold a duplicate of the removed entry, so resync the set
        if (uriList.size() != uriSet.size()) {
            this.uriSet.addAll(this.uriList);
        }
        return uri;
    }

    @Override
    public Object set(int index, Object object) {
        URI uri = uriList.set(index, (URI)object);
        this.uriSet.remove(uri);
        this.uriSet.add((URI)object);
        if (uriList.size() != uriSet.size()) {
            this.uriSet.addAll(this.uriList);
        }
        return uri;
    }

    @Override
    public int size() {
        return uriList.size();
    }

    public boolean containsUri(URI uri) {
        return this.uriSet.contains(uri);
    }
}
