/*
 * Runs one of many small jobs on a single target object, picked by an integer kind: each branch of
 * run casts target to the type that kind expects, so a kind paired with the wrong target fails
 * with ClassCastException. Most branches are one or two calls. Kind 9 is the largest: with the
 * private transform helpers it turns a request's parameters into conversion events, queues them,
 * and posts one batch of at most ten over HTTP. Kinds 20 and 21 schedule a fresh runner of their
 * own kind after each run. Kinds 22, 26 and 28 hand off to the private methods at the end.
 */
package app.tasks

import android.app.Activity
import android.os.Bundle
import android.util.Log
import androidx.datastore.preferences.protobuf.l0_2
import androidx.lifecycle.G_2
import androidx.lifecycle.Lifecycle
import appevents.FlushTask
import appevents.GraphRequest
import appevents.LoggingBehavior
import async.AsyncQueue
import async.TimerId
import auth.User
import callbacks.CallbackHolder
import callbacks.PendingDispatch
import capi.CapiMappings
import capi.CapiRequests
import capi.CustomEventField
import capi.ParameterField
import capi.ResponseCallback
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.w_2
import common.JsonUtils
import common.Logger
import common.Poller
import common.StatusCheck
import common.StatusProbe
import components.ComponentState
import components.JobStatus
import guard.CrashGuard
import database.MigrationHost
import dispatch.EventDispatcher
import enums.EnumOrdinals
import events.DataEvent
import executors.SerialExecutor
import executors.TaskFunction
import filters.ViewFilter
import handlers.DocumentsView
import handlers.HandlerKey
import helpers.QueueRecord
import helpers.ViewLookup
import io.flutter.plugin.platform.PlatformViewsController
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.Locale
import listen.CompletionHandler
import listen.QueryTask
import listeners.FailureHandler
import local.GarbageCollector
import local.GcResults
import local.GcSettings
import local.IndexBackfiller
import local.RowConsumer
import local.SqlitePersistence
import logging.DebugLog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import plugins.PluginHandle
import queue.QueuedAction
import remote.ManagedStream
import remote.OnlineTracker
import remote.StreamHandle
import remote.StreamSource
import remote.StreamState
import remote.StreamTask
import scheduling.Ticker
import support.ClientTask
import support.EnumKeys
import support.JobSlot
import support.Refresher
import support.SchedulerState
import support.Starter
import sync.RefreshRequest
import toasts.ToastHolder
import userdata.UserDataStore
import views.ViewIndexer
import views.ViewRecorder
import views.ViewScanner
import watchers.Watcher
import workers.PairStep
import workers.Step
import workers.WorkOwner

/**
 * Runs one of several small background jobs on [target], chosen by [kind].
 */
class TaskRunner(val target: Any, val kind: Int) : Runnable {

  /**
   * Makes a kind-11 runner whose target is the map entry itself; run later reads the entry's key
   * as a HandlerKey.
   */
  constructor(entry: Map.Entry<*, *>, event: DataEvent) : this(entry, 11)

  override fun run() {
    when (kind) {
      0 -> {
        target as PluginHandle
      }

      1 -> {
        // Hands a kind-3 Step for the owner to the owner's serial executor rather than running it
        // here, so the work runs in order with the executor's other posts.
        val owner = target as WorkOwner
        val work = Step(owner, 3)
        (owner.serialExecutor as SerialExecutor).post(work)
      }

      2 -> {
        val holder = target as ToastHolder
        holder.toast?.show()
      }

      3 -> {
        val slot = target as JobSlot
        val job = slot.job
        if (job != null) {
          val status = job.status as JobStatus
          // A job that is already cancelled or completed is left as it is; only one still running
          // is completed here.
          if (!status.cancelled && !status.completed) {
            job.complete()
          }
        }
        // The slot is cleared in every case, including when it held no job.
        slot.current = null
      }

      4 -> {
        val refresher = target as Refresher
        refresher.refresh()
      }

      5 -> {
        val client = (target as Starter).client
        client.dispatcher.dispatch(ClientTask(client, 10))
      }

      6 -> {
        val request = target as RefreshRequest
        val source = request.source
        // The load result is chained so the kind-5 Step runs on the callback executor only after a
        // successful load; the failure listener is attached to the chained task, so it hears about
        // a failed load as well as a failed step.
        val task = source.loader.load()
        val step = Step(source, 5)
        val next = task.onSuccessTask(source.callbackExecutor, step)
        val handler = FailureHandler(request, 1)
        next.addOnFailureListener(request.failureExecutor, handler)
      }

      7 -> {
        val flushTask = target as FlushTask
        flushTask.flush()
      }

      8 -> {
        val bundle = target as Bundle
        // When the guard has disabled UserDataStore, the bundle is dropped without any work.
        if (!CrashGuard.isDisabled(UserDataStore::class.java)) {
          try {
            // If the store was never initialised, it is initialised here after a warning, so the
            // update below always works on an initialised store.
            if (!UserDataStore.initialized.get()) {
              Log.w("w", "initStore should have been called before calling setUserData")
              UserDataStore.INSTANCE.initStore()
            }
            UserDataStore.INSTANCE.update(bundle)
            // Both the public and the internal user-data maps are written back to the cache after
            // each update, each as JSON under its own key.
            UserDataStore.INSTANCE.writeToCache(
              "com.facebook.appevents.UserDataStore.userData",
              JsonUtils.mapToJson(UserDataStore.userData)
            )
            UserDataStore.INSTANCE.writeToCache(
              "com.facebook.appevents.UserDataStore.internalUserData",
              JsonUtils.mapToJson(UserDataStore.internalUserData)
            )
          } catch (th: Throwable) {
            // Any throwable, errors included, goes to the guard instead of escaping the runnable.
            CrashGuard.handleThrowable(
              th,
              UserDataStore::class.java
            )
          }
        }
      }

      9 -> {
        val request = target as GraphRequest
        val pathComponents = request.graphPath?.split("/")
        val errors = LoggingBehavior.DEVELOPER_ERRORS
        // Only a graph path that splits into exactly two parts on "/" is sent; any other path, or
        // a null one, is logged as an error and nothing is queued.
        if (pathComponents != null && pathComponents.size == 2) {
          val url: String
          try {
            url = CapiRequests.credentials.baseUrl + "/capi/" + CapiRequests.credentials.datasetId + "/events"
          } catch (e: UninitializedPropertyAccessException) {
            Logger.log(errors, "CAPITransformerWebRequests", "\n Credentials not initialized Error when logging: \n%s", e)
            return
          }

          val graphObject = request.graphObject
          val appEvents = LoggingBehavior.APP_EVENTS
          // A request with no graph object, or one whose event type is not install or custom
          // events, yields null and queues nothing.
          val transformed = if (graphObject != null) {
            transformEvents(graphObject, request.customEvents)
          } else {
            null
          }
          if (transformed != null) {
            CapiRequests.transformedEvents.addAll(transformed)

            // The queue is capped at 1000 events and the oldest are dropped first: with 995 queued
            // and 8 new ones, overflow is 3 and the first 3 are removed.
            val overflow = maxOf(0, CapiRequests.transformedEvents.size - 1000)
            if (overflow > 0) {
              CapiRequests.transformedEvents =
                CapiRequests.transformedEvents.drop(overflow) as MutableList<Map<String, Any>>
            }

            // At most ten events go out per request; with 4 queued the batch is 4 and the queue
            // ends empty, with 25 queued the batch is 10 and 15 stay.
            val batchSize = minOf(CapiRequests.transformedEvents.size, 10)
            val batch = CapiRequests.transformedEvents.slice(0 until batchSize)
            // The batch is removed from the queue before the request is sent, so a later run does
            // not send the same events again.
            CapiRequests.transformedEvents
              .subList(0, batchSize)
              .clear()
            val payload = LinkedHashMap<String, Any>()
            payload["data"] = JSONArray(batch)
            // The real body carries the access key; only the copy built below is masked before it
            // is logged.
            payload["accessKey"] = CapiRequests.credentials.accessKey
            val body = JSONObject(payload)

            // the access key is masked in the logged copy of the body
            val loggedBody = JSONObject(payload)
            loggedBody.put("accessKey", "****")
            Logger.log(appEvents, "CAPITransformerWebRequests", "\nTransformed_CAPI_JSON:\nURL: %s\nFROM=========\n%s\n>>>>>>TO>>>>>>\n%s\n=============\n", url, request, loggedBody.toString(2))
            val result = body.toString()
            val headers = mapOf("Content-Type" to "application/json")
            // The callback is built with the batch it covers, and every outcome below, including
            // the two failure paths, reports to it with a body and a status code.
            val responseHandler = ResponseCallback(batch, 0)

            try {
              val connection = URL(url).openConnection() as HttpURLConnection
              connection.requestMethod = "POST"

              for (key in headers.keys) {
                connection.setRequestProperty(key, headers[key])
              }

              // This is true here because the method was just set to POST, so the body can be
              // written.
              connection.doOutput = connection.requestMethod == "POST" ||
                connection.requestMethod == "PUT"
              // The connect timeout is 60000 ms, that is 60 seconds; no read timeout is set.
              connection.connectTimeout = 60000

              val outputStream: OutputStream = BufferedOutputStream(connection.outputStream)
              val writer = BufferedWriter(OutputStreamWriter(outputStream, "UTF-8"))
              writer.write(result)
              writer.flush()
              writer.close()
              outputStream.close()

              val responseMessage = StringBuilder()
              // The response body is read only for status codes in the accepted set; for any other
              // code the callback gets an empty string with that code.
              if (CapiRequests.acceptedCodes.contains(connection.responseCode)) {
                BufferedReader(InputStreamReader(connection.inputStream, "UTF-8")).use {
                  while (true) {
                    val responseLine = it.readLine() ?: break
                    responseMessage.append(responseLine)
                  }
                }
              }

              val response = responseMessage.toString()
              Logger.log(appEvents, "CAPITransformerWebRequests", "\nResponse Received: \n%s\n%s", response, connection.responseCode)
              responseHandler.invoke(response, connection.responseCode)
            } catch (e: UnknownHostException) {
              // An unknown host is reported to the callback as status 503 with a null body, the
              // same as any other I/O failure below.
              Logger.log(appEvents, "CAPITransformerWebRequests", "Connection failed, retrying: \n%s", e.toString())
              responseHandler.invoke(null, 503)
            } catch (e: IOException) {
              // The batch has already been removed from the queue, so the callback puts it back.
              Logger.log(errors, "CAPITransformerWebRequests", "Send to server failed: \n%s", e.toString())
              responseHandler.invoke(null, 503)
            }
          }
        } else {
          Logger.log(errors, "CAPITransformerWebRequests", "\n GraphPathComponents Error when logging: \n%s", request)
        }
      }

      10 -> {
        val ticker = target as Ticker
        // Tick runs only while the guard allows Ticker, and any throwable from it goes to the
        // guard.
        if (!CrashGuard.isDisabled(Ticker::class.java)) {
          try {
            ticker.tick()
          } catch (th: Throwable) {
            CrashGuard.handleThrowable(
              th,
              Ticker::class.java
            )
          }
        }
      }

      11 -> {
        val entry = target as Map.Entry<*, *>
        val state = (entry.key as HandlerKey).state
        // Only an enabled state has its extra treated as FirebaseMessaging; a disabled one is
        // skipped.
        if (state.isEnabled()) {
          (state.extra as FirebaseMessaging).l()
        }
      }

      12 -> {
        val owner = target as G_2
        val registry = owner.f
        // The pause branch sets the flag checked by the stop branch, so within this method
        // ON_PAUSE is dispatched no later than ON_STOP.
        if (owner.b == 0) {
          owner.c = true
          registry.e(Lifecycle.Event.ON_PAUSE)
        }
        if (owner.a == 0 && owner.c) {
          registry.e(Lifecycle.Event.ON_STOP)
          owner.d = true
        }
      }

      13 -> {
        val storageTask = target as w_2
        // The finally block makes the second call run even when the first one throws.
        try {
          storageTask.k()
        } finally {
          storageTask.a()
        }
      }

      14 -> {
        val holder = target as CallbackHolder
        val handler = holder.callback
        // The callback runs at most once: it is cleared after it runs, and a holder with no
        // callback does nothing.
        if (handler != null) {
          handler.run()
          holder.callback = null
        }
      }

      15 -> {
        PendingDispatch.drain(target as PendingDispatch)
      }

      16 -> {
        val indexer = target as ViewIndexer
        if (!CrashGuard.isDisabled(ViewIndexer::class.java)) {
          try {
            val activityReference = indexer.activityReference
            try {
              // The activity is read twice from the same reference; a null root view or a null
              // activity skips the scan.
              val rootView = ViewLookup.rootViewOf(activityReference.get() as Activity?)
              val activity = activityReference.get() as Activity?
              if (rootView != null && activity != null) {
                for (view in ViewScanner.childViews(rootView)) {
                  // Excluded views are skipped before their text is read.
                  if (ViewFilter.isExcluded(view)) {
                    continue
                  }
                  val text = ViewScanner.textOf(view)
                  // Only views whose text is 1 to 300 characters long are recorded, together with
                  // the root view and the activity's class name; empty text and longer text are
                  // ignored.
                  if (text.length > 0 && text.length <= 300) {
                    ViewRecorder.record(view, rootView, activity.localClassName)
                  }
                }
              }
            } catch (e: Exception) {
            }
          } catch (th: Throwable) {
            CrashGuard.handleThrowable(th, ViewIndexer::class.java)
          }
        }
      }

      17 -> {
        val record = target as QueueRecord
        val source = record.source as StreamSource
        // The query task is built from the source settings and passed to the record's function;
        // the Task it returns reports completion on the async queue's executor.
        val query = QueryTask(source.settings)
        ((record.function as TaskFunction).apply(query) as Task<*>)
          .addOnCompleteListener(
            (record.queue as AsyncQueue).executor,
            CompletionHandler(1, record, query)
          )
      }

      18 -> {
        Poller.poll(target as Poller)
      }

      19 -> {
        val check = target as StatusCheck
        // The probe result goes straight to the check's listener on the thread running this task.
        val result = StatusProbe.probe(check.subject)
        check.listener.onResult(result)
      }

      20 -> {
        val scheduler = target as SchedulerState
        val backfiller = scheduler.subject as IndexBackfiller
        val step = Step(backfiller, 16)
        // The backfill Step runs inside one persistence transaction, which returns the number of
        // documents written for the debug log.
        val written = backfiller.persistence.runTransaction("Backfill Indexes", step) as Int
        DebugLog.debug(
          1,
          "IndexBackfiller",
          "Documents written: %s",
          written
        )
        // A new kind-20 runner is scheduled after each pass, so backfill repeats every
        // BACKFILL_DELAY; the returned handle is kept in pending.
        scheduler.pending = (scheduler.handle as AsyncQueue)
          .schedule(TimerId.INDEX_BACKFILL, IndexBackfiller.BACKFILL_DELAY, TaskRunner(scheduler, 20))
      }

      21 -> {
        val state = target as ComponentState
        val collector = state.worker as GarbageCollector
        val step = PairStep(11, collector, state.extra as GcSettings)
        // Garbage collection runs in one transaction; its results are cast but not kept, and the
        // flag is set only after the transaction returns.
        collector.store.runTransaction("Collect garbage", step) as GcResults
        state.flag = true
        // As with kind 20, each pass schedules the next one with GC_DELAY, and the handle is
        // stored in scheduled.
        state.scheduled = (state.queue as AsyncQueue)
          .schedule(TimerId.GARBAGE_COLLECTION, GcSettings.GC_DELAY, TaskRunner(state, 21))
      }

      22 -> {
        migrateBuildOverlays()
      }

      23 -> {
        val dispatcher = target as EventDispatcher
        while (true) {
          val pending = dispatcher.pending
          // The loop stops as soon as the queue is empty or the dispatcher has a current action,
          // so an action that sets current stops the draining after itself.
          if (!pending.isEmpty() && dispatcher.current == null) {
            (pending[0] as QueuedAction).action.run()
            pending.removeAt(0)
          } else {
            return
          }
        }
      }

      24 -> {
        val controller = target as PlatformViewsController
        PlatformViewsController.c(controller)
      }

      25 -> {
        val stream = (target as StreamHandle).stream as ManagedStream
        DebugLog.debug(1, stream.javaClass.simpleName, "(%x) Stream is open", System.identityHashCode(stream))
        // The stream is marked open and its backoff delay reset before the health check is armed.
        stream.state = StreamState.Open
        stream.backoff.resetDelay()
        // A health check is scheduled only if none is already held, so repeated open callbacks do
        // not stack timers.
        if (stream.healthCheck == null) {
          stream.healthCheck = stream.workerQueue
            .schedule(TimerId.HEALTH_CHECK_TIMEOUT, ManagedStream.HEALTH_CHECK_DELAY, StreamTask(stream, 1))
        }
      }

      26 -> {
        onBackendTimeout()
      }

      27 -> {
        val throwable = target as Throwable
        // This branch always throws; an OutOfMemoryError is rethrown as a new OutOfMemoryError
        // with a message about query size and the original as its cause.
        if (throwable is OutOfMemoryError) {
          val error = OutOfMemoryError(
            "Firestore (25.1.4) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data."
          )
          error.initCause(throwable)
          throw error
        }
        // Any other throwable is wrapped in a RuntimeException that keeps it as its cause.
        throw RuntimeException("Internal error in Cloud Firestore (25.1.4).", throwable)
      }

      28 -> {
        runPendingCallback()
      }

      else -> {
        // Every kind above 28, and any negative kind, lands here and treats the target as a
        // Watcher.
        val watcher = target as Watcher
        watcher.update()
      }
    }
  }

  /**
   * Builds the conversion events for one request: returns null for events that are neither install
   * nor custom app events, a list with one install event, or one event per parsed custom event,
   * each carrying the shared user, app and processing fields.
   */
  private fun transformEvents(graphObject: JSONObject, customEvents: String?): List<Map<String, Any>>? {
    val appEvents = LoggingBehavior.APP_EVENTS
    val parameters = JsonUtils.toMap(graphObject).toMutableMap()
    // A non-null custom events string is added to the parameters, so the loop below sees it under
    // the key custom_events.
    if (customEvents != null) parameters["custom_events"] = customEvents
    // This text is built only for the log, one "key : value" line per parameter, using the
    // platform's line separator.
    val requestData = StringBuilder()
    for (key in parameters.keys) {
      requestData.append(key)
      requestData.append(" : ")
      requestData.append(parameters[key])
      requestData.append(System.getProperty("line.separator"))
    }
    Logger.log(appEvents, "CAPITransformerWebRequests", "\nGraph Request data: \n\n%s \n\n", requestData)

    val userData = LinkedHashMap<String, Any>()
    val appData = LinkedHashMap<String, Any>()
    val customEventsData = ArrayList<Map<String, Any>>()
    val restOfData = LinkedHashMap<String, Any>()
    // 1 = install event, 2 = custom app events, 3 = anything else
    val eventType = when (parameters["event"] as String) {
      "MOBILE_APP_INSTALL" -> 1
      "CUSTOM_APP_EVENTS" -> 2
      else -> 3
    }
    // Anything other than an install or custom-events request stops here with no events.
    if (eventType == 3) {
      return null
    }

    for ((key, value) in parameters) {
      val field = ParameterField.values().firstOrNull { it.rawValue == key }
      if (field != null) {
        val mappings = CapiMappings.topLevelFields
        val mapping = mappings[field]
        // Fields with no mapping, or a mapping whose section is 0, are left out; the section
        // ordinal then sends a field to user data (0) or app data (1).
        if (mapping != null && mapping.section != 0) {
          val sectionOrdinal = EnumOrdinals.ordinal(mapping.section)
          if (sectionOrdinal == 0) {
            if (field == ParameterField.USER_DATA) {
              try {
                // The user-data value is parsed as a JSON object and its entries are merged into
                // user data; a value that does not parse is logged and skipped without stopping
                // the loop.
                userData.putAll(JsonUtils.toMap(JSONObject(value as String)))
              } catch (e: JSONException) {
                Logger.log(appEvents, "AppEventsConversionsAPITransformer", "\n transformEvents JSONException: \n%s\n%s", value, e)
              }
            } else {
              val fieldName = mappings[field]?.field
              // A mapped field name of 0 drops the value instead of storing it.
              if (fieldName != null && fieldName != 0) {
                userData[EnumKeys.userAndAppFieldName(fieldName)] = value
              }
            }
          } else if (sectionOrdinal == 1) {
            val fieldName = mappings[field]?.field
            if (fieldName != null && fieldName != 0) {
              appData[EnumKeys.userAndAppFieldName(fieldName)] = value
            }
          }
        }
      } else {
        val isCustomEvents = key == "custom_events"
        val isString = value is String
        // Keys with no parameter field are kept only if they match one of the three data
        // processing option names; for a custom-events request the custom_events string is
        // expanded into events instead.
        if (eventType != 2 || !isCustomEvents || !isString) {
          // Each option value from EnumOrdinals.values(3) is turned into its key name and compared
          // with the parameter key.
          val isDataProcessingOption = EnumOrdinals.values(3).any { option -> dataProcessingKey(option) == key }
          if (isDataProcessingOption) {
            restOfData[key] = value
          }
        } else {
          // A custom events string that fails to parse or holds no events adds nothing here.
          val events = transformCustomEvents(value as String)
          if (events != null) {
            customEventsData.addAll(events)
          }
        }
      }
    }

    val installTimestamp = parameters["install_timestamp"]
    val commonFields = LinkedHashMap<String, Any>()
    commonFields["action_source"] = "app"
    commonFields["user_data"] = userData
    commonFields["app_data"] = appData
    // The processing options sit at the top level of each event, next to action_source, user_data
    // and app_data.
    commonFields.putAll(restOfData)
    val typeOrdinal = EnumOrdinals.ordinal(eventType)
    if (typeOrdinal != 0) {
      // Each custom event is laid over a copy of the common fields, so a key that appears in both
      // takes the custom event's value; an empty custom list gives null.
      if (typeOrdinal == 1 && customEventsData.isNotEmpty()) {
        val events = ArrayList<Map<String, Any>>()
        for (customEvent in customEventsData) {
          val event = LinkedHashMap<String, Any>()
          event.putAll(commonFields)
          event.putAll(customEvent)
          events.add(event)
        }
        return events
      }
      return null
    }
    // An install event is produced only when install_timestamp is present; its value becomes
    // event_time.
    if (installTimestamp != null) {
      val installEvent = LinkedHashMap<String, Any>()
      installEvent.putAll(commonFields)
      installEvent["event_name"] = "MobileAppInstall"
      installEvent["event_time"] = installTimestamp
      return listOf(installEvent)
    }
    return null
  }

  /**
   * Maps option 1, 2 and 3 to the three processing option key names; any other value throws
   * NullPointerException.
   */
  private fun dataProcessingKey(option: Int): String =
    when (option) {
      1 -> "data_processing_options"
      2 -> "data_processing_options_country"
      3 -> "data_processing_options_state"
      else -> throw NullPointerException()
    }

  /**
   * Parses a JSON array of strings, each holding one JSON event object, and maps each event's
   * known keys into the output form; a parse error or an empty array returns null.
   */
  private fun transformCustomEvents(appEvents: String): List<Map<String, Any>>? {
    val parsedEvents = ArrayList<Map<String, Any>>()
    try {
      for (event in JsonUtils.toStringList(JSONArray(appEvents))) {
        parsedEvents.add(JsonUtils.toMap(JSONObject(event)))
      }
    } catch (e: JSONException) {
      Logger.log(LoggingBehavior.APP_EVENTS, "AppEventsConversionsAPITransformer", "\n transformEvents JSONException: \n%s\n%s", appEvents, e)
      return null
    }
    if (parsedEvents.isEmpty()) {
      return null
    }

    val transformedEvents = ArrayList<Map<String, Any>>()
    for (event in parsedEvents) {
      val customData = LinkedHashMap<String, Any>()
      val transformedEvent = LinkedHashMap<String, Any>()
      for (rawKey in event.keys) {
        // Keys that match no custom event field, or a field with no mapping, are dropped from the
        // output event.
        val field = CustomEventField.values().firstOrNull { it.rawValue == rawKey }
        val mapping = field?.let { CapiMappings.customEventFields[it] }
        if (field != null && mapping != null) {
          val fieldName = mapping.field
          val section = mapping.section
          if (section != 0) {
            // Section 3 values are normalised and gathered under custom_data; other non-zero
            // sections are ignored.
            if (section == 3) {
              val keyName = EnumKeys.customEventFieldName(fieldName)
              customData[keyName] = CapiMappings.normalizeValue(event[rawKey] as Any, rawKey) as Any
            }
          } else {
            try {
              val keyName = EnumKeys.customEventFieldName(fieldName)
              // A string event name is renamed when it is in the rename table; a table entry with
              // a null value turns the name into an empty string.
              if (field == CustomEventField.EVENT_NAME && event[rawKey] as String? != null) {
                var eventName = event[rawKey] as String
                val renames = CapiMappings.eventNameRenames
                if (renames.containsKey(eventName)) {
                  val rename = renames[eventName]
                  eventName = if (rename != null) rename.replacement else ""
                }
                transformedEvent[keyName] = eventName
                // After the name is stored, the loop moves to the next key, so the time check
                // below does not run for this one.
                continue
              }
              // Only an event time that casts to Int is normalised and stored; a value of another
              // type throws ClassCastException, which is logged, and the key is skipped.
              if (field == CustomEventField.EVENT_TIME && event[rawKey] as Int? != null) {
                transformedEvent[keyName] = CapiMappings.normalizeValue(event[rawKey] as Any, rawKey) as Any
              }
            } catch (e: ClassCastException) {
              Logger.log(
                LoggingBehavior.APP_EVENTS,
                "AppEventsConversionsAPITransformer",
                "\n transformEvents ClassCastException: \n %s ",
                e.stackTraceToString()
              )
            }
          }
        }
      }
      // custom_data is added only when at least one section-3 field was found.
      if (!customData.isEmpty()) {
        transformedEvent["custom_data"] = customData
      }
      // An event is appended even when none of its keys mapped, which leaves an empty map in the
      // list.
      transformedEvents.add(transformedEvent)
    }
    return transformedEvents
  }

  /**
   * Rebuilds document overlays for every user that has a mutation queue, but only when the
   * data_migrations table says the overlay migration is pending; the marker row is deleted at the
   * end.
   */
  private fun migrateBuildOverlays() {
    val targetDb = (target as MigrationHost).database as SqlitePersistence

    // A one-element array serves as a mutable flag that the row consumer can set while reading
    // each migration name.
    val migrationPending = arrayOf(false)
    targetDb
      .query("SELECT migration_name FROM data_migrations")
      .forEach(RowConsumer(migrationPending, 1))

    if (migrationPending[0]) {
      // The distinct user ids come from the mutation queues, and the cursor is closed by use even
      // if a read throws.
      val uniqueUserIds = HashSet<String>()
      targetDb
        .query("SELECT DISTINCT uid FROM mutation_queues").cursor().use { cursor ->
          while (cursor.moveToNext()) {
            uniqueUserIds.add(cursor.getString(0))
          }
        }

      for (userId in uniqueUserIds) {
        val user = User(userId)
        val mutationQueue = targetDb.mutationQueue(user, targetDb.indexManager(user))
        // Keys from all batches of one user are gathered into a set, so a document touched by
        // several batches is read and recalculated once.
        val keys = HashSet<Any?>()
        for (batch in (mutationQueue as QueueRecord).allBatches()) {
          keys.addAll(batch.keys())
        }
        val overlayCache = targetDb.overlayCache(user)
        val indexManager = targetDb.indexManager(user)
        val documents = targetDb.remoteDocuments
        // Overlays are recalculated from the current remote documents for those keys, using this
        // user's mutation queue, overlay cache and index manager.
        DocumentsView(documents, mutationQueue, overlayCache, indexManager, 11)
          .recalculateOverlays(documents.getAll(keys))
      }

      // The marker row is removed only after every user has been processed.
      targetDb.execute(
        "DELETE FROM data_migrations WHERE migration_name = ?",
        "BUILD_OVERLAYS"
      )
    }
  }

  /**
   * Runs when the backend timer fires: clears the timer, checks that the online state is still 1,
   * logs the 10-second timeout, and moves the tracker to state 3.
   */
  private fun onBackendTimeout() {
    val tracker = target as OnlineTracker
    // The timer field is cleared first, since the timer that held it has already fired.
    tracker.timer = null
    l0_2.j(
      "Timer should be canceled if we transitioned to a different state.",
      tracker.onlineState == 1
    )
    tracker.logMessage(String.format(Locale.ENGLISH, "Backend didn't respond within 10 seconds\n"))
    tracker.updateState(3)
  }

  /**
   * Runs the stored pending runnable on the async queue's thread, but only while a handle is set;
   * the reset comes before the run.
   */
  private fun runPendingCallback() {
    val scheduler = target as SchedulerState
    (scheduler.subject as AsyncQueue).checkThread()
    if (scheduler.handle != null) {
      scheduler.reset()
      (scheduler.pending as Runnable).run()
    }
  }
}
