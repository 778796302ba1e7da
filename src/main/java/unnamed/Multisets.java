package unnamed;

import com.google.common.collect.Multiset;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** The multiset helpers that Guava keeps package-private or names differently. */
public final class Multisets {
    private Multisets() {
    }

    public static <E> Multiset.Entry<E> immutableEntry(@ParametricNullness E element, int count) {
        return com.google.common.collect.Multisets.immutableEntry(element, count);
    }

    /** Each element of the multiset's entry set, as many times as its count, in entry order. */
    public static <E> Iterator<E> iteratorOf(Multiset<E> multiset) {
        Iterator<Multiset.Entry<E>> entries = multiset.entrySet().iterator();
        return new Iterator<E>() {
            @CheckForNull
            private Multiset.Entry<E> current;
            private int left;

            @Override
            public boolean hasNext() {
                return left > 0 || entries.hasNext();
            }

            @Override
            public E next() {
                if (left == 0) {
                    if (!entries.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    current = entries.next();
                    left = current.getCount();
                }
                left--;
                return current.getElement();
            }
        };
    }
}
