// Stands in for the device's EGL/GL driver: android-all's GLImpl binds native code when its class loads
// (Robolectric does not instrument the javax.microedition.khronos classes that create it, as EGL10.EGL_NO_CONTEXT).
// Run/test class path only; the GL calls go to DeviceGL20.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
