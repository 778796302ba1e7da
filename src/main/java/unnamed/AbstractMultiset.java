/*
 * Base multiset built on the count-taking add and remove and on entrySet(), which subclasses
 * provide. Adding or removing a single element goes through those count-taking versions. size()
 * adds up the entry counts, and iteration follows the entries. The element set is made by
 * createElementSet() on first use and then cached.
 */
package unnamed;

import com.google.common.collect.Multiset;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Set;

/** A multiset whose element set is made once by createElementSet() and whose iteration follows entrySet(). */
public abstract class AbstractMultiset<E> extends AbstractCollection<E> implements Multiset<E> {
    /**
     * The cached element set is transient, so after deserialization it is null and the next call
     * builds it again.
     */
    @CheckForNull
    private transient Set<E> elementSet;

    @Override
    public Set<E> elementSet() {
        Set<E> result = elementSet;
        if (result == null) {
            result = createElementSet();
            elementSet = result;
        }
        return result;
    }

    public abstract Set<E> createElementSet();

    @Override
    public boolean add(@ParametricNullness E element) {
        add(element, 1);
        return true;
    }

    @Override
    public boolean remove(@CheckForNull Object element) {
        // Multiset.remove(Object, int) returns the count before removal, so a positive result
        // means the element was present.
        return remove(element, 1) > 0;
    }

    @Override
    public int size() {
        long size = 0;
        for (Multiset.Entry<E> entry : entrySet()) {
            size += entry.getCount();
        }
        // Counts are summed as a long and capped. Two entries of Integer.MAX_VALUE each report
        // Integer.MAX_VALUE instead of wrapping to a negative.
        return (int) Math.min(size, Integer.MAX_VALUE);
    }

    @Override
    public Iterator<E> iterator() {
        return Multisets.iteratorOf(this);
    }

    @Override
    public String toString() {
        return entrySet().toString();
    }
}
