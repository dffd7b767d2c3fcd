// Stand-in for the report payload types the installation cache imports (no served artifact holds them): plain,
// called members only; a built ResponseBuilder is a named payload of bytes.
package report;

public final class InstallationRestApi {

    private InstallationRestApi() {
    }

    public static final class Response {

        private Response() {
        }

        public static final class ResponseBuilder {

            private final byte[] contents;
            private final String name;

            private ResponseBuilder(byte[] contents, String name) {
                this.contents = contents;
                this.name = name;
            }

            public static Builder builder() {
                return new Builder();
            }

            public static final class Builder {

                private byte[] contents;
                private String name;

                public Builder setContents(byte[] contents) {
                    this.contents = contents;
                    return this;
                }

                public Builder setName(String name) {
                    this.name = name;
                    return this;
                }

                public ResponseBuilder build() {
                    return new ResponseBuilder(contents, name);
                }
            }
        }
    }
}
