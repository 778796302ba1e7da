/*
 * Holds small stand-alone routines that each do one thing with the clock, exceptions or console
 * output. Some read System.currentTimeMillis and print which way time seemed to move. Some raise a
 * checked Exception and rethrow it wrapped in a RuntimeException. Others print a greeting, run an
 * empty counted loop, or return a Date for the current moment. There are no fields, so no method
 * shares state with another, and any of them can be called in any order, any number of times.
 */
package com.galvavio.hnfycadpic.speed.demo;

import java.util.Date;

/**
 * Has only the implicit no-argument constructor, so new TimingDemo() is all a caller needs before
 * using the instance methods; the sayHello methods are static and need no instance at all.
 */
public class TimingDemo {
    /**
     * Never returns normally: every call ends by throwing a RuntimeException, so code after a call
     * to it never runs, although the compiler accepts it because the method is declared void.
     */
    public void throwError1() {
        try {
            // The checked Exception is created and thrown inside the same try, so the catch below
            // always receives it, carrying the message Failed.
            throw new Exception("Failed");
        } catch (Exception e) {
            // Wrapping lets the method omit a throws clause. The wrapper's getCause() is the
            // Exception above, and its getMessage() is the cause's toString(),
            // java.lang.Exception: Failed, not just Failed.
            throw new RuntimeException(e);
        }
    }

    /**
     * Prints one of three lines to standard output and returns nothing; which line it prints
     * depends on up to three separate clock readings taken one after another.
     */
    public void checkClock1() {
        // This first reading, in milliseconds since the epoch, is the baseline that the later
        // readings are compared against.
        long time = System.currentTimeMillis();

        // Each condition calls currentTimeMillis again instead of reusing one later reading, so
        // the second and third tests can see different values. currentTimeMillis follows the wall
        // clock, so this branch is taken if the system time is set back between the first two
        // reads.
        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            // Two reads that fall in the same millisecond compare equal, so this prints whenever
            // the third read lands in the baseline's millisecond.
            System.out.println("Time stood still!");
        } else {
            // Also reached if the clock is set back between the second and third reads, because
            // the third read is checked only for equality with the baseline.
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * A caller that wants to carry on after this must catch RuntimeException, and can reach the
     * original Exception through getCause().
     */
    public void throwError2() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            // RuntimeException is unchecked, so callers compile without a try/catch even though
            // every call fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * Output goes through System.out, so a caller that redirects standard output with
     * System.setOut captures the printed line there.
     */
    public void checkClock2() {
        long time = System.currentTimeMillis();

        // True only when the second read is strictly below the first. Example: time = 5000, and a
        // clock adjustment makes the next read 4998.
        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * A printed stack trace of the thrown wrapper starts in this method, with the wrapped
     * Exception listed under Caused by.
     */
    public void throwError3() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes no input and keeps no result, so the one printed line is the only effect a caller can
     * observe.
     */
    public void checkClock3() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Reads the clock at most three times: once for the baseline, once for the first test, and a
     * third time only if the first test fails.
     */
    public void checkClock4() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Whichever branch runs, the method completes normally; none of the three branches throws.
     */
    public void checkClock26() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClock6() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Each call allocates two new exception objects, an Exception and the RuntimeException around
     * it; nothing is reused between calls.
     */
    public void throwError4() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Because the tests run in order, the backward-time message wins: once the first test is true,
     * no third read is taken.
     */
    public void checkClock7() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClock8() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * A test that calls this should expect RuntimeException; an assertion on its message sees the
     * cause's string form, not the bare word Failed.
     */
    public void throwError5() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The outcome depends only on timing, so two calls in a row can print different lines.
     */
    public void checkClock9() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void throwError6() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The comparisons do no arithmetic on the readings, so they cannot overflow; each is a plain
     * long comparison.
     */
    public void checkClock10() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClock11() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void throwError7() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void checkClock12() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void throwError8() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void checkClock13() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * The catch parameter is Exception, so it would catch any exception raised in the try; the
     * throw on the line above is the only one that can occur there.
     */
    public void throwError9() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void throwError10() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void throwError11() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls on several threads at once each take their own readings in local variables, so they do
     * not affect one another's result.
     */
    public void checkClock14() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void throwError12() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void checkClock27() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void throwError13() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void throwError14() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void throwError15() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The stack trace is filled in when each exception is constructed, so both the cause and the
     * wrapper record this method as their origin.
     */
    public void throwError22() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void checkClock16() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void throwError17() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The printed text is fixed; only the choice among the three messages varies between calls.
     */
    public void checkClock28() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClock18() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClock19() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClock20() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClock21() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void throwError18() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The baseline is a local long, so each call starts fresh and is not affected by readings from
     * earlier calls.
     */
    public void checkClock22() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClock23() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClock24() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void throwError19() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void throwError20() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The else branch covers every case the two tests leave out, so exactly one line is printed
     * per call.
     */
    public void checkClock25() {
        long time = System.currentTimeMillis();

        if (System.currentTimeMillis() < time) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == time) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Callers cannot tell this apart from the other throwing methods by the exception alone, since
     * the type and message are the same; only the stack trace names the method.
     */
    public void throwError21() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Static, so it is called as TimingDemo.sayHello1(...) without an instance. Its parameter list
     * matches a main method, but the name is not main, so the java launcher will not start the
     * program here.
     */
    public static void sayHello1(final String[] args) {
        // println writes Hello followed by the platform's line separator.
        System.out.println("Hello");
    }

    public static void sayHello2(final String[] args) {
        System.out.println("Hello");
    }

    /**
     * Concurrent calls from several threads each print one whole line, because PrintStream.println
     * writes the text and the line separator under one lock.
     */
    public static void sayHello3(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello23(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello5(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello6(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello7(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello8(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello9(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello10(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello11(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello12(final String[] args) {
        System.out.println("Hello");
    }

    /**
     * Returns nothing and reads no state, so repeated calls print the same line each time.
     */
    public static void sayHello13(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello14(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello15(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello16(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello17(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello18(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello19(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello20(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello21(final String[] args) {
        System.out.println("Hello");
    }

    public static void sayHello22(final String[] args) {
        System.out.println("Hello");
    }

    /**
     * Counts i from 0 up to 9 with an empty body, then returns; it prints nothing, returns nothing
     * and changes no state.
     */
    public void waitLoop1() {
        // The bound is exclusive: the body runs ten times, for i = 0 through 9, and the test i <
        // 10 is evaluated eleven times, failing on the last.
        for (int i = 0; i < 10; i++) {

        }
    }

    /**
     * Returns a new Date holding the current time in milliseconds since the epoch. Each call
     * builds a separate object, so a caller can change the one it gets without affecting anyone
     * else's.
     */
    public Date currentDate1() {
        // The no-argument Date constructor reads System.currentTimeMillis, so the value is on the
        // same clock the checkClock methods compare.
        return new Date();
    }

    public void waitLoop2() {
        for (int i = 0; i < 10; i++) {

        }
    }

    /**
     * The counter is local to each call, so concurrent calls on one instance do not interfere.
     */
    public void waitLoop30() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public void waitLoop4() {
        for (int i = 0; i < 10; i++) {

        }
    }

    /**
     * Two calls within the same millisecond return Dates that are equal by equals() but are still
     * different objects.
     */
    public Date currentDate2() {
        return new Date();
    }

    public Date currentDate3() {
        return new Date();
    }

    public Date currentDate4() {
        return new Date();
    }

    /**
     * Running time is not a fixed delay: it depends on the JVM and the hardware, and the loop
     * never sleeps or waits on anything.
     */
    public void waitLoop5() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public void waitLoop6() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public Date currentDate5() {
        return new Date();
    }

    public void waitLoop31() {
        for (int i = 0; i < 10; i++) {

        }
    }

    /**
     * Date is mutable, so setTime on the returned object changes that object and no other.
     */
    public Date currentDate23() {
        return new Date();
    }

    public void waitLoop8() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public Date currentDate24() {
        return new Date();
    }

    public void waitLoop9() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public void waitLoop10() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public void waitLoop11() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public Date currentDate9() {
        return new Date();
    }

    public void waitLoop12() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public void waitLoop13() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public void waitLoop14() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public void waitLoop15() {
        for (int i = 0; i < 10; i++) {

        }
    }

    /**
     * toString() on the result formats it in the JVM's default time zone; the stored millisecond
     * value itself carries no zone.
     */
    public Date currentDate8() {
        return new Date();
    }

    public Date currentDate10() {
        return new Date();
    }

    /**
     * The loop variable is an int that reaches at most 10, far from its limit.
     */
    public void waitLoop16() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public Date currentDate11() {
        return new Date();
    }

    public Date currentDate12() {
        return new Date();
    }

    public void waitLoop32() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public void waitLoop18() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public Date currentDate25() {
        return new Date();
    }

    public void waitLoop33() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public void waitLoop20() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public void waitLoop21() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public void waitLoop22() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public Date currentDate26() {
        return new Date();
    }

    public void waitLoop23() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public Date currentDate15() {
        return new Date();
    }

    public Date currentDate16() {
        return new Date();
    }

    public void waitLoop24() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public void waitLoop25() {
        for (int i = 0; i < 10; i++) {

        }
    }

    /**
     * Anything put into the body would run exactly ten times per call, with i available as the
     * pass index from 0 to 9.
     */
    public void waitLoop34() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public Date currentDate17() {
        return new Date();
    }

    public Date currentDate18() {
        return new Date();
    }

    public void waitLoop27() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public void waitLoop28() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public void waitLoop29() {
        for (int i = 0; i < 10; i++) {

        }
    }

    /**
     * Returns only after all ten passes; there is no break or early return.
     */
    public void waitLoop35() {
        for (int i = 0; i < 10; i++) {

        }
    }

    public Date currentDate19() {
        return new Date();
    }

    public Date currentDate20() {
        return new Date();
    }

    public Date currentDate21() {
        return new Date();
    }

    /**
     * Never returns null; the result is always a newly constructed Date.
     */
    public Date currentDate22() {
        return new Date();
    }

}
