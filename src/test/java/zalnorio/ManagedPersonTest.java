/*
 * Calls ManagedPerson.addLogin from four threads at once, each adding 1000 distinct emails, and
 * expects all 4000 to be kept.
 */
package zalnorio;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ManagedPersonTest {

    @Test
    public void loginsAtTheSameMomentAreAllKept() throws Exception {
        ManagedPerson managedPerson = new ManagedPerson();
        ExecutorService requests = Executors.newFixedThreadPool(4);
        // Every task waits on this latch, so all four begin adding at the same moment after
        // countDown.
        CountDownLatch start = new CountDownLatch(1);
        for (int thread = 0; thread < 4; thread++) {
            String prefix = "person" + thread + "-";
            requests.submit(() -> {
                start.await();
                for (int login = 0; login < 1000; login++) {
                    managedPerson.addLogin(prefix + login + "@test.de");
                }
                return null;
            });
        }
        start.countDown();
        requests.shutdown();
        requests.awaitTermination(1, TimeUnit.MINUTES);
        // The prefixes make every email unique, so any lost concurrent add shows up as fewer than
        // 4000 logins.
        assertEquals(4000, managedPerson.getLogins().size());
    }
}
