/*
 * Runs a project at a fixed frame rate on a pool thread: each loop step advances the root object
 * by one timestep unless paused, sleeps for one frame, then asks the callback whether to stop.
 * Green flag, stop and pause changes from other threads take accessLock_, the same lock held
 * around each timestep, so they land between timesteps. A breakpoint thrown during a timestep
 * pauses the loop.
 */
package org.syrabex.glitter.internalrunner;

import javafx.application.Platform;

import onion.fx.FXDelayedElement;

import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.thread.XRunnable;

public final class BPBasedSimpleRunnerThread implements XRunnable {
  private final RunnerStage runner_;
  private final int framesPerSecond_;
  private final FXDelayedElement delayedFX_;
  private final SimpleLogger outputLogger_;
  private final IRRootObject rootObject_;
  private final Object accessLock_ = new Object();
  /**
   * Volatile so the lock-free reads in isPaused and at the top of the loop see the latest write.
   */
  private volatile boolean isPaused_ = false;

  public BPBasedSimpleRunnerThread(RunnerStage runner, IRRootObject rootObject, int framesPerSecond, FXDelayedElement delayedFX, SimpleLogger outputLogger) {
    runner_ = runner;
    rootObject_ = rootObject;
    framesPerSecond_ = framesPerSecond;
    delayedFX_ = delayedFX;
    outputLogger_ = outputLogger;
  }

  public void doGreenFlagFX() {
    synchronized (accessLock_) {
      rootObject_.receiveGreenFlag();
    }
  }

  public void setPaused(boolean isPaused) {
    synchronized (accessLock_) {
      isPaused_ = isPaused;
    }
  }

  public boolean togglePaused() {
    // Under the lock, so a breakpoint's pause in the timestep is not lost.
    synchronized (accessLock_) {
      return isPaused_ = !isPaused_;
    }
  }


  public boolean isPaused() {
    return isPaused_;
  }

  public void doStopFX() {
    synchronized (accessLock_) {
      rootObject_.receiveStopAll();
    }
  }

  @Override
  public void run(final AlgorithmCallback callback) throws AlgorithmHaltedException {
    IRRootObject rootObject = rootObject_;
    // The delayed stage element is attached on the FX thread once the loop begins.
    Platform.runLater( ()-> delayedFX_.doAddFX() );
    // Integer division: 30 frames per second gives 1000/30 = 33 ms. A rate of zero throws
    // ArithmeticException. The sleep does not subtract the timestep's own time, so the real frame
    // period is the step time plus this.
    final long sleepTime = 1000/framesPerSecond_;
    int count = 0;
    while(true) {
      count++;
      if (!isPaused_) {
        // either one of these handlers might notify the user of the pause request through
        // the pauseStateChangedFX handler, running the notification through the FX thread
        // and not this one.
        synchronized(accessLock_) {
          try {
            rootObject.primaryTimestep();
          } catch (ObjectBreakpointReachedException e) {
            isPaused_ = true;
          }
        }
      }
      // Heartbeat every 100 loop steps; paused steps are counted too.
      if ((count%100)==0) Debug.println("--HB:"+count);
      try {
        Thread.sleep(sleepTime);
      } catch (InterruptedException e) {
      }
      // The loop has no other exit, so the run ends only when this call throws
      // AlgorithmHaltedException.
      callback.queryPleaseStop();
    }

  }
}
