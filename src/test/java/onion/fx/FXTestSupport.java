/*
 * Starts the JavaFX platform once and runs each test block as one FX task, rethrowing on the test
 * thread whatever the block threw.
 */
package onion.fx;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;

/** Starts the JavaFX toolkit once and runs test code on its thread. */
public final class FXTestSupport {

  private static boolean started_;

  private FXTestSupport() {
  }

  public interface FXCode {
    void run() throws Exception;
  }

  public static synchronized void onFX(FXCode code) throws Exception {
    if (!started_) {
      CountDownLatch up = new CountDownLatch(1);
      // The latch waits until the toolkit is up; with implicit exit off, closing the last test
      // window leaves it running for later tests.
      Platform.startup(up::countDown);
      Platform.setImplicitExit(false);
      up.await();
      started_ = true;
    }
    AtomicReference<Throwable> failure = new AtomicReference<>();
    CountDownLatch done = new CountDownLatch(1);
    Platform.runLater(() -> {
      try {
        code.run();
      } catch (Throwable t) {
        failure.set(t);
      }
      done.countDown();
    });
    // A block still running after 30 seconds fails the test.
    if (!done.await(30, TimeUnit.SECONDS)) {
      throw new AssertionError("FX code did not finish");
    }
    if (failure.get() instanceof Exception) {
      throw (Exception) failure.get();
    }
    if (failure.get() != null) {
      throw (Error) failure.get();
    }
  }
}
