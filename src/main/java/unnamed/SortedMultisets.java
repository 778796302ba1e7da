/*
 * Gives a sorted multiset's distinct elements as a live NavigableSet. Each query reads the
 * multiset, so counts are ignored and changes show at once. Navigation uses the multiset's head,
 * tail and sub views with open or closed bounds. Removal through the iterator or a poll changes
 * the multiset itself. The descending, sub, head and tail sets each wrap the multiset's matching
 * view in a new element set.
 */
package unnamed;

import com.google.common.collect.BoundType;
import com.google.common.collect.Multiset;
import com.google.common.collect.SortedMultiset;
import java.util.AbstractSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.NoSuchElementException;

/** The element-set views of a sorted multiset. */
public final class SortedMultisets {
    private SortedMultisets() {
    }

    /** The distinct elements of a sorted multiset, in its order; bounds and polls go through the multiset. */
    public static class NavigableElementSet<E> extends AbstractSet<E> implements NavigableSet<E> {
        private final SortedMultiset<E> multiset;

        public NavigableElementSet(SortedMultiset<E> multiset) {
            this.multiset = multiset;
        }

        @Override
        public Iterator<E> iterator() {
            // Each entry yields its element once, however many times it occurs. remove drops the
            // whole entry, so every copy goes.
            Iterator<Multiset.Entry<E>> entries = multiset.entrySet().iterator();
            return new Iterator<E>() {
                @Override
                public boolean hasNext() {
                    return entries.hasNext();
                }

                @Override
                public E next() {
                    return entries.next().getElement();
                }

                @Override
                public void remove() {
                    entries.remove();
                }
            };
        }

        @Override
        public int size() {
            // This counts distinct elements: the multiset {a,a,b} gives 2.
            return multiset.entrySet().size();
        }

        @Override
        public Comparator<? super E> comparator() {
            return multiset.comparator();
        }

        @Override
        public E first() {
            // An empty multiset throws NoSuchElementException, as NavigableSet.first requires.
            return elementOrThrow(multiset.firstEntry());
        }

        @Override
        public E last() {
            return elementOrThrow(multiset.lastEntry());
        }

        @Override
        @CheckForNull
        public E lower(E e) {
            // On {1,3,5}, lower(3) takes the open head below 3, which is {1}, and gives 1.
            // floor(3) uses the closed bound and gives 3.
            return elementOrNull(multiset.headMultiset(e, BoundType.OPEN).lastEntry());
        }

        @Override
        @CheckForNull
        public E floor(E e) {
            return elementOrNull(multiset.headMultiset(e, BoundType.CLOSED).lastEntry());
        }

        @Override
        @CheckForNull
        public E ceiling(E e) {
            // On {1,3,5}, ceiling(4) takes the closed tail from 4, which is {5}, and gives 5.
            // higher(5) finds an empty tail and gives null.
            return elementOrNull(multiset.tailMultiset(e, BoundType.CLOSED).firstEntry());
        }

        @Override
        @CheckForNull
        public E higher(E e) {
            return elementOrNull(multiset.tailMultiset(e, BoundType.OPEN).firstEntry());
        }

        @Override
        @CheckForNull
        public E pollFirst() {
            // A poll removes the whole entry, every occurrence, from the multiset. It gives null
            // when the multiset is empty.
            return elementOrNull(multiset.pollFirstEntry());
        }

        @Override
        @CheckForNull
        public E pollLast() {
            return elementOrNull(multiset.pollLastEntry());
        }

        @Override
        public NavigableSet<E> descendingSet() {
            // This uses the multiset's descending view, so comparator() on the result gives the
            // reversed order.
            return new NavigableElementSet<>(multiset.descendingMultiset());
        }

        @Override
        public Iterator<E> descendingIterator() {
            return descendingSet().iterator();
        }

        @Override
        public NavigableSet<E> subSet(E fromElement, boolean fromInclusive, E toElement, boolean toInclusive) {
            return new NavigableElementSet<>(multiset.subMultiset(fromElement, bound(fromInclusive),
                    toElement, bound(toInclusive)));
        }

        @Override
        public NavigableSet<E> headSet(E toElement, boolean inclusive) {
            return new NavigableElementSet<>(multiset.headMultiset(toElement, bound(inclusive)));
        }

        @Override
        public NavigableSet<E> tailSet(E fromElement, boolean inclusive) {
            return new NavigableElementSet<>(multiset.tailMultiset(fromElement, bound(inclusive)));
        }

        @Override
        public NavigableSet<E> subSet(E fromElement, E toElement) {
            // These follow the SortedSet defaults: subSet includes from and excludes to, headSet
            // excludes its bound, and tailSet includes its bound.
            return subSet(fromElement, true, toElement, false);
        }

        @Override
        public NavigableSet<E> headSet(E toElement) {
            return headSet(toElement, false);
        }

        @Override
        public NavigableSet<E> tailSet(E fromElement) {
            return tailSet(fromElement, true);
        }

        private static BoundType bound(boolean inclusive) {
            // true maps to CLOSED and false to OPEN for the multiset's range views.
            return inclusive ? BoundType.CLOSED : BoundType.OPEN;
        }

        private static <E> E elementOrThrow(@CheckForNull Multiset.Entry<E> entry) {
            if (entry == null) {
                throw new NoSuchElementException();
            }
            return entry.getElement();
        }

        @CheckForNull
        private static <E> E elementOrNull(@CheckForNull Multiset.Entry<E> entry) {
            // An empty view or poll gives null, which lower, floor, ceiling, higher and the polls
            // return as "no such element".
            return entry == null ? null : entry.getElement();
        }
    }
}
