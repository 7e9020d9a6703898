/*
 * Packs a receiver, an argument and an integer selector into one Runnable so that many unrelated
 * deferred jobs can share one class, and run() casts both objects to the types its branch expects.
 * Background branches such as the host lookup (kind 1) and the app listing (kind 3) do their work,
 * then hand the outcome to the UI thread by building another TaskRunnable of kind 2 or 4 and
 * passing it to runOnUiThread. Other branches deliver a value or an error to a callback, finish a
 * scheduled job, read logs, or pass a file descriptor over a local socket. Each kind must be
 * paired with matching object and payload types, or the casts throw ClassCastException.
 */
package app.tasks;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.Uri;
import android.util.Log;

import app.channel.LogClearRunnable;
import app.channel.MethodCallDispatcher;
import app.channel.NameComparator;
import com.example.gridcraft_vpn.MainActivity;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.internal.play_billing.Helpers;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import common.Pair;
import v2ray.LogReader;
import calls.MethodCallArgs;
import collections.ArrayHelper;
import results.ResultCallback;
import filepicker.ChannelHolder;
import util.CollectionUtils;
import filepicker.FilePickerCallback;
import typeface.FontCallback;

public final class TaskRunnable implements Runnable {

    /**
     * Receiver of the branch's work, such as an activity, callback, service, host name or socket
     * path, cast according to kind in run().
     */
    public final Object object;

    /**
     * Selects the branch of run(); any value outside 0 to 12 reaches the default branch, which
     * casts object to String and payload to FileDescriptor.
     */
    public final int kind;

    /**
     * Argument for the branch, also cast according to kind; it is either the result to deliver or
     * the data the work needs.
     */
    public final Object payload;

    public TaskRunnable(final Object object, final int kind, final Object payload) {
        this.kind = kind;
        this.object = object;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
           case 0 -> {
              final BaseActivity activity = (BaseActivity)object;
              final BackPressDispatcher dispatcher = (BackPressDispatcher)payload;
              // ActivityInitializer posts this kind to the main looper when it was invoked on
              // another thread, because the lifecycle observer has to be added from the main
              // thread.
              activity.lifecycle.addObserver(new BackDispatcherBinder(dispatcher, activity));
           }
           case 1 -> {
              final String host = (String)object;
              final MethodCallDispatcher dispatcher = (MethodCallDispatcher)payload;
              // The dispatcher carries both the reply callback and the owning activity, whose
              // runOnUiThread is used to return the answer.
              final ResultCallback callback = (ResultCallback)dispatcher.payload;
              MainActivity activity = (MainActivity)dispatcher.owner;
              try {
                  // perform a blocking call
                  InetAddress[] addresses = InetAddress.getAllByName(host);
                  // Joins every resolved address with ", ", so two addresses give "a1, a2" and a
                  // single address gives just its own text.
                  StringBuilder builder = new StringBuilder();
                  for (InetAddress address : addresses) {
                      if (builder.length() > 0) {
                          builder.append(", ");
                      }
                      builder.append(address.getHostAddress());
                  }
                  String result = builder.toString();
                  activity.runOnUiThread(new TaskRunnable(callback, 2, result));
              } catch (Exception e) {
                  // Failures are still answered through success, with text such as "ERROR:
                  // UnknownHostException: <message>", so the receiver has to check the prefix
                  // rather than wait for an error callback.
                  String errorResult = "ERROR: " + e.getClass().getSimpleName() + ": " + e.getMessage();
                  activity.runOnUiThread(new TaskRunnable(callback, 2, errorResult));
              }
           }
           case 2 -> {
              final ResultCallback callback = (ResultCallback)object;
              final String reply = (String)payload;
              // Runs on the UI thread and delivers the text built by kind 1.
              callback.success(reply);
           }
           case 3 -> {
              final MainActivity activity = (MainActivity)object;
              final ResultCallback callback = (ResultCallback)payload;
              try {
                  final Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                  launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                  // queryIntentActivities returns one ResolveInfo per launcher activity, so an app
                  // with several entry points appears here more than once.
                  final Iterable query = activity.getPackageManager().queryIntentActivities(launchIntent, 0);
                  final ArrayList<ApplicationInfo> appList = new ArrayList<ApplicationInfo>(CollectionUtils.collectionSize(query));
                  final Iterator iterator = query.iterator();
                  while (iterator.hasNext()) {
                      appList.add(((ResolveInfo)iterator.next()).activityInfo.applicationInfo);
                  }
                  final ArrayList<ApplicationInfo> collection = new ArrayList<ApplicationInfo>();
                  for (final ApplicationInfo applicationInfo : appList) {
                      // Drops this app's own package from the list.
                      if (!Intrinsics.areEqual(applicationInfo.packageName, activity.getPackageName())) {
                          collection.add(applicationInfo);
                      }
                  }
                  final HashSet set = new HashSet();
                  final ArrayList list = new ArrayList();
                  for (final ApplicationInfo otherApp : collection) {
                      // HashSet.add returns false for a package already seen, so only the first
                      // entry per package survives, in query order.
                      if (set.add(otherApp.packageName)) {
                          list.add(otherApp);
                      }
                  }
                  final ArrayList entries = new ArrayList(CollectionUtils.collectionSize(list));
                  final Iterator appIterator = list.iterator();
                  while (appIterator.hasNext()) {
                      final ApplicationInfo app = (ApplicationInfo)appIterator.next();
                      final Pair[] pairs = new Pair[]{
                          new Pair("package", app.packageName),
                          new Pair("name", app.loadLabel(activity.getPackageManager()).toString())
                      };
                      // Each entry becomes an insertion-ordered map with the keys package and
                      // name, where the name is the label resolved through the package manager.
                      final Map map = new LinkedHashMap(MapsKt.mapCapacity(2));
                      for (final Pair pair : pairs) {
                          map.put(pair.first, pair.second);
                      }
                      entries.add(map);
                  }
                  final Comparator comparator = new NameComparator();
                  // Zero or one entry needs no sorting; larger lists are ordered with
                  // NameComparator before being wrapped as a list.
                  if (entries.size() <= 1) {
                      final List reply = ArrayHelper.toList(entries.toArray());
                      activity.runOnUiThread(new TaskRunnable(callback, 4, reply));
                  }
                  else {
                      final Object[] array = entries.toArray(new Object[0]);
                      if (array.length > 1) {
                          Arrays.sort(array, comparator);
                      }
                      final List<Object> reply = Arrays.asList(array);
                      activity.runOnUiThread(new TaskRunnable(callback, 4, reply));
                  }
              }
              catch (Exception e) {
                  // Any exception while listing is handed to LogClearRunnable kind 0 on the UI
                  // thread instead of a kind 4 reply.
                  activity.runOnUiThread(new LogClearRunnable(callback, 0));
              }
           }
           case 4 -> {
              final ResultCallback callback = (ResultCallback)object;
              final List apps = (List)payload;
              callback.success(apps);
           }
           case 5 ->
               ((FontCallback)object).onFontRetrieved((Typeface)payload);
           case 6 ->
               ((ChannelHolder)object).result.success(payload);
           case 7 -> {
              final JobInfoSchedulerService service = (JobInfoSchedulerService)object;
              final JobParameters parameters = (JobParameters)payload;
              // Passing false tells the job scheduler that this job does not need to be
              // rescheduled.
              service.jobFinished(parameters, false);
           }
           case 8 -> {
              final FilePickerCallback callback = (FilePickerCallback)object;
              final String path = ((Uri)payload).getPath();
              callback.onSuccess(path);
           }
           case 9 -> {
              ((FilePickerCallback)object).onError("Error while saving file", ((IOException)payload).getMessage());
           }
           case 10 -> {
             final ChannelHolder holder = (ChannelHolder)object;
             final ResultCallback callback = holder.result;
             try {
                 // Catches an OutOfMemoryError raised while the payload is passed on and answers
                 // with an out_of_memory error instead.
                 callback.success(payload);
             } catch (OutOfMemoryError e) {
                 callback.error("out_of_memory", "Selected files are too large to load into memory.", null);
             }
           }
           case 11 -> {
             final ResultCallback res = (ResultCallback)object;
             final MethodCallArgs call = (MethodCallArgs)payload;
             try {
                String config = (String) call.argument("config");
                String url = (String) call.argument("url");
                 // Reads the config and url arguments; any failure, including a failed cast, is
                 // answered with success(-1), so -1 marks a failed measurement rather than an
                 // error callback.
                 Object delay = Helpers.measureOutboundDelay(config, url);
                 res.success(delay);
             } catch (Exception e) {
                 res.success(-1);
             }
           }
           case 12 -> {
              final Pair contextHolder = (Pair) object;
              final ResultCallback resultCallback = (ResultCallback)payload;
              try {
                // The package name taken from the Pair's first element selects whose logs are
                // read; failures are logged and returned as a LOG_ERROR error.
                String packageName = ((Context) contextHolder.first).getPackageName();

                resultCallback.success(LogReader.getInstance().readLogs(packageName));
              } catch (Exception e) {
                Log.e("FlutterV2rayPlugin", "Failed to get logs", e);
                resultCallback.error("LOG_ERROR", "Failed to retrieve logs: " + e.getMessage(), null);
              }
           }
           default -> {
                final String socksFile = (String) object;
                final FileDescriptor fd = (FileDescriptor) payload;
               // retries with a delay that grows by 50 ms per failed attempt
               int fdTrys = 0;
               // Attempts run with fdTrys from 0 through 6 and sleep fdTrys*50 ms first (0, 50, up
               // to 300 ms), so there are at most seven connects and 1050 ms of waiting before the
               // loop gives up.
               while (true) {
                   var clientLocalSocket = new LocalSocket();
                   try {
                       Thread.sleep(fdTrys * 50L);
                       // Connects to a Unix domain socket located at the given path in the
                       // filesystem namespace.
                       clientLocalSocket.connect(new LocalSocketAddress(socksFile, LocalSocketAddress.Namespace.FILESYSTEM));
                       if (!clientLocalSocket.isConnected()) {
                           Log.e("SOCK_FILE", "Unable to connect to localSocksFile [" + socksFile + "]");
                       } else {
                           Log.e("SOCK_FILE", "connected to sock file [" + socksFile + "]");
                       }
                       var clientOutStream = clientLocalSocket.getOutputStream();
                       // sendFileDescriptors can not be called after close() or shutdownOutput()
                       clientLocalSocket.setFileDescriptorsForSend(new FileDescriptor[]{fd});
                       // The descriptor travels as ancillary data with the next write, so a single
                       // byte (32) is written to carry it.
                       clientOutStream.write(32);
                       // Clearing the pending descriptors stops them from being attached to any
                       // later write.
                       clientLocalSocket.setFileDescriptorsForSend(null);
                       clientLocalSocket.shutdownOutput();
                       clientLocalSocket.close();
                       return;

                   } catch (Exception e) {
                       // Any failure, including an interrupted sleep, closes this socket and
                       // retries until the attempt count passes 5.
                       Log.e("V2rayVPNService", "sendFd failed =>", e);
                       try {
                           clientLocalSocket.close();
                       } catch (IOException ignored) {
                       }
                       if (fdTrys > 5) {
                           return;
                       }
                       fdTrys += 1;
                   }
               }
           }
       }
    }
}
