// Stand-in for the crash-report process details the diagnostics folder imports (no served artifact holds them):
// plain, called members only.
package app.report;

public final class Report {

    private Report() {
    }

    public static final class Session {

        private Session() {
        }

        public static final class Event {

            private Event() {
            }

            public static final class App {

                private App() {
                }

                public static final class ProcessDetails {

                    private final String processName;
                    private final int pid;
                    private final int importance;
                    private final boolean defaultProcess;

                    private ProcessDetails(String processName, int pid, int importance, boolean defaultProcess) {
                        this.processName = processName;
                        this.pid = pid;
                        this.importance = importance;
                        this.defaultProcess = defaultProcess;
                    }

                    public static Builder builder() {
                        return new Builder();
                    }

                    public int getPid() {
                        return pid;
                    }

                    @Override
                    public String toString() {
                        return "ProcessDetails{processName=" + processName + ", pid=" + pid + ", importance=" + importance
                                + ", defaultProcess=" + defaultProcess + "}";
                    }

                    public static final class Builder {

                        private String processName;
                        private int pid;
                        private int importance;
                        private boolean defaultProcess;

                        public Builder setProcessName(String processName) {
                            this.processName = processName;
                            return this;
                        }

                        public Builder setPid(int pid) {
                            this.pid = pid;
                            return this;
                        }

                        public Builder setImportance(int importance) {
                            this.importance = importance;
                            return this;
                        }

                        public Builder setDefaultProcess(boolean defaultProcess) {
                            this.defaultProcess = defaultProcess;
                            return this;
                        }

                        public ProcessDetails build() {
                            return new ProcessDetails(processName, pid, importance, defaultProcess);
                        }
                    }
                }
            }
        }
    }
}
