/*
 * Holds the context, API client and dispatcher for drawing ideas, and builds a per-slug JSON cache
 * file under the app's private files directory.
 */
package app.pritanix.data.repository;

import android.content.Context;
import android.util.AtomicFile;

import app.pritanix.data.remote.ControlPlaneApi;

import java.io.File;

import kotlinx.coroutines.CoroutineDispatcher;

public final class DrawingIdeasRepositoryImpl {
    public final Context context;
    public final ControlPlaneApi api;
    public final CoroutineDispatcher io;

    public DrawingIdeasRepositoryImpl(Context context, ControlPlaneApi api, CoroutineDispatcher io) {
        this.context = context;
        this.api = api;
        this.io = io;
    }

    /**
     * Each call wraps a new AtomicFile; slug "cats" maps to <filesDir>/drawing_ideas_cats.json, so
     * equal slugs share one file.
     */
    public final AtomicFile cache(String slug) {
        return new AtomicFile(new File(this.context.getFilesDir(), "drawing_ideas_" + slug + ".json"));
    }
}
