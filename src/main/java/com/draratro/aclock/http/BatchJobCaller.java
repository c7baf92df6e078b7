/*
 * Wraps a BatchJob as a Callable so its work can be submitted to an executor, then hands the
 * finished job to EventManager on the libGDX application thread via Gdx.app.postRunnable. By
 * default call() runs the batch sequence and reports batchLoadEnd. Calling setDownloadHeritage
 * before call() switches it to downloading one heritage zip and reporting defaultHeritageLoadEnd
 * instead. The mode and heritage fields are read only when call() runs, so they must be set
 * beforehand.
 */
package com.draratro.aclock.http;

import com.badlogic.gdx.Gdx;
import com.draratro.aclock.control.EventManager;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.data.HeritageFile;

import java.util.concurrent.Callable;

import jp.zalleza.android.util.CallBack;

public class BatchJobCaller implements Callable<BatchJob> {
  public static final int MODE_SEQUENCE = 0; // default
  public static final int MODE_LOAD_HERITAGE = 1;

  private BatchJob batchJob = null;
  private int mode = MODE_SEQUENCE;
  private Heritage heritage = null;
	private HeritageFile heritageFile = null;
  private Boolean needStorageCopy = false;
  private CallBack heritageDownloadStartCallback = null;

  public BatchJobCaller(BatchJob batchJob, CallBack heritageDownloadStartCallback) {
    this(batchJob);
    this.heritageDownloadStartCallback = heritageDownloadStartCallback;
  }

  public BatchJobCaller(BatchJob batchJob) {
    this.batchJob = batchJob;
  }

  public void setDownloadHeritage(Heritage h, HeritageFile hf) {
    setDownloadHeritage(h, hf, false);
  }

  /**
   * Switches the caller to heritage mode and stores the heritage pair that call() will pass to
   * heritageZipDownload.
   */
  public void setDownloadHeritage(Heritage h, HeritageFile hf, boolean needStorageCopy) {
    this.heritage = h;
    this.heritageFile = hf;
    this.needStorageCopy = needStorageCopy;
    this.mode = MODE_LOAD_HERITAGE;
  }

  @Override
  public BatchJob call() throws Exception {
    // A mode matching neither case skips both branches, so the job is returned untouched and no
    // event is posted.
    switch (mode) {
      case MODE_SEQUENCE:
        batchJob.doBatchSequence(true, heritageDownloadStartCallback);
        // The end event is posted rather than invoked here, so EventManager is reached on the
        // application thread instead of the calling thread.
        Gdx.app.postRunnable(new Runnable() {
          @Override
          public void run() {
            EventManager.getInstance().batchLoadEnd(batchJob);
          }
        });
        break;
      case MODE_LOAD_HERITAGE:
        batchJob.heritageZipDownload(heritage, heritageFile, true);
        Gdx.app.postRunnable(new Runnable() {
          @Override
          public void run() {
            EventManager.getInstance().defaultHeritageLoadEnd(batchJob);
          }
        });
        break;
    }
    return batchJob;
  }
}
