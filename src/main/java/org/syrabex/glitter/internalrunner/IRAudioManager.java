package org.syrabex.glitter.internalrunner;

import java.io.File;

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

  public IRAudioManager(BPSound[] sounds) {
    sounds_ = sounds;
    clips_ = new AudioClip[sounds.length];
    seconds_ = new double[sounds.length];
    for (int i = 0; i < sounds.length; i++) {
      seconds_[i] = readSeconds(sounds[i].getSoundFile());
    }
  }

  private static double readSeconds(File file) {
    try {
      AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
      return format.getFrameLength() / (double)format.getFormat().getFrameRate();
    } catch (Exception e) {
      Debug.println("no length for sound", file, e);
      return 0;
    }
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
