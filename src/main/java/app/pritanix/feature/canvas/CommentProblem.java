package app.pritanix.feature.canvas;

/** Why a comment did not make it. */
public enum CommentProblem { THREAD_FULL, FAILED }
