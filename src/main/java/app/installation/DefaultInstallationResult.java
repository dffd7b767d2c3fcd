/*
 * Holds a name, a fid and an auth token, and returns them through the getters of
 * InstallationProvider.InstallationResult.
 */
package app.installation;

final class DefaultInstallationResult extends InstallationProvider.InstallationResult {
    private final String name;
    private final String fid;
    private final String authToken;

    /**
     * Each value is kept as passed, null included.
     */
    DefaultInstallationResult(final String name, final String fid, final String authToken) {
        this.name = name;
        this.fid = fid;
        this.authToken = authToken;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getFid() {
        return this.fid;
    }

    @Override
    public String getAuthToken() {
        return this.authToken;
    }
}
