// Stands in for the device's EGL/GL driver: android-all's EGLContext hands out an EGL that binds native code,
// and Robolectric does not instrument javax.*. Run/test class path only. This EGL has one display and
// config and no surface: AndroidGraphics checks for OpenGL ES 2.0 and reads the config; GdxHost drives the frames.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * An EGL that succeeds at every call while creating nothing real.
 */
public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = new DeviceEGL();

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

	private static class DeviceEGL implements EGL10 {
		private final EGLDisplay display = new EGLDisplay() { };
		private final EGLConfig config = new EGLConfig() { };

		public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
			if (configs != null && config_size > 0) configs[0] = config;
			// Reports one config whatever attrib_list asks for.
			num_config[0] = 1;
			return true;
		}
		public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
			switch (attribute) {
			case EGL_RED_SIZE: case EGL_GREEN_SIZE: case EGL_BLUE_SIZE: case EGL_ALPHA_SIZE: case EGL_STENCIL_SIZE: value[0] = 8; return true;
			case EGL_DEPTH_SIZE: value[0] = 16; return true;
			// Unknown attributes read 0 and succeed, where real EGL returns false.
			default: value[0] = 0; return true;
			}
		}
		public EGLDisplay eglGetDisplay(Object native_display) { return display; }
		public boolean eglInitialize(EGLDisplay display, int[] major_minor) { if (major_minor != null) { major_minor[0] = 1; major_minor[1] = 4; } return true; }
		public boolean eglTerminate(EGLDisplay display) { return true; }
		/**
		 * Stays EGL_NO_CONTEXT even after eglMakeCurrent succeeds.
		 */
		public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
		public EGLDisplay eglGetCurrentDisplay() { return display; }
		public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
		public int eglGetError() { return EGL_SUCCESS; }
		public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) { return eglChooseConfig(display, null, configs, config_size, num_config); }
		public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { return false; }
		/**
		 * Returns EGL_NO_CONTEXT, the value real EGL gives only on failure; the surface creators
		 * likewise return EGL_NO_SURFACE.
		 */
		public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) { return EGL_NO_CONTEXT; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) { return EGL_NO_SURFACE; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) { return EGL_NO_SURFACE; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) { return EGL_NO_SURFACE; }
		public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
		public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
		public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
		public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
		public String eglQueryString(EGLDisplay display, int name) { return ""; }
		public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
		public boolean eglReleaseThread() { return true; }
		public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
		public boolean eglWaitGL() { return true; }
		public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
	}
}
