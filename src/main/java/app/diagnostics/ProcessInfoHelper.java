/*
 * Describes the app's own processes as ProcessDetails records for diagnostic reports.
 * getRunningProcesses asks the ActivityManager for running processes, keeps those whose uid equals
 * the app's uid, and marks as default the one whose name equals the application's process name.
 * getCurrentProcess searches that list for this process's pid. If the pid is not there, it builds
 * a record from getProcessName with importance 0 and the default flag false. The class keeps no
 * state, and callers use the shared INSTANCE.
 */
package app.diagnostics;

import app.collections.CollectionUtils;
import app.report.Report.Session.Event.App.ProcessDetails;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public final class ProcessInfoHelper {

  public static final ProcessInfoHelper INSTANCE = new ProcessInfoHelper();

  private ProcessInfoHelper() {
  }

  /**
   * Picks the source by platform level: level 33 and up asks Process, 28 to 32 asks Application
   * and skips a null, and anything older gets an empty string.
   */
  private String getProcessName() {
    if (Build.VERSION.SDK_INT >= 33) {
      return android.os.Process.myProcessName();
    } else if (Build.VERSION.SDK_INT >= 28) {
      String processName = Application.getProcessName();
      if (processName != null) {
        return processName;
      }
    }

    return "";
  }

  public ProcessDetails createProcessInfo(String processName, int pid, int importance) {
    // Goes through INSTANCE with the default flag fixed to false, so records made here are never
    // marked as the default process.
    return INSTANCE.buildProcessInfo(processName, pid, importance, false);
  }

  public ProcessDetails buildProcessInfo(
      String processName, int pid, int importance, boolean isDefaultProcess) {
    ProcessDetails processInfo = ProcessDetails.builder()
        .setProcessName(processName)
        .setPid(pid)
        .setImportance(importance)
        .setDefaultProcess(isDefaultProcess)
        .build();

    return processInfo;
  }

  public List getRunningProcesses(Context context) {
    int uid = context.getApplicationInfo().uid;
    String packageName = context.getApplicationInfo().processName;

    // A missing service, a service that is not an ActivityManager, or a null process list all lead
    // to an empty list rather than an exception.
    Object systemService = context.getSystemService("activity");
    ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
    List runningAppProcesses = activityManager != null ? activityManager.getRunningAppProcesses() : null;
    if (runningAppProcesses == null) {
      runningAppProcesses = CollectionUtils.emptyList();
    }

    Iterable itemList = CollectionUtils.filterNotNull(runningAppProcesses);
    Collection destination = new ArrayList();
    for (Object selector : itemList) {
      ActivityManager.RunningAppProcessInfo runningAppProcessInfo = (ActivityManager.RunningAppProcessInfo) selector;
      if (runningAppProcessInfo.uid == uid) {
        destination.add(selector);
      }
    }

    List processes = new ArrayList(CollectionUtils.collectionSizeOrDefault(destination, 10));
    for (Object item : destination) {
      ActivityManager.RunningAppProcessInfo runningAppProcessInfo = (ActivityManager.RunningAppProcessInfo) item;
      // Default flag example: if the application process name is app, an entry named app:sync gets
      // false and the entry named app gets true.
      processes.add(ProcessDetails.builder()
          .setProcessName(runningAppProcessInfo.processName)
          .setPid(runningAppProcessInfo.pid)
          .setImportance(runningAppProcessInfo.importance)
          .setDefaultProcess(Objects.equals(runningAppProcessInfo.processName, packageName))
          .build());
    }

    return processes;
  }

  public ProcessDetails getCurrentProcess(Context context) {
    int currentPid = android.os.Process.myPid();
    for (Object selector : (Iterable) getRunningProcesses(context)) {
      ProcessDetails processInfo = (ProcessDetails) selector;
      if (processInfo.getPid() == currentPid) {
        return processInfo;
      }
    }

    // Reached when the pid is not in the filtered list, for instance when the service returned no
    // processes.
    return createProcessInfo(getProcessName(), currentPid, 0);
  }
}
