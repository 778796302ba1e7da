/*
 * Demonstrates a TreeMap-backed sorted multiset, a pair of map helpers and a timing demo, all
 * driven by command-line words. TreeMultiset keeps each element's count in a NavigableMap and
 * supplies the entry iterators and head and tail views that DescendingMultisetBase builds on. main
 * sorts its arguments into multiset elements, one range and map entries, then prints the
 * multiset's views before the polls that remove entries. It then exercises MapsKt on each map
 * entry and calls TimingDemo's methods in a fixed order.
 */
package lib;

import com.galvavio.hnfycadpic.speed.demo.TimingDemo;
import com.google.common.collect.BoundType;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.google.common.collect.SortedMultiset;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import unnamed.DescendingMultisetBase;
import unnamed.MapsKt;

/**
 * The library pieces at work. Arguments: elements (words), one pair of bounds "low..high", and key=value
 * pairs (the value "null" maps the key to null). Example: b a c a d b..c x=1 y=null
 */
public final class LibraryExample {

    /** The concrete sorted multiset a caller supplies: counts in a TreeMap, whose head and tail maps give the views. */
    public static final class TreeMultiset<E> extends DescendingMultisetBase<E> {
        /**
         * Maps each element to its count, and only holds elements whose count is not zero. In a
         * head or tail view this is a live sub-map of the parent's TreeMap, so writes through the
         * view change the parent.
         */
        private final NavigableMap<E, Integer> counts;

        public TreeMultiset(Comparator<? super E> comparator) {
            this(comparator, new TreeMap<>(comparator));
        }

        private TreeMultiset(Comparator<? super E> comparator, NavigableMap<E, Integer> counts) {
            super(comparator);
            this.counts = counts;
        }

        @Override
        public int count(Object element) {
            Integer count = counts.get(element);
            return count == null ? 0 : count;
        }

        @Override
        public int add(E element, int occurrences) {
            // Occurrences of zero or less leave the map unchanged. The old count is returned
            // either way, so adding 2 to an element held once stores 3 and returns 1.
            int old = count(element);
            if (occurrences > 0) {
                counts.put(element, old + occurrences);
            }
            return old;
        }

        @Override
        @SuppressWarnings("unchecked")
        public int remove(Object element, int occurrences) {
            int old = count(element);
            // Clamps at zero. Removing 5 from a count of 2 calls setCount with 0, which drops the
            // key and returns 2. An absent element, or occurrences of zero or less, returns the
            // old count untouched.
            return old > 0 && occurrences > 0 ? setCount((E) element, Math.max(0, old - occurrences)) : old;
        }

        @Override
        public int setCount(E element, int count) {
            int old = count(element);
            // A count of zero deletes the key instead of storing 0, so entry iteration and
            // entrySet().size() see only elements that are present.
            if (count == 0) {
                counts.remove(element);
            } else {
                counts.put(element, count);
            }
            return old;
        }

        @Override
        public boolean setCount(E element, int oldCount, int newCount) {
            // Succeeds only when the current count equals oldCount. An oldCount of 0 therefore
            // matches an element that is absent.
            if (count(element) != oldCount) {
                return false;
            }
            setCount(element, newCount);
            return true;
        }

        @Override
        public Set<Multiset.Entry<E>> entrySet() {
            // Iterates in ascending order, and its size is the number of distinct elements, not
            // the total of the counts. Removing through its iterator deletes the element together
            // with all its occurrences.
            return new AbstractSet<Multiset.Entry<E>>() {
                @Override
                public Iterator<Multiset.Entry<E>> iterator() {
                    return ascendingEntryIterator();
                }

                @Override
                public int size() {
                    return counts.size();
                }
            };
        }

        @Override
        public Iterator<Multiset.Entry<E>> entryIterator() {
            // Walks the map from the largest element down, while ascendingEntryIterator walks it
            // from the smallest up.
            return entries(counts.descendingMap());
        }

        @Override
        public Iterator<Multiset.Entry<E>> ascendingEntryIterator() {
            return entries(counts);
        }

        /**
         * Each entry is an immutable snapshot of key and count, so later count changes do not show
         * in entries already returned. remove() goes to the map's own iterator.
         */
        private static <E> Iterator<Multiset.Entry<E>> entries(NavigableMap<E, Integer> map) {
            Iterator<Map.Entry<E, Integer>> it = map.entrySet().iterator();
            return new Iterator<Multiset.Entry<E>>() {
                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public Multiset.Entry<E> next() {
                    Map.Entry<E, Integer> next = it.next();
                    return com.google.common.collect.Multisets.immutableEntry(next.getKey(), next.getValue());
                }

                @Override
                public void remove() {
                    it.remove();
                }
            };
        }

        @Override
        public SortedMultiset<E> headMultiset(E upperBound, BoundType boundType) {
            // BoundType.CLOSED keeps the bound itself in the view. The view shares both the
            // comparator and the backing map.
            return new TreeMultiset<>(comparator(), counts.headMap(upperBound, boundType == BoundType.CLOSED));
        }

        @Override
        public SortedMultiset<E> tailMultiset(E lowerBound, BoundType boundType) {
            return new TreeMultiset<>(comparator(), counts.tailMap(lowerBound, boundType == BoundType.CLOSED));
        }
    }

    public static void main(String[] args) {
        TreeMultiset<String> multiset = new TreeMultiset<>(Ordering.natural());
        Map<String, String> map = new LinkedHashMap<>();
        String low = null;
        String high = null;
        for (String arg : args) {
            // The ".." test comes before the "=" test, so "a..b=c" is read as a range. The
            // argument is split at its first "..", so "b..c" gives low "b" and high "c", and a
            // later range argument replaces an earlier one.
            if (arg.contains("..")) {
                low = arg.substring(0, arg.indexOf(".."));
                high = arg.substring(arg.indexOf("..") + 2);
            } else if (arg.contains("=")) {
                // The argument is split at its first '=', so "x=1" maps x to "1", "y=null" maps y
                // to null, and "k=a=b" maps k to "a=b".
                String value = arg.substring(arg.indexOf('=') + 1);
                map.put(arg.substring(0, arg.indexOf('=')), "null".equals(value) ? null : value);
            } else {
                // Each word adds one occurrence, so "b a c a d" leaves a with 2 and b, c and d
                // with 1 each.
                multiset.add(arg);
            }
        }
        System.out.println("multiset: " + multiset);
        System.out.println("firstEntry: " + multiset.firstEntry());
        System.out.println("lastEntry: " + multiset.lastEntry());
        List<String> descending = new ArrayList<>(multiset.descendingMultiset());
        System.out.println("descending: " + descending);
        System.out.println("elementSet: " + multiset.elementSet());
        // high is always set together with low, so it is non-null whenever this branch runs.
        if (low != null) {
            System.out.println("subMultiset [" + low + ", " + high + "]: "
                    + multiset.subMultiset(low, BoundType.CLOSED, high, BoundType.CLOSED));
        }
        // These run after all the views above have printed, because SortedMultiset's poll methods
        // remove the entries they return.
        System.out.println("pollFirstEntry: " + multiset.pollFirstEntry());
        System.out.println("pollLastEntry: " + multiset.pollLastEntry());
        System.out.println("remaining: " + multiset);

        System.out.println("map: " + map);
        // The loop walks over a copy of the entries because removeEntry is called on the same map
        // inside the loop.
        for (Map.Entry<String, String> entry : new ArrayList<>(map.entrySet())) {
            String key = entry.getKey();
            System.out.println("getOrDefault(" + key + ", \"default\"): " + MapsKt.getOrDefault(map, key, "default"));
            // A value that does not match is tried first, then the value actually stored, which is
            // null for an argument like "y=null". The getOrDefault call that follows shows the
            // state left after both attempts.
            System.out.println("removeEntry(" + key + ", \"other\"): " + MapsKt.removeEntry(map, key, "other"));
            System.out.println("removeEntry(" + key + ", " + entry.getValue() + "): "
                    + MapsKt.removeEntry(map, key, entry.getValue()));
            System.out.println("getOrDefault(" + key + ", \"default\") after: " + MapsKt.getOrDefault(map, key, "default"));
        }

        TimingDemo demo = new TimingDemo();
        try {
            demo.throwError1();
        } catch (RuntimeException e) {
            System.out.println("throwError1: " + e.getClass().getSimpleName() + " caused by " + e.getCause());
        }
        // print, not println, so whatever checkClock1 writes continues on the same line.
        System.out.print("checkClock1: ");
        demo.checkClock1();
        System.out.print("sayHello1: ");
        TimingDemo.sayHello1(args);
        demo.waitLoop1();
        System.out.println("waitLoop1: returned");
        System.out.println("currentDate1: " + demo.currentDate1());
    }
}
