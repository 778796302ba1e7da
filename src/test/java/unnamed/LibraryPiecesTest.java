/*
 * Checks a tree-backed multiset built on a Guava ordering, two map helpers and a timing demo
 * class, with each test exercising one piece on its own. Every multiset test starts from of(),
 * which builds a naturally ordered multiset, so the expected orders below follow plain string
 * comparison. The timing test swaps System.out for an in-memory buffer, runs the printing methods,
 * then restores the stream in a finally block so that later output goes to the console again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvavio.hnfycadpic.speed.demo.TimingDemo;
import com.google.common.collect.BoundType;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.google.common.collect.SortedMultiset;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import lib.LibraryExample.TreeMultiset;
import org.junit.Test;

public class LibraryPiecesTest {
    /**
     * Adding through addAll raises the count of a repeated element instead of adding a new entry,
     * so of("b", "a", "c", "a") holds a twice and b and c once each.
     */
    private static TreeMultiset<String> of(String... elements) {
        TreeMultiset<String> multiset = new TreeMultiset<>(Ordering.natural());
        multiset.addAll(Arrays.asList(elements));
        return multiset;
    }

    @Test
    public void multisetOrdersAscendingAndItsViewDescending() {
        TreeMultiset<String> multiset = of("b", "a", "c", "a");
        // The expected strings show that an entry prints as "element x count" when its count is
        // above one and as the bare element otherwise.
        assertEquals("a x 2", multiset.firstEntry().toString());
        assertEquals("c", multiset.lastEntry().toString());
        SortedMultiset<String> descending = multiset.descendingMultiset();
        // Iterating the descending view repeats each element by its count, so both copies of a
        // come last.
        assertEquals(Arrays.asList("c", "b", "a", "a"), new ArrayList<>(descending));
        assertEquals("c", descending.firstEntry().getElement());
        // elementSet lists each distinct element once, in ascending order, no matter how many
        // copies there are.
        assertEquals(Arrays.asList("a", "b", "c"), new ArrayList<>(multiset.elementSet()));
        assertEquals(Arrays.asList("c", "b", "a"), new ArrayList<>(descending.elementSet()));
        // higher gives the least distinct element strictly above its argument, so the second copy
        // of a is skipped and b comes back.
        assertEquals("b", multiset.elementSet().higher("a"));
    }

    @Test
    public void boundsKeepOrDropTheirEnds() {
        TreeMultiset<String> multiset = of("a", "b", "c", "d");
        // A CLOSED bound keeps its own element and an OPEN bound drops it: b to c closed gives [b,
        // c], while b to d open leaves only c.
        assertEquals("[b, c]", multiset.subMultiset("b", BoundType.CLOSED, "c", BoundType.CLOSED).toString());
        assertEquals("[c]", multiset.subMultiset("b", BoundType.OPEN, "d", BoundType.OPEN).toString());
        // The descending view turns the bounds round: its head is the forward tail.
        assertEquals("[d, c]", multiset.descendingMultiset().headMultiset("c", BoundType.CLOSED).toString());
    }

    @Test
    public void pollsRemoveWholeEntriesAndReturnTheirCounts() {
        // The counts are a 2, b 1 and c 3, so each polled entry's string shows how many copies
        // left along with it.
        TreeMultiset<String> multiset = of("a", "a", "b", "c", "c", "c");
        Multiset.Entry<String> first = multiset.pollFirstEntry();
        Multiset.Entry<String> last = multiset.pollLastEntry();
        assertEquals("a x 2", first.toString());
        assertEquals("c x 3", last.toString());
        assertEquals("[b]", multiset.toString());
        // Polling the first entry of the descending view takes the forward last entry, which by
        // now is b, the only one left.
        assertEquals("b", multiset.descendingMultiset().pollFirstEntry().getElement());
        // Once the multiset is empty, polls and entry lookups return null instead of throwing.
        assertNull(multiset.pollFirstEntry());
        assertNull(multiset.lastEntry());
    }

    @Test
    public void removeEntryRemovesOnlyAKeyMappedToTheValue() {
        Map<String, String> map = new HashMap<>();
        map.put("k", "v");
        // A value that does not match leaves the mapping in place and reports false.
        assertFalse(MapsKt.removeEntry(map, "k", "other"));
        assertTrue(map.containsKey("k"));
        assertTrue(MapsKt.removeEntry(map, "k", "v"));
        assertFalse(map.containsKey("k"));
    }

    @Test
    public void getOrDefaultGivesNullForAKeyMappedToNull() {
        Map<String, String> map = new HashMap<>();
        map.put("n", null);
        // A present key mapped to null yields null rather than the default; only an absent key
        // gets "d".
        assertNull(MapsKt.getOrDefault(map, "n", "d"));
        assertEquals("d", MapsKt.getOrDefault(map, "missing", "d"));
    }

    @Test
    public void timingDemoFamiliesDoWhatTheExamplePrints() {
        TimingDemo demo = new TimingDemo();
        try {
            // throwError1 is expected to throw a RuntimeException wrapping a plain Exception with
            // the message "Failed"; reaching the next line means it returned, and the test fails.
            demo.throwError1();
            throw new AssertionError("throwError1 returned");
        } catch (RuntimeException e) {
            assertEquals(Exception.class, e.getCause().getClass());
            assertEquals("Failed", e.getCause().getMessage());
        }
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println land in the buffer before the buffer is read.
        System.setOut(new PrintStream(printed, true));
        try {
            demo.checkClock1();
            TimingDemo.sayHello1(new String[0]);
            demo.waitLoop1();
        } finally {
            System.setOut(out);
        }
        // The \R pattern splits on any line break, so the check does not depend on the platform's
        // line separator.
        String[] lines = printed.toString().split("\\R");
        // The first line must be whichever of the three clock messages checkClock1 printed, and
        // after it only "Hello" may follow, so waitLoop1 is expected to print no further text
        // line.
        assertTrue(List.of("Time travelling, woo hoo!", "Time stood still!", "Ok, time still moving forward").contains(lines[0]));
        assertEquals(List.of("Hello"), Arrays.asList(lines).subList(1, lines.length));
        long before = System.currentTimeMillis();
        Date date = demo.currentDate1();
        // The date must fall between the two clock reads, and two calls must return distinct
        // objects.
        assertTrue(date.getTime() >= before && date.getTime() <= System.currentTimeMillis());
        assertTrue(date != demo.currentDate1());
    }
}
