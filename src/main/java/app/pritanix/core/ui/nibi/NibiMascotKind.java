package app.pritanix.core.ui.nibi;

import app.pritanix.staging.R;

/**
 * The mascot's faces, each backed by its own drawable.
 */
public enum NibiMascotKind {
    /**
     * Ids come from the staging R class, so every entry resolves its drawable there.
     */
    Hey(R.drawable.nibi_mascot_hey),
    Writing(R.drawable.nibi_mascot_writing),
    Love(R.drawable.nibi_mascot_love),
    Question(R.drawable.nibi_mascot_question),
    Surprised(R.drawable.nibi_mascot_surprised),
    Wink(R.drawable.nibi_mascot_wink),
    ;

    /** The drawable resource id for this face. */
    public final int res;

    private NibiMascotKind(int res) {
        this.res = res;
    }
}
