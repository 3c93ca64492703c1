// Stand-in for the emulator's C64. No 6502 is emulated: this is 64 KB of memory, a reset that
// writes a start screen, the keyboard and joystick ports as the CIA reads them, and typing a SYS
// onto the screen. A program poked into memory stays there and never runs.
package emu.c64;

import java.io.File;

import emu.cbmx.JoystickManagerX;
import emu.cbmx.SimpleJavaMatrix;
import emu.display.VDUDetails;
import emu.display.VDUDisplayI;

import flappy.walnut.base.FlappyPrefs;

import org.syrabex.jumpled.flappy.DebugHandler;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.thread.TaskScheduler;

public final class C64Base {

  /** The CIA's port A: keyboard rows written, joystick 2 read. */
  private static final int PORT_A = 56320;
  /** The CIA's port B: keyboard columns and joystick 1 read. */
  private static final int PORT_B = 56321;

  private static final ThreadLocal<Boolean> IN_ACTION = ThreadLocal.withInitial(() -> Boolean.FALSE);

  private final byte[] memory_ = new byte[65536];
  private final TaskScheduler scheduler_;
  private final VDUDisplayI display_;
  private final VDUDetails screen_ = VicIICore.createVDUDetails();
  private final SimpleJavaMatrix keyboard_;
  private final JoystickManagerX joysticks_;
  private final FlappyPrefs prefs_;
  private final SimpleLogger logger_;
  private final DebugHandler debugger_;
  private int cursorRow_;

  private C64Base(TaskScheduler scheduler, VDUDisplayI display, SimpleJavaMatrix keyboard, JoystickManagerX joysticks,
      FlappyPrefs prefs, SimpleLogger logger, DebugHandler debugger) {
    this.scheduler_ = scheduler;
    this.display_ = display;
    this.keyboard_ = keyboard;
    this.joysticks_ = joysticks;
    this.prefs_ = prefs;
    this.logger_ = logger;
    this.debugger_ = debugger;
  }

  /** The ROM folder is not read: with no 6502 there is nothing to run its code. */
  public static C64Base createWithRomFolder(File romFolder, TaskScheduler scheduler, VDUDisplayI display,
      SimpleJavaMatrix keyboard, JoystickManagerX joysticks, FlappyPrefs prefs, SimpleLogger logger,
      DebugHandler debugger) {
    return new C64Base(scheduler, display, keyboard, joysticks, prefs, logger, debugger);
  }

  /** Clears memory, sets the colours of the settings and writes the start screen. */
  public synchronized void reset() {
    java.util.Arrays.fill(memory_, (byte) 0);
    java.util.Arrays.fill(memory_, screen_.getScreenAddress(),
        screen_.getScreenAddress() + screen_.getColumns() * screen_.getRows(), (byte) ' ');
    memory_[PORT_A] = (byte) 0xFF;
    memory_[screen_.getBorderRegister()] = (byte) prefs_.getBorderColour();
    memory_[screen_.getBackgroundRegister()] = (byte) prefs_.getBackgroundColour();
    cursorRow_ = 1;
    writeLine("    **** NO 6502 EMULATED: STAND-IN ****");
    writeLine("");
    writeLine(" 64K RAM SYSTEM");
    writeLine("");
    writeLine("READY.");
    display_.memoryChanged(this::readMemByte);
  }

  // Letters become screen codes 1 to 26; digits, space and signs keep their codes.
  private void writeLine(String text) {
    int at = screen_.getScreenAddress() + (cursorRow_ % screen_.getRows()) * screen_.getColumns();
    for (int i = 0; i < text.length() && i < screen_.getColumns(); i++) {
      char c = text.charAt(i);
      memory_[at + i] = (byte) (c >= 'A' && c <= 'Z' ? c - 'A' + 1 : c);
    }
    cursorRow_++;
  }

  /** Runs the action on the scheduler after the delay; only such actions may change memory. */
  public void queueGeneralAction(Runnable action, long delayMillis) {
    scheduler_.scheduleOnce(() -> {
      IN_ACTION.set(Boolean.TRUE);
      try {
        action.run();
      } finally {
        IN_ACTION.set(Boolean.FALSE);
        display_.memoryChanged(this::readMemByte);
      }
    }, delayMillis);
  }

  /** Fails when memory is being changed outside an action queued on the machine. */
  public static void assertClean() {
    if (!IN_ACTION.get()) {
      throw new IllegalStateException("C64 memory may only be changed from a queued action");
    }
  }

  public synchronized void pokeMemByte(int address, int value) {
    memory_[address & 0xFFFF] = (byte) value;
  }

  /** Memory, except the CIA ports, which read the keyboard and the joysticks (0 bits pressed). */
  public synchronized int readMemByte(int address) {
    int value = memory_[address & 0xFFFF] & 0xFF;
    if (address == PORT_A) {
      return value & ~joysticks_.getPortState(2) & 0xFF;
    }
    if (address == PORT_B) {
      return keyboard_.readColumns(memory_[PORT_A] & 0xFF) & ~joysticks_.getPortState(1) & 0xFF;
    }
    return value;
  }

  /** Types "SYS address" onto the screen, as the user would, and starts the program there. */
  public void doTypeSys(int address) {
    synchronized (this) {
      writeLine("SYS " + address);
    }
    logger_.log("SYS " + address);
    display_.memoryChanged(this::readMemByte);
    debugger_.programStarted(address);
  }
}
