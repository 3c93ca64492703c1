package org.syrabex.glitter.internalrunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import javafx.scene.media.AudioClip;

import org.syrabex.glitter.blueprint.BPSound;
import org.syrabex.glitter.general.index.SoundIndex;
import org.syrabex.glitter.internalrunner.blueprint.IRProcess;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * Plays a run's sounds. A sound's length is read from its file, so play-and-wait waits as long
 * on a machine with no sound device, where the clip plays silently or not at all.
 */
public class IRAudioManager {
  private final BPSound[] sounds_;
  private final AudioClip[] clips_;
  private final double[] seconds_;
  private volatile double volume_ = 100;
  /** Layer III bit rates in kbit/s by header index: MPEG 1, then MPEG 2 and 2.5. */
  private static final int[][] MP3_KBITS = {{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
      {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
  private static final int[] MP3_RATES = {44100, 48000, 32000};

  public IRAudioManager(BPSound[] sounds) {
    sounds_ = sounds;
    clips_ = new AudioClip[sounds.length];
    seconds_ = new double[sounds.length];
    for (int i = 0; i < sounds.length; i++) {
      seconds_[i] = readSeconds(sounds[i].getSoundFile());
    }
  }

  static double readSeconds(File file) {
    try {
      if (file.getName().toLowerCase().endsWith(".mp3")) {
        // javax.sound.sampled reads no MP3, so its length is worked out from its frames.
        return readMp3Seconds(Files.readAllBytes(file.toPath()));
      }
      AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
      return format.getFrameLength() / (double)format.getFormat().getFrameRate();
    } catch (Exception e) {
      Debug.println("no length for sound", file, e);
      return 0;
    }
  }

  /**
   * The samples of each MPEG layer III frame over its sample rate, stepping from frame header to
   * frame header after any ID3v2 tag, up to the first byte that starts no frame.
   */
  private static double readMp3Seconds(byte[] b) throws IOException {
    int i = (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3')
        ? 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f)) : 0;
    double seconds = 0;
    while (i + 3 < b.length && (b[i] & 0xff) == 0xff && (b[i + 1] & 0xe6) == 0xe2) {
      // Version 3 is MPEG 1, 2 is MPEG 2 and 0 is MPEG 2.5, which halve and quarter the rates.
      int version = (b[i + 1] >> 3) & 3;
      int kbits = MP3_KBITS[version == 3 ? 0 : 1][(b[i + 2] >> 4) & 15];
      int rate = MP3_RATES[(b[i + 2] >> 2) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
      int samples = (version == 3) ? 1152 : 576;
      if (kbits == 0) {
        throw new IOException("free format MP3");
      }
      seconds += samples / (double)rate;
      i += samples / 8 * kbits * 1000 / rate + ((b[i + 2] >> 1) & 1);
    }
    if (seconds == 0) {
      throw new IOException("no MP3 frame");
    }
    return seconds;
  }

  /** Starts the sound with the name and returns its length in seconds; a missing name is the script's runtime error. */
  public double play(String name, IRProcess process, CompileObjectMark mark) {
    for (int i = 0; i < sounds_.length; i++) {
      if (sounds_[i].getSoundName().equals(name)) {
        return play(i);
      }
    }
    process.error("No sound is named " + name, mark);
    return 0;
  }

  public double play(SoundIndex soundIndex, IRProcess process, CompileObjectMark mark) {
    for (int i = 0; i < sounds_.length; i++) {
      if (sounds_[i].getSoundIndex().getIndex() == soundIndex.getIndex()) {
        return play(i);
      }
    }
    process.error("No sound has the number " + soundIndex.getIndex(), mark);
    return 0;
  }

  private synchronized double play(int i) {
    try {
      if (clips_[i] == null) {
        clips_[i] = new AudioClip(sounds_[i].getSoundFile().toURI().toString());
      }
      clips_[i].play(volume_ / 100);
    } catch (RuntimeException e) {
      Debug.println("sound not played", sounds_[i].getSoundName(), e);
    }
    return seconds_[i];
  }

  public double getVolume() {
    return volume_;
  }

  public synchronized void stopAll() {
    for (AudioClip clip : clips_) {
      if (clip != null) {
        clip.stop();
      }
    }
  }

  public void disengage() {
    stopAll();
  }
}
