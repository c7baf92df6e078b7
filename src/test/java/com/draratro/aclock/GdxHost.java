package com.draratro.aclock;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.draratro.aclock.stubs.device.DeviceGL20;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the GL thread for a libGDX app (AndroidApplication or AndroidDaydream, after initialize()) under
 * Robolectric, where the GLSurfaceView never gets a surface: hands AndroidGraphics the stand-in GL, creates and
 * sizes the surface (create() and resize() at the display's size) and draws frames 16 ms apart, in libGDX's
 * delta time and in the main looper's clock alike.
 */
public class GdxHost {
	public static final long FRAME_MILLIS = 16;

	public final AndroidGraphics graphics;
	public final DeviceGL20 gl = new DeviceGL20();
	/** AndroidGraphics asks the GL10 it is handed only for glGetString and glViewport. */
	private final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> method.getName().equals("glGetString") ? gl.glGetString((Integer) args[0]) : null);

	public GdxHost(Application app) {
		graphics = (AndroidGraphics) app.getGraphics();
		setGL();
		graphics.onSurfaceCreated(gl10, null);
		setGL();
		graphics.onSurfaceChanged(gl10, graphics.getWidth(), graphics.getHeight());
	}

	private void setGL() {
		graphics.setGL20(gl);
		Gdx.gl = gl;
		Gdx.gl20 = gl;
	}

	/** Draws n frames, each 16 ms after the last; after each, the main looper runs what falls due in those 16 ms. */
	public GdxHost frames(int n) {
		return frames(n, FRAME_MILLIS);
	}

	/** Draws n frames, each millis after the last (in libGDX's delta time and the main looper's clock). */
	public GdxHost frames(int n, long millis) {
		for (int i = 0; i < n; i++) {
			ReflectionHelpers.setField(graphics, "lastFrameTime", System.nanoTime() - millis * 1_000_000);
			graphics.onDrawFrame(gl10);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
		}
		return this;
	}

	/**
	 * Runs a lifecycle step (controller.pause(); finish() then pause(); a dream's stop) and returns when the GL
	 * thread is done with it. AndroidGraphics hands pause() to GLSurfaceView's thread as an event, which runs here
	 * too, and for dispose() waits for that thread's next frame, which here is queued as an event when it waits.
	 */
	public void lifecycle(Runnable step) throws InterruptedException {
		GLSurfaceView view = (GLSurfaceView) graphics.getView();
		AtomicBoolean done = new AtomicBoolean();
		Thread watcher = new Thread(() -> {
			while (!(Boolean) ReflectionHelpers.getField(graphics, "destroy")) {
				if (done.get()) return;
				Thread.onSpinWait();
			}
			view.queueEvent(() -> graphics.onDrawFrame(gl10));
		}, "GdxHost destroy watcher");
		watcher.start();
		step.run();
		done.set(true);
		watcher.join();
		// A GL thread that the step ended (view detached) has finished its events already; it may end while we wait.
		Thread glThread = ReflectionHelpers.getField(view, "mGLThread");
		CountDownLatch idle = new CountDownLatch(1);
		view.queueEvent(idle::countDown);
		while (!idle.await(10, TimeUnit.MILLISECONDS) && glThread.isAlive()) {
			Thread.onSpinWait();
		}
	}
}
