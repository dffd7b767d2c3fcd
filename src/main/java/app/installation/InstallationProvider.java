/*
 * Defines a source of one InstallationResult, an abstract holder of a name, a fid and an auth
 * token, with factories for success and failure.
 */
package app.installation;

public interface InstallationProvider {
    InstallationResult getResult();

    abstract class InstallationResult {
        public abstract String getName();

        public abstract String getFid();

        public abstract String getAuthToken();

        /**
         * Copies the fid and token out of the id, so a null installationId throws a
         * NullPointerException. failure keeps the name but leaves the fid and token null.
         */
        static InstallationResult create(final String name, final FirebaseInstallationId installationId) {
            return new DefaultInstallationResult(name, installationId.getFid(), installationId.getAuthToken());
        }

        public static InstallationResult failure(final String name) {
            return new DefaultInstallationResult(name, null, null);
        }
    }
}
