/*
 * Supplies the navigation half of a sorted multiset from two entry iterators that subclasses
 * provide: one starting at the least element and one starting at the greatest. First, last and
 * poll operations each take the head of one of these iterators, and the poll variants copy the
 * entry before removing it. A descending view is built on first request, cached, and wired back to
 * this multiset's iterators. subMultiset narrows the range by taking a tail view and then a head
 * view of it.
 */
package unnamed;

import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Preconditions;
import com.google.common.collect.BoundType;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.google.common.collect.SortedMultiset;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NavigableSet;

@NonnullByDefault
@GwtCompatible(emulated = true)
public abstract class DescendingMultisetBase<E> extends AbstractMultiset<E> implements SortedMultiset<E> {

    /**
     * Never null: the constructor rejects null, and the no-argument constructor substitutes
     * natural ordering.
     */
    @GwtTransient
    public final Comparator<? super E> comparator;

    /**
     * Null until descendingMultiset first runs; it is transient, so a deserialized copy builds its
     * view again.
     */
    @CheckForNull
    public transient SortedMultiset<E> descendingMultiset;

    public DescendingMultisetBase() {
        // The raw cast lets natural ordering serve any E; elements that are not Comparable then
        // fail when they are compared.
        this((Comparator) Ordering.natural());
    }

    @Override
    public Comparator<? super E> comparator() {
        return this.comparator;
    }

    /**
     * Must begin at the greatest element, because lastEntry, pollLastEntry and the descending view
     * all read its first entries as the high end.
     */
    public abstract Iterator<Multiset.Entry<E>> entryIterator();

    public abstract Iterator<Multiset.Entry<E>> ascendingEntryIterator();

    Iterator<E> descendingIterator() {
        return Multisets.iteratorOf(descendingMultiset());
    }

    @Override
    @CheckForNull
    public Multiset.Entry<E> firstEntry() {
        Iterator<Multiset.Entry<E>> it = ascendingEntryIterator();
        if (it.hasNext()) {
            return it.next();
        }
        return null;
    }

    @Override
    @CheckForNull
    public Multiset.Entry<E> lastEntry() {
        Iterator<Multiset.Entry<E>> it = entryIterator();
        if (it.hasNext()) {
            return it.next();
        }
        return null;
    }

    @Override
    @CheckForNull
    public Multiset.Entry<E> pollFirstEntry() {
        Iterator<Multiset.Entry<E>> it = ascendingEntryIterator();
        if (it.hasNext()) {
            Multiset.Entry<E> next = it.next();
            // The copy is made before removal, so the caller gets the element and count as they
            // stood rather than whatever the live entry reports afterwards.
            Multiset.Entry<E> snapshot = Multisets.immutableEntry(next.getElement(), next.getCount());
            it.remove();
            return snapshot;
        }
        return null;
    }

    @Override
    @CheckForNull
    public Multiset.Entry<E> pollLastEntry() {
        Iterator<Multiset.Entry<E>> it = entryIterator();
        if (it.hasNext()) {
            Multiset.Entry<E> next = it.next();
            Multiset.Entry<E> snapshot = Multisets.immutableEntry(next.getElement(), next.getCount());
            it.remove();
            return snapshot;
        }
        return null;
    }

    @Override
    public SortedMultiset<E> descendingMultiset() {
        // Unsynchronized lazy cache: the field is read once into a local and filled on a miss, and
        // later calls return the same view.
        SortedMultiset<E> result = this.descendingMultiset;
        if (result == null) {
            SortedMultiset<E> created = createDescendingMultiset();
            this.descendingMultiset = created;
            return created;
        }
        return result;
    }

    public SortedMultiset<E> createDescendingMultiset() {
        // Adapter whose iteration comes from this multiset's descending iterators and whose
        // forwardMultiset points back to this multiset.
        class DescendingMultiset extends AbstractDescendingMultiset<E> {
            @Override // java.lang.Iterable
            public Iterator<E> iterator() {
                return DescendingMultisetBase.this.descendingIterator();
            }

            @Override
            public Iterator<Multiset.Entry<E>> viewEntryIterator() {
                return DescendingMultisetBase.this.entryIterator();
            }

            @Override
            public SortedMultiset<E> forwardMultiset() {
                return DescendingMultisetBase.this;
            }
        }
        return new DescendingMultiset();
    }

    @Override
    public NavigableSet<E> elementSet() {
        // The cast relies on the set built by createElementSet, which here is a
        // NavigableElementSet.
        return (NavigableSet) super.elementSet();
    }

    @Override
    public NavigableSet<E> createElementSet() {
        return new SortedMultisets.NavigableElementSet<>(this);
    }

    @Override
    public SortedMultiset<E> subMultiset(@ParametricNullness E lowerBound, BoundType lowerBoundType, @ParametricNullness E upperBound, BoundType upperBoundType) {
        Preconditions.checkNotNull(lowerBoundType);
        Preconditions.checkNotNull(upperBoundType);
        // Example: (2, CLOSED, 5, OPEN) first keeps the elements at least 2, then keeps those
        // below 5, leaving [2, 5). Only the bound types are null-checked here.
        return tailMultiset(lowerBound, lowerBoundType).headMultiset(upperBound, upperBoundType);
    }

    public DescendingMultisetBase(Comparator<? super E> comparator) {
        this.comparator = Preconditions.checkNotNull(comparator);
    }
}
