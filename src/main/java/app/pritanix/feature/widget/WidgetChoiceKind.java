package app.pritanix.feature.widget;

import app.pritanix.staging.R;

/** The kind of a widget choice; {@code label} is its string resource. */
public enum WidgetChoiceKind {
    /**
     * Declaration order fixes ordinal() and the order of values(). Reordering the constants
     * changes both.
     */
    PARTNER(R.string.widget_kind_partner),
    FRIEND(R.string.widget_kind_friend),
    GROUP(R.string.widget_kind_group);

    public final int label;

    WidgetChoiceKind(int label) {
        this.label = label;
    }
}
