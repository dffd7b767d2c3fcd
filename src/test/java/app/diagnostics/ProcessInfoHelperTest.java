/*
 * Checks ProcessInfoHelper against a process list seeded in Robolectric's ActivityManager shadow.
 * The list holds the app's main process, a ":worker" process with the same uid and a process of
 * another uid. getRunningProcesses keeps the two with the app's uid and puts the main one first,
 * marked as the default process. getCurrentProcess finds this process by pid. When that pid is
 * missing from the list, it still returns a record, whose text shows importance 0.
 */
package app.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcessInfoHelperTest {

    /**
     * The constructor takes no uid, so it is set afterwards; the package list is left null.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name, int pid, int uid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, null);
        info.uid = uid;
        return info;
    }

    @Test
    public void listsOnlyThisAppsProcessesAndFindsTheCurrentOne() {
        Context context = RuntimeEnvironment.getApplication();
        int uid = context.getApplicationInfo().uid;
        String main = context.getApplicationInfo().processName;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(List.of(
                process(main, Process.myPid(), uid),
                process(main + ":worker", 4242, uid),
                process("other.app", 777, uid + 1)));

        List processes = ProcessInfoHelper.INSTANCE.getRunningProcesses(context);

        // The process with uid + 1 is left out, so two remain.
        assertEquals(2, processes.size());
        assertTrue(processes.get(0).toString().contains("defaultProcess=true"));
        assertTrue(processes.get(1).toString().contains("defaultProcess=false"));
        assertEquals(Process.myPid(), ProcessInfoHelper.INSTANCE.getCurrentProcess(context).getPid());

        // The list now lacks this process's pid.
        shadowOf(manager).setProcesses(List.of(process(main + ":worker", 4242, uid)));
        assertTrue(ProcessInfoHelper.INSTANCE.getCurrentProcess(context).toString().contains("importance=0"));
    }
}
