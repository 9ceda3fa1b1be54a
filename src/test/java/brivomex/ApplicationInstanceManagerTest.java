package brivomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * One running instance: the first start registers, a later start (in this JVM or in another
 * process) is refused and the first one's listener hears about it.
 */
public class ApplicationInstanceManagerTest {

    /**
     * A second program start in its own process: exit code 3 when refused, 0 when it registered.
     */
    public static class SecondStart {
        public static void main(String[] args) {
            // 3 is kept apart from 0 (registered) and from 1, the exit code an uncaught exception
            // gives.
            System.exit(ApplicationInstanceManager.registerInstance() ? 0 : 3);
        }
    }

    @Test
    public void laterStartsAreRefusedAndTheFirstInstanceIsTold() throws Exception {
        final Semaphore told = new Semaphore(0);

        assertTrue("the first start must register", ApplicationInstanceManager.registerInstance());
        // The listener is set after this JVM has registered, so the refusals below are what it
        // hears.
        ApplicationInstanceManager.setApplicationInstanceListener(new ApplicationInstanceManager.ApplicationInstanceListener() {
            @Override
            public void onNewInstance() {
                told.release();
            }
        });

        assertFalse("a second start in this JVM must be refused", ApplicationInstanceManager.registerInstance());
        // Notification may arrive on another thread, so this waits up to 10 seconds for it.
        assertTrue("the running instance's listener must be told", told.tryAcquire(10, TimeUnit.SECONDS));

        // Runs the same java executable as this JVM, falling back to "java" on the path.
        String java = ProcessHandle.current().info().command().orElse("java");
        // Headless so the child opens no window. The same classpath lets it load SecondStart and
        // the manager.
        Process second = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                SecondStart.class.getName()).inheritIO().start();
        // waitFor returns false on timeout; exitValue would throw on a process still running.
        assertTrue(second.waitFor(60, TimeUnit.SECONDS));
        assertEquals("a second process must be refused", 3, second.exitValue());
        // Each refusal releases one permit, so this needs a second notification, not the first one
        // again.
        assertTrue("the running instance's listener must be told of the other process", told.tryAcquire(10, TimeUnit.SECONDS));
    }
}
