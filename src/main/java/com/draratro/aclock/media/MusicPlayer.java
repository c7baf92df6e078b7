/*
 * Plays one audio file at a time through a single Android MediaPlayer held by an eagerly created
 * singleton. setMusicPlay discards any earlier player and its FileInputStream, opens the file
 * through FileUtil and returns the track duration. stop, fadeOutAndStop and the fade task share
 * the player, stream and isPlaying fields and clear them together. setMusicPlay, stop,
 * fadeOutAndStop and updateVolume synchronize on the instance, and the fade task locks the same
 * monitor. A SoundPool is also built and records whether a sample has loaded.
 */
package com.draratro.aclock.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.badlogic.gdx.Gdx;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.FileUtil;
import jp.zalleza.android.util.LogUtil;

public class MusicPlayer extends LogUtil {
  private static final int INT_VOLUME_MAX = 100;
  private static final int INT_VOLUME_MIN = 0;
  private static final float FLOAT_VOLUME_MAX = 1;
  private static final float FLOAT_VOLUME_MIN = 0;

  private static MusicPlayer instance = new MusicPlayer();
  private Context context = null;
  private FileUtil fileUtil = null;
  private SoundPool soundPool = null;
  private boolean soundPoolLoaded = false;
  private String playFilePath = "";
  private MediaPlayer player = null;
  private FileInputStream fileStream = null;
  private boolean isPlaying = false;

  private LogUtil log = null;

  /**
   * Fade level on a 0 to 100 scale used by updateVolume; fadeOutAndStop resets it to 100 before
   * stepping down.
   */
  private int volume = 1;

  private Timer timer = null;

  private MusicPlayer() {
    log = new LogUtil(this);
    log.setIsDebug(false);

    player = new MediaPlayer();

    // sound pool
    soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    // A load with status 0 marks the pool ready; nothing shown here clears the flag again.
    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
      @Override
      public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (status == 0) {
          soundPoolLoaded = true;
        }
      }
    });
  }

  public static MusicPlayer getInstance() {
    return instance;
  }

  /**
   * 内部または外部ストレージのファイルを再生する。
   *
   * @param filePath
   * @param isExternal
   */
  public synchronized int setMusicPlay(String filePath, boolean isExternal, boolean isLoop) {
    // FileUtil is built lazily from ContextManager when setContext has not supplied one.
    if (this.fileUtil == null) {
      this.fileUtil = new FileUtil(ContextManager.getInstance().getContext());
    }
    File soundFile = this.fileUtil.getData(filePath, isExternal);

    // Stays -1 when any setup step throws, so callers can tell a failed start from a real
    // duration.
    int resultDuration = -1;

    try {
      // Any earlier player is dropped and its stream closed first, so only one player and one open
      // stream are held at a time.
      if (player != null) {
        try {
          player.stop();
          player.release();
        } catch (IllegalStateException e) {
          this.eLog("IllegalStateException ", e);
        } finally {
          player = null;
        }

        if (fileStream != null) {
          fileStream.close();
          fileStream = null;
        }
      }

      player = new MediaPlayer();
      // Starts at full gain, undoing any attenuation left by an earlier fade.
      player.setVolume(FLOAT_VOLUME_MAX, FLOAT_VOLUME_MAX);

      fileStream = new FileInputStream(soundFile);
      FileDescriptor fd = fileStream.getFD();
      // The source is a file descriptor with offset 0 and the file length, so the stream stays
      // open in fileStream until stop or the next play closes it.
      player.setDataSource(fd, 0, soundFile.length());

      if (isLoop) {
        player.setLooping(true);
        player.setOnCompletionListener(null);
      }

      player.prepare();

      player.start();

      isPlaying = true;
      this.playFilePath = filePath; // 再生しているファイルを保存
      // Duration in milliseconds as reported by MediaPlayer.
      resultDuration = player.getDuration();
    } catch (IllegalArgumentException e) {
      this.log.eLog("IllegalArgumentException : ", e);
    } catch (IllegalStateException e) {
      this.log.eLog("IllegalStateException : ", e);
    } catch (IOException e) {
      this.log.eLog("IOException : ", e);
    }

    return resultDuration;
  }

  public void pause() {
    try {
      // The isPlaying flag keeps the call away from a player that stop or a fade has nulled.
      if (isPlaying && player.isPlaying()) {
        player.pause();
      }
    } catch (IllegalStateException e) {
      this.log.eLog("IllegalStateException : ", e);
    }
  }

  public synchronized void stop() {
    if (player != null) {
      try {

        player.stop();
      } catch (IllegalStateException e) {
        this.eLog("IllegalStateException on stop ", e);
      } finally {
        // Release and the field reset sit in finally, so even a failed stop leaves the player null
        // and playFilePath empty.
        player.release();
        player = null;
        this.playFilePath = ""; // 再生しているファイルをクリア
        this.isPlaying = false;
      }
    }

    try {
      if (fileStream != null) {
        fileStream.close();
        fileStream = null;
      }
    } catch (IOException e) {
      this.eLog("STOP", e);
    }
  }

  /**
   * フェードアウトしたのちにストップする。
   *
   * @param duration   フェードアウト時間
   * @param nextAction 次に実行する Runnable
   */
  public synchronized void fadeOutAndStop(final int duration, final Runnable nextAction) {
    // Restarts the fade from 100 and cancels any earlier fade timer, so only one fade runs at a
    // time.
    this.volume = INT_VOLUME_MAX;
    timerRelease();
    final Timer fadeTimer = new Timer(false);
    this.timer = fadeTimer;
    TimerTask task = new TimerTask() {
      @Override
      public void run() {
        // Locking the player's monitor keeps a tick from interleaving with setMusicPlay or stop on
        // another thread.
        synchronized (MusicPlayer.this) {
          // Each tick lowers the level by one; after 100 ticks it reaches 0 and the player is torn
          // down.
          updateVolume(-1);
          if (volume == INT_VOLUME_MIN) {
            if (player != null) {
              try {
                player.stop();
              } catch (IllegalStateException e) {
                log.eLog("IllegalStateException : ", e);
              }
              player.release();
              player = null;
              isPlaying = false;

              if (fileStream != null) {
                try {
                  fileStream.close();
                  fileStream = null;
                } catch (IOException e) {
                  ;
                }
              }
            }

            // The timer cancels itself, and the shared field is cleared only if no newer fade has
            // replaced it.
            fadeTimer.cancel();
            fadeTimer.purge();
            if (timer == fadeTimer) {
              timer = null;
            }

            if (nextAction != null) {
              // nextAction runs on the libGDX application thread, not the timer thread.
              Gdx.app.postRunnable(nextAction);
            }
          }
        }
      }
    };

    // Spreads 100 steps over the duration: 2000 gives a 20 ms period, about 2 s in total;
    // durations under 100 are clamped to a 1 ms period.
    int delay = duration / INT_VOLUME_MAX;
    if (delay < 1) {
      delay = 1;
    }

    this.timer.schedule(task, delay, delay);
  }

  /**
   * ボリューム調整。 100 ... 0 の範囲で調整する。
   *
   * @param delta
   */
  public synchronized void updateVolume(int delta) {
    this.volume = this.volume + delta;
    this.volume = (this.volume > INT_VOLUME_MAX) ? INT_VOLUME_MAX : (this.volume < INT_VOLUME_MIN ? INT_VOLUME_MIN : this.volume);

    // Maps the linear level onto a logarithmic gain 1 - ln(100 - v) / ln(100): v = 50 gives about
    // 0.15, v = 99 gives 1, and v = 100 takes ln 0, yields +infinity and is clamped to 1.
    float fVolume = FLOAT_VOLUME_MAX - (float) Math.log(INT_VOLUME_MAX - this.volume) / (float) Math.log(INT_VOLUME_MAX);
    if (fVolume > FLOAT_VOLUME_MAX) {
      fVolume = FLOAT_VOLUME_MAX;
    } else if (fVolume < FLOAT_VOLUME_MIN) {
      fVolume = FLOAT_VOLUME_MIN;
    }

    if (player != null) {
      player.setVolume(fVolume, fVolume);
    }
  }

  public void resume() {
    try {
      if (isPlaying && !player.isPlaying()) {
        player.start();
      }
    } catch (IllegalStateException e) {
      this.log.eLog("IllegalStateException : ", e);
    }
  }

  public void keySound() {
    if (this.soundPool != null && this.soundPoolLoaded) {
    }
  }

  /**
   * Frees only the SoundPool; the MediaPlayer is left for stop to release.
   */
  public void release() {
    if (this.soundPool != null) {
      this.soundPool.release();
      this.soundPool = null;
    }
  }

  public void timerRelease() {
    if (this.timer != null) {
      this.timer.cancel();
      this.timer.purge();
      this.timer = null;
    }
  }

  public Context getContext() {
    return context;
  }

  /**
   * Replaces FileUtil so later plays resolve files against this context.
   */
  public void setContext(Context context) {
    this.context = context;
    this.fileUtil = new FileUtil(context);
  }

  public boolean isPlaying() {
    return isPlaying;
  }

  public void setPlaying(boolean isPlaying) {
    this.isPlaying = isPlaying;
  }
}
