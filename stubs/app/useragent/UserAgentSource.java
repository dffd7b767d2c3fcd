// Stand-in: user-agent source the support code imports (shape of Firebase's platforminfo.UserAgentPublisher).
package app.useragent;

public interface UserAgentSource {

    String getUserAgent();
}
