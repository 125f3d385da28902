// Stand-in for the host API: the progress monitor the host hands in.
package org.jkiss.dbeaver.model.runtime;

public class DBRProgressMonitor {

    public void subTask(String name) {
    }

    public boolean isCanceled() {
        return false;
    }

    public boolean isForceCacheUsage() {
        return false;
    }
}
