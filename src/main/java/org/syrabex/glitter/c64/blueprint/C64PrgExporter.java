/*
 * Exports a C64 blueprint as a .prg file. It builds the program through C64ProjectBPReader, takes
 * the bytes and start address that the data store hands to useData, and writes them after a
 * two-byte address header before logging the result. Build and write failures are logged rather
 * than thrown.
 */
package org.syrabex.glitter.c64.blueprint;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.syrabex.glitter.blueprint.BPC64Project;
import org.syrabex.jumpled.appbuild.JExecutionFailedException;
import org.syrabex.jumpled.appbuild.JProjectBuild;
import org.syrabex.jumpled.memory.ByteBlock;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.SimpleLogger;

/**
 * The C64 project's exporter: writes the program as a .prg file, the load address (low byte
 * first) and then the bytes the runner pokes into memory from there.
 */
public final class C64PrgExporter {

  private C64PrgExporter() {
  }

  public static void export(JProjectBuild compiler, BPC64Project project, File file, SimpleLogger logger,
      AlgorithmCallback callback) throws AlgorithmHaltedException {
    // A one-slot array, because the lambda below cannot assign a local variable.
    final byte[][] prg = new byte[1][];
    try {
      C64ProjectBPReader.build(compiler, project, callback).getDataStore()
          .getData(memData -> memData.useData((data, address) -> {
            prg[0] = toPrg(data, address);
            return true;
          }));
      Files.write(file.toPath(), prg[0]);
      // The two header bytes are not counted.
      logger.log("Exported " + file + ": " + (prg[0].length - 2) + " bytes to load at " + C64ProjectBPReader.LOAD_ADDRESS);
    } catch (JExecutionFailedException e) {
      // A failed build is logged together with its execution info.
      logger.logError("The program cannot be exported:");
      e.outputExecutionInfo(logger);
    } catch (IOException e) {
      logger.logError("Cannot write " + file + ": " + e.getMessage());
    }
  }

  private static byte[] toPrg(ByteBlock data, int address) {
    final byte[] prg = new byte[data.size() + 2];
    // Low byte first: 49152 gives 0, then 192.
    prg[0] = (byte) address;
    prg[1] = (byte) (address >> 8);
    for (int i = 0; i < data.size(); i++) {
      prg[i + 2] = (byte) data.getByteAt(i).asInt();
    }
    return prg;
  }
}
