/*
 * Stand-in for the phone's display, for Robolectric, the app's host. Under Robolectric a
 * SurfaceView's holder gives no canvas and never reports a surface. This shadow gives the view's
 * holder a canvas over a bitmap of the surface's size, and create() makes the surface as a phone
 * does: surfaceCreated, then surfaceChanged. Tests and the launcher read the picture back.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowCameraSurface extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** Creates the view's surface at width x height and tells the view's callbacks. */
    public static void create(SurfaceView view, int width, int height) {
        Holder holder = ((ShadowCameraSurface) Shadow.extract(view)).holder;
        holder.picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (SurfaceHolder.Callback callback : holder.callbacks) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
    }

    /** What the view last drew on its surface. */
    public static Bitmap picture(SurfaceView view) {
        return ((ShadowCameraSurface) Shadow.extract(view)).holder.picture;
    }

    /** How many frames the view has posted to its surface. */
    public static int framesPosted(SurfaceView view) {
        return ((ShadowCameraSurface) Shadow.extract(view)).holder.posted;
    }

    static class Holder implements SurfaceHolder {
        final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        volatile Bitmap picture;
        volatile int posted;

        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) callbacks.add(callback);
        }

        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        public Canvas lockCanvas() {
            return picture == null ? null : new Canvas(picture);
        }

        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        public Canvas lockHardwareCanvas() {
            return lockCanvas();
        }

        public void unlockCanvasAndPost(Canvas canvas) {
            posted++;
        }

        public Rect getSurfaceFrame() {
            return picture == null ? new Rect() : new Rect(0, 0, picture.getWidth(), picture.getHeight());
        }

        public boolean isCreating() {
            return false;
        }

        public Surface getSurface() {
            return null;
        }

        public void setType(int type) {}

        public void setFixedSize(int width, int height) {}

        public void setSizeFromLayout() {}

        public void setFormat(int format) {}

        public void setKeepScreenOn(boolean screenOn) {}
    }
}
