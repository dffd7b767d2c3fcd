/*
 * Holds an immutable pair of an installation fid and an auth token, with equality, hashing and
 * text all built from both fields.
 */
package app.installation;

import runtime.Intrinsics;

public final class FirebaseInstallationId {
    private final String fid;

    private final String authToken;

    public FirebaseInstallationId(final String fid, final String authToken) {
        this.fid = fid;
        this.authToken = authToken;
    }

    public final String getAuthToken() {
        return this.authToken;
    }

    public final String getFid() {
        return this.fid;
    }

    /**
     * Two ids are equal when both fields match by Intrinsics.areEqual; either field may be null.
     */
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (!(o instanceof FirebaseInstallationId))
            return false;
        final FirebaseInstallationId other = (FirebaseInstallationId)o;
        if (!Intrinsics.areEqual(this.fid, other.fid))
            return false;
        if (!Intrinsics.areEqual(this.authToken, other.authToken))
            return false;
        return true;
    }

    /**
     * Computes 31 × hash(fid) + hash(authToken), with null counting as 0; when both fields are
     * null the result is 0.
     */
    public int hashCode() {
        String str = this.fid;
        int i = ((str != null) ? str.hashCode() : 0) * 31;
        str = this.authToken;
        i += ((str != null) ? str.hashCode() : 0);
        return i;
    }

    public String toString() {
        return "FirebaseInstallationId(fid=" + this.fid + ", authToken=" + this.authToken + ")";
    }
}
