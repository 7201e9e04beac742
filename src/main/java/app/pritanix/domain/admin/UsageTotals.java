/*
 * Immutable value of ten usage counts, the first four int and the other six long, all set once by
 * the constructor. Equality, hash and text each walk all ten fields in declaration order, so two
 * instances are equal exactly when every count matches, and a new field must be added to all three
 * methods to keep them consistent.
 */
package app.pritanix.domain.admin;

public final class UsageTotals {
    public final int days;
    public final int sharingUsers;
    public final int android;
    public final int ios;

    public final long sessions;
    public final long appSeconds;
    public final long notesPosted;
    public final long strokes;
    public final long paywallViews;
    public final long goldenToolTaps;

    public UsageTotals(int days, int sharingUsers, int android, int ios, long sessions, long appSeconds, long notesPosted, long strokes, long paywallViews, long goldenToolTaps) {
        this.days = days;
        this.sharingUsers = sharingUsers;
        this.android = android;
        this.ios = ios;
        this.sessions = sessions;
        this.appSeconds = appSeconds;
        this.notesPosted = notesPosted;
        this.strokes = strokes;
        this.paywallViews = paywallViews;
        this.goldenToolTaps = goldenToolTaps;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsageTotals)) {
            return false;
        }
        UsageTotals usageTotals = (UsageTotals) obj;
        // Compares all ten fields with ==; null or an object of another class fails the instanceof
        // check and gives false.
        return this.days == usageTotals.days && this.sharingUsers == usageTotals.sharingUsers && this.android == usageTotals.android && this.ios == usageTotals.ios && this.sessions == usageTotals.sessions && this.appSeconds == usageTotals.appSeconds && this.notesPosted == usageTotals.notesPosted && this.strokes == usageTotals.strokes && this.paywallViews == usageTotals.paywallViews && this.goldenToolTaps == usageTotals.goldenToolTaps;
    }

    public int hashCode() {
        // Each step adds the next field's hash and multiplies by 31, so field order changes the
        // result; for example days=1 and sharingUsers=2 give 1*31 = 31, then (2+31)*31 = 1023
        // after two steps. Overflow wraps without error.
        int result = Integer.hashCode(this.days) * 31;
        result = (Integer.hashCode(this.sharingUsers) + result) * 31;
        result = (Integer.hashCode(this.android) + result) * 31;
        result = (Integer.hashCode(this.ios) + result) * 31;
        result = (Long.hashCode(this.sessions) + result) * 31;
        result = (Long.hashCode(this.appSeconds) + result) * 31;
        result = (Long.hashCode(this.notesPosted) + result) * 31;
        result = (Long.hashCode(this.strokes) + result) * 31;
        result = (Long.hashCode(this.paywallViews) + result) * 31;
        // The last field is added without a further multiply.
        return Long.hashCode(this.goldenToolTaps) + result;
    }

    @Override // java.lang.Object
    public String toString() {
        // Reads the fields into locals first; output looks like UsageTotals(days=7,
        // sharingUsers=3, android=2, ...).
        int days = this.days;
        int sharingUsers = this.sharingUsers;
        int android = this.android;
        int ios = this.ios;
        long sessions = this.sessions;
        long appSeconds = this.appSeconds;
        long notesPosted = this.notesPosted;
        long strokes = this.strokes;
        long paywallViews = this.paywallViews;
        long goldenToolTaps = this.goldenToolTaps;
        StringBuilder builder = new StringBuilder("UsageTotals(days=").append(days).append(", sharingUsers=").append(sharingUsers).append(", android=");
        builder.append(android).append(", ios=").append(ios).append(", sessions=");
        builder.append(sessions);
        builder.append(", appSeconds=").append(appSeconds).append(", notesPosted=");
        builder.append(notesPosted);
        builder.append(", strokes=").append(strokes).append(", paywallViews=");
        return builder.append(paywallViews).append(", goldenToolTaps=").append(goldenToolTaps).append(")").toString();
    }
}
