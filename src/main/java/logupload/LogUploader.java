/*
 * Uploads JSON log records off the caller's thread, filtered by a stored log level of all, errors
 * only or off. Each run merges records from a local cache with the new ones, keeps at most ten,
 * and posts them after Helper.guulam and URL encoding. It then reads a code field from the reply.
 * Code 0 empties the cache; any other outcome writes the batch back through cacheLogs, so failed
 * records ride along with the next uploadLogs call.
 */
package logupload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.chinatelecom.account.api.Helper;
import cn.com.chinatelecom.account.api.i.c_2;
import cn.com.chinatelecom.account.api.i.g_2;

import java.net.URLEncoder;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogUploader extends cn.com.chinatelecom.account.api.h.a {
  private final static int LOG_LEVEL_ALL = 0;
  private final static int LOG_LEVEL_ERROR = -1;
  private final static int LOG_LEVEL_OFF = -2;

  private final static String KEY_LOG_LEVEL = "key_c_l_l_v";

  /**
   * Failures are printed and swallowed, so setLogLevel never throws from storage.
   */
  private static void saveLogLevel(Context context, int logLevel) {
      try {
          c_2.b(context, KEY_LOG_LEVEL, logLevel);
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

    public static void setLogLevel(Context context, String levelName) {

        int logLevel;
        // A null levelName throws NullPointerException here; unknown names such as "DEBUG" become
        // ALL.
        switch (levelName) {
            case "ERROR":
                logLevel = LOG_LEVEL_ERROR;
                break;
            case "OFF":
                logLevel = LOG_LEVEL_OFF;
                break;
            case "ALL":
            default:
                logLevel = LOG_LEVEL_ALL;
                break;
        }

        saveLogLevel(context, logLevel);

    }

  public static void uploadLogs(final Context context, List<String> logs) {

    int logLevel = readLogLevel(context);
    // OFF returns before anything is queued or cached, so these logs are dropped, not kept for
    // later.
    if (logLevel == LOG_LEVEL_OFF) {
      return;
    }

    sendLogs(context, logs, logLevel);
  }

  private static int readLogLevel(Context context) {
    int logLevel = LOG_LEVEL_ALL;
    try {
      // If reading fails, LOG_LEVEL_ALL is returned.
      logLevel = c_2.e(context, KEY_LOG_LEVEL, LOG_LEVEL_ALL);
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return logLevel;
  }

  private static String postPayload(Context context, String payload) {

    // sendLogs parses the returned string as JSON for its code field.
    return LogHttpClient.send(context, g_2.f(), payload);
  }

  private static String buildPayload(Context context, Queue<String> logQueue) {

    JSONArray jsonArray = new JSONArray();
    String payload = jsonArray.toString();

    if (!logQueue.isEmpty()) {
      for (String str : logQueue) {
        try {
          JSONObject jsonObject = new JSONObject(str);
          jsonArray.put(jsonObject);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    // If no entry parsed as JSON, the empty return makes sendLogs count the run as failed and
    // re-cache the queue.
    if (jsonArray.length() > 0) {
      String payloadParams = jsonArray.toString();
      if(!TextUtils.isEmpty(payloadParams)) {
        try {
          payloadParams = Helper.guulam(context, payloadParams);
          payloadParams = URLEncoder.encode(payloadParams, "UTF-8");
          payload = payloadParams;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      return "";
    }

    return postPayload(context, payload);
  }

  private static void sendLogs(final Context context, final List<String> logs, final int logLevel) {
    // All work below runs inside this Runnable, and any Throwable is printed rather than reaching
    // the caller.
    cn.com.chinatelecom.account.api.h.a
        .a(new Runnable() {
          @Override
          public void run() {
            try {
              //加载所有要上报的log
              final Queue<String> logQueue = loadQueue(context, logs, logLevel);

              if (logQueue.isEmpty()) {
                return;
              }

             String payload = buildPayload(context, logQueue);

              JSONObject target = null;
              int code = -1;
              try {
                if (!TextUtils.isEmpty(payload)) {
                  JSONObject resultJsonObject = new JSONObject(payload);
                  target = resultJsonObject;
                  code = resultJsonObject.getInt("code");
                }
              } catch (Exception e) {
                e.printStackTrace();
              }

              // An empty or non-JSON reply, a missing code, or a nonzero code all count as
              // failure; a reply of {"code":1} keeps the batch.
              if (target == null || code != 0) {//没有上报成功进行缓存
                cacheLogs(context, logQueue, logLevel);
              } else {//上报成功，清空缓存内容
                clearCache(context);
                logQueue.clear();
              }

            } catch (Throwable t) {
              t.printStackTrace();
            }
          }
        });
  }

  /**
   * 缓存未上报成功的日志
   * */

  private static void cacheLogs(Context context, Queue<String> logQueue, int logLevel) {

    JSONArray logs = new JSONArray();
  //新添加的未上传成功日志
    if (logQueue != null && !logQueue.isEmpty()) {
      int addLogCount = 0;
      for (String logStr : logQueue) {
        try {
          JSONObject logObj = new JSONObject(logStr);
          // Applies the same rt rule loadQueue uses for new logs, here also to records that came
          // from the cache.
          if (logLevel == LOG_LEVEL_ERROR && logObj.getInt("rt") == 0) {//只缓存错误日志
            continue;
          }
          logs.put(logObj);
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Records skipped by continue are not counted, but unparsable ones are.
        addLogCount++;
        if (addLogCount > 10) {
          break;
        }

      }
    }

    String encodeString = "";
    if (logs.length() > 0) {
      String logContentString = logs.toString();
      try {
        encodeString = Helper.eneulret(logContentString);
      } catch (Exception e) {
        // Null skips the write below, so the cache stays as loadQueue left it.
        encodeString = null;
        e.printStackTrace();
      }
    }

    if(!TextUtils.isEmpty(encodeString)) {
      LogCache.write(context, encodeString);
    }
  }

  /**
   * Synchronized on the class so two concurrent runs cannot both read the same cache before it is
   * emptied.
   */
  private static synchronized Queue<String> loadQueue(Context context, List<String> logs, int logLevel) {
    Queue<String> logQueue = new ConcurrentLinkedQueue<String>();
    //从缓存中加载未上传的日志
    String encodeInfo = LogCache.read(context);
    if (!TextUtils.isEmpty(encodeInfo)) {

      byte[] arrays = Helper.dneulret(Base64.decode(encodeInfo, Base64.DEFAULT));

        // Decodes with the platform default charset, UTF-8 on Android.
        String decodeInfo = new String(arrays);

        try {
          JSONArray cachedLogs = new JSONArray(decodeInfo);
          int length = cachedLogs.length();
          for (int i = 0; i < length; i++) {
            // Indices 0 to 10 pass, so up to eleven cached records load; the trim below still caps
            // the queue at ten.
            if (i > 10) {
              break;
            }
            JSONObject obj = cachedLogs.getJSONObject(i);
            if (obj != null) {
              logQueue.add(obj.toString());
            }
          }

          // Emptied once read; these records now exist only in the queue until cacheLogs writes
          // them back.
          LogCache.write(context, "");

        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    //添加待上报的日志
    if (logLevel == LOG_LEVEL_ERROR) {
      for (String log : logs) {
        try {
          JSONObject logObj = new JSONObject(log);
          if (logObj.getInt("rt") != 0) {//只上报错误日志
            logQueue.add(log);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else if (logLevel == LOG_LEVEL_ALL) {
      // ALL queues every log unparsed; any other stored level adds no new ones.
      logQueue.addAll(logs);
    }

    // Oldest first: with 8 cached and 5 new records, three cached ones are polled, leaving 5 of
    // each.
    while (logQueue.size() > 10) {
      logQueue.poll();
    }

    return logQueue;
  }

  private static void clearCache(Context context) {
    LogCache.write(context, "");
  }
}
