/*
 * Gives a SortedMultiset in reverse order on top of the forward multiset a subclass supplies.
 * Counts, adds and removes go straight to the forward multiset through delegate(). The comparator,
 * first and last entries, polls and range views are turned round. Entry iteration, iterator(),
 * toArray and toString all come from viewEntryIterator(), so a subclass must return entries in
 * descending order. descendingMultiset() returns the forward multiset, so reversing twice gives
 * the original back.
 */
package unnamed;

import com.google.common.collect.BoundType;
import com.google.common.collect.ForwardingMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.google.common.collect.SortedMultiset;
import java.util.AbstractSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Set;

/**
 * The reversed view of forwardMultiset(): counts and changes go to it, orders and bounds are turned round,
 * and entries run in viewEntryIterator() order.
 */
public abstract class AbstractDescendingMultiset<E> extends ForwardingMultiset<E> implements SortedMultiset<E> {
    public abstract SortedMultiset<E> forwardMultiset();

    public abstract Iterator<Multiset.Entry<E>> viewEntryIterator();

    @Override
    protected Multiset<E> delegate() {
        return forwardMultiset();
    }

    @Override
    public Comparator<? super E> comparator() {
        // For a forward natural order 1,2,3, this comparator ranks 3 before 2 before 1.
        return Ordering.from(forwardMultiset().comparator()).reverse();
    }

    @Override
    public NavigableSet<E> elementSet() {
        return new SortedMultisets.NavigableElementSet<>(this);
    }

    @Override
    public Set<Multiset.Entry<E>> entrySet() {
        return new AbstractSet<Multiset.Entry<E>>() {
            @Override
            public Iterator<Multiset.Entry<E>> iterator() {
                return viewEntryIterator();
            }

            @Override
            public int size() {
                // Reversing does not change how many distinct entries there are, so the forward
                // entry set gives the size.
                return forwardMultiset().entrySet().size();
            }
        };
    }

    @Override
    public Iterator<E> iterator() {
        return Multisets.iteratorOf(this);
    }

    @Override
    public Object[] toArray() {
        // standardToArray walks this view, so the array comes out in descending order rather than
        // in the delegate's order.
        return standardToArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return standardToArray(array);
    }

    @Override
    @CheckForNull
    public Multiset.Entry<E> firstEntry() {
        // The first entry of the reversed view is the forward multiset's last, and each of these
        // four methods swaps ends the same way.
        return forwardMultiset().lastEntry();
    }

    @Override
    @CheckForNull
    public Multiset.Entry<E> lastEntry() {
        return forwardMultiset().firstEntry();
    }

    @Override
    @CheckForNull
    public Multiset.Entry<E> pollFirstEntry() {
        return forwardMultiset().pollLastEntry();
    }

    @Override
    @CheckForNull
    public Multiset.Entry<E> pollLastEntry() {
        return forwardMultiset().pollFirstEntry();
    }

    @Override
    public SortedMultiset<E> headMultiset(@ParametricNullness E upperBound, BoundType boundType) {
        // With forward elements 1,2,3, the descending head up to 2 inclusive is 3,2. That is the
        // forward tail from 2, reversed.
        return forwardMultiset().tailMultiset(upperBound, boundType).descendingMultiset();
    }

    @Override
    public SortedMultiset<E> tailMultiset(@ParametricNullness E lowerBound, BoundType boundType) {
        return forwardMultiset().headMultiset(lowerBound, boundType).descendingMultiset();
    }

    @Override
    public SortedMultiset<E> subMultiset(@ParametricNullness E fromElement, BoundType fromBoundType,
            @ParametricNullness E toElement, BoundType toBoundType) {
        // In descending order the from element is the larger one, so it becomes the forward upper
        // bound, and each bound keeps its own type.
        return forwardMultiset().subMultiset(toElement, toBoundType, fromElement, fromBoundType).descendingMultiset();
    }

    @Override
    public SortedMultiset<E> descendingMultiset() {
        return forwardMultiset();
    }

    @Override
    public String toString() {
        return entrySet().toString();
    }
}
