/*
 * Creates daemon threads for two pools, chosen by the constructor byte. Id 0 names its thread
 * frame-bake and runs the task directly. Any other id wraps the task in a paint-band lambda and
 * names the thread NibiPaintBand. Neither kind of thread keeps the process alive on exit.
 */
package app.pritanix.renderer;

import app.pritanix.core.drawing.PaintBands$$ExternalSyntheticLambda0;

import java.util.concurrent.ThreadFactory;

public final class FrameBakeThreadFactory implements ThreadFactory {

    public final byte switching_field;

    public FrameBakeThreadFactory(byte id) {
        this.switching_field = id;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch (this.switching_field) {
            case 0:
                Thread thread = new Thread(runnable, "frame-bake");
                thread.setDaemon(true);
                return thread;
            default:
                Thread thread2 = new Thread(new PaintBands$$ExternalSyntheticLambda0(runnable, (byte) 0), "NibiPaintBand");
                thread2.setDaemon(true);
                return thread2;
        }
    }
}
