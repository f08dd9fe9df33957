package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdStatus;
import com.zalsalin.parameter.LocalParameter;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.StatusCode;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.ParameterException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles parameter set requests in a dedicated thread.
 * Ensures that only the most recent value set request for a given parameter is processed, allowing only one 
 * set request per parameter to be in the queue.
 *
 */
public class ParameterModifyQueue {
   /**
    * Requests for different parameters are applied one at a time, in the order they were first
    * queued.
    */
   private static final Log log = LogFactory.getLog(ParameterModifyQueue.class);
   
   /**
    * The queue and map change together under sync. Every queued request has a map entry keyed by
    * its parameter, so a parameter has at most one queued request.
    */
   private final Queue<ModifyRequest> requestQueue;
   private final Map<Parameter, ModifyRequest> paramToRequestMap;
   private final Set<ModifyRequestListener> globalListeners;
   private final Set<UpdateValueListener> globalUpdateListeners;
   private final QueueServiceThread serviceThread;
   /**
    * This is the parameter the service thread is setting, after it has left the queue. It is null
    * between requests and is read and written only under sync.
    */
   private Parameter currentRequestParam;
   /**
    * If this is still null when a listener is pending, the resubmitted request carries a null
    * value.
    */
   private Value pendingValue; // value to set after currentRequest is processed
   private final Set<ModifyRequestListener> pendingListeners = new HashSet<ModifyRequestListener>(); // told when pendingValue is set
   private final Object sync = new Object();
   
   /**
    * QueueServiceThread processes requests from requestQueue
    */
   private class QueueServiceThread extends Thread {
      /**
       * Cleared by shutdown(). The interrupt wakes a blocked wait() so the loop reads this flag
       * again.
       */
      private boolean running;
      
      public QueueServiceThread() {
         super("AsyncParamModifyThread");
      }
      
      public void shutdown() {
         running = false;
         interrupt();
      }
      
      @Override
      public void run() {
         try {
            running = true;
            while (running) {
               ModifyRequest request = null;
               // Only the dequeue happens under sync. setValue runs outside the lock, so
               // setValueAsync callers are never held up by a slow set.
               synchronized (sync) {
                  if (! requestQueue.isEmpty()) {
                     request = requestQueue.remove();
                     currentRequestParam = request.param;
                  } else {
                     try {
                        sync.wait();
                     } catch (InterruptedException e) {
                        continue; // re-check the running flag
                     }
                  }
               }
            
               if (request != null) {
                  ParameterException error = null;
                  Value newValue = request.value;
                  // Failures are caught so they reach listeners as an error instead of ending the
                  // thread. Other runtime exceptions are wrapped in a ParameterException.
                  try {
                     log.debug("Setting " + currentRequestParam.getId() + " value to " + request.value);
                     currentRequestParam.setValue(request.value);
                  } catch (IdStatusException e) {
                     log.error("Error setting parameter value", e);
                     error = e;
                  } catch (RuntimeException e) {
                     log.error("Error setting parameter value", e);
                     error = new ParameterException(e.toString());
                  }
                  
                  // The Id is taken before the block below, because currentRequestParam is cleared
                  // there.
                  Id paramId = currentRequestParam.getId();
                  synchronized (sync) {
                     // A value or a listener arrived while the set was running. The follow-up goes
                     // to the tail of the queue, so parameters queued earlier go first. The
                     // replaced map entry lets later calls merge into it.
                     if (pendingValue != null || !pendingListeners.isEmpty()) {
                        // add a request for the pending value to the queue and process it later.
                        log.debug("Resubmitting modify request");
                        ModifyRequest pendingRequest = new ModifyRequest(request.param, pendingValue, null);
                        pendingRequest.listeners.addAll(pendingListeners);
                        pendingListeners.clear();
                        paramToRequestMap.put(request.param, pendingRequest);
                        requestQueue.add(pendingRequest);
                        pendingValue = null;
                     } else {
                        // remove the map entry for the parameter we just processed
                        paramToRequestMap.remove(currentRequestParam);
                     }
                     currentRequestParam = null;
                     sync.notifyAll(); // wakes flushQueue()
                  }
                  
                  // Listeners run after sync is released. The original request's listeners are
                  // told now. Listeners added while it ran are told only when the resubmitted
                  // request completes.
                  request.notifyListeners(paramId, error);
                  notifyGlobalListeners(paramId, error);
                  notifyGlobalUpdateValueListeners(paramId, newValue, error);
               }
            }
         } catch (RuntimeException re) {
            log.fatal("RuntimeException thrown - exiting", re);
         }
      }
   }
   
   private static ParameterModifyQueue instance;
   
   /**
    * Created lazily. The first call also starts the service thread.
    */
   public static synchronized ParameterModifyQueue getInstance() {
	   if (instance == null) {
		   instance = new ParameterModifyQueue();
	   }
	   return instance;
   }
   
   private ParameterModifyQueue() {
      requestQueue = new LinkedList<ModifyRequest>();
      paramToRequestMap = new HashMap<Parameter, ModifyRequest>();
      globalListeners = new HashSet<ModifyRequestListener>();
      globalUpdateListeners = new HashSet<UpdateValueListener>();
      
      // Start up the thread
      serviceThread = new QueueServiceThread();
      serviceThread.start();
   }
   
   /**
    * Returns the current depth of the queue.
    * 
    * @return the number of requests currently in the queue waiting to be modified.
    */
   public int getQueueDepth() {
      synchronized (sync) {
         return requestQueue.size();
      }
   }
   
   /**
    * Helper class implements a basic listener that blocks on a 
    * call to waitForCompletion()
    */
   private static class CompletionListener implements ModifyRequestListener {
      private final Object sync = new Object();
      private boolean requestComplete = false;
      private ParameterException error;
      
      @Override
      public void requestComplete(Id paramId, ParameterException error) {
         synchronized (sync) {
            requestComplete = true;
            this.error = error;
            sync.notify();
         }
      }

      public ParameterException waitForCompletion() throws InterruptedException {
         synchronized (sync) {
            if (requestComplete) {
               return error;
            }
            sync.wait();
            return error;
         }
      }
   }
   
   /**
    * Synchronously sets a parameter value - won't return until the
    * parameter value has been changed or an error occurs.
    * 
    * @param parameter A LocalParameter or RemoteParameter whose value is to be changed
    * @param value The new value (must be the same type as the parameter)
    * @throws ParameterException If an error occurs when setting the value
    */
   public void setValueSync(Parameter parameter, Value value) throws ParameterException {
      // Waits with no timeout. It must not be called on the service thread or from a listener,
      // because that thread would be waiting on itself.
      CompletionListener completionListener = new CompletionListener();
      // The listener is registered before waiting, so a request that finishes quickly is still
      // seen.
      setValueAsync(parameter, value, completionListener);
      try {
         ParameterException error = completionListener.waitForCompletion();
         if (error != null) {
            throw error;
         }
      } catch (InterruptedException e) {
         // Interrupted wait, blow up
         throw new IdStatusException(new IdStatus[] {new IdStatus(parameter.getId(), StatusCode.PROTOCOL_ERROR)});
      }
   }
   
   /**
    * Queues a parameter value set request, returns immediately.
    * @param parameter A LocalParameter or RemoteParameter whose value is to be changed
    * @param value The new value (must be the same type as the parameter)
    */
   public void setValueAsync(Parameter parameter, Value value) {
      setValueAsync(parameter, value, null);
   }
   
   /**
    * Interface for a listener that is notified when a change request completes.
    */
   public interface ModifyRequestListener {
      /**
       * Called when a change request has completed.
       * @param paramId Parameter Id for which the request was completed
       * @param error If successful then error is null, otherwise indicates the nature of the
       *              error.
       */
      public void requestComplete(Id paramId, ParameterException error);
   }
   
   /**
    * Interface for a listener that is notified when a change request completes.
    */
   public interface UpdateValueListener {
      /**
       * Called when a change request has completed.
       * @param paramId Parameter Id for which the request was completed
       * @param newValue New value that was intended to be set
       * @param error If successful then error is null, otherwise indicates the nature of the
       *              error.
       */
      public void requestComplete(Id paramId, Value newValue, ParameterException error);
   }
   
   /**
    * Queues a parameter change request.
    * 
    * @param parameter The parameter whose value is to be changed
    * @param value The new value
    * @param listener A listener to be notified when the request completes (could be
    *                 success of failure).
    */
   public void setValueAsync(Parameter parameter, Value value, ModifyRequestListener listener) {
      if (parameter == null) {
         throw new NullPointerException("parameter cannot be null");
      }
      synchronized (sync) {
         // This is checked before the map. The dequeued request keeps its map entry until
         // processing ends, so editing that request would change a value that is no longer read.
         if (parameter == currentRequestParam) {
            // Simply set the pending value to be set if we're processing a request to set this parameter.
            // The value will be modified when in process request completes
            pendingValue = value;
            if (listener != null) {
               pendingListeners.add(listener);
            }
         } else {
            ModifyRequest queuedRequest = paramToRequestMap.get(parameter);
            // The last value wins. Every merged listener is told once, when the single set
            // completes. The request keeps its place in the queue.
            if (queuedRequest != null) {
               // There is already a queued request to set this parameter, re-use the
               // existing request but modify its value.
               queuedRequest.value = value;
               if (listener != null) {
                  queuedRequest.addListener(listener);
               }
            } else {
               // No existing request to change this parameter, create a new request
               queuedRequest = new ModifyRequest(parameter, value, listener);
               paramToRequestMap.put(parameter, queuedRequest);
               requestQueue.add(queuedRequest);
               // This wakes the service thread. Waiters in flushQueue also wake and check again.
               sync.notifyAll();
            }
         }
      }
   }
   
   /**
    * Indicates whether or not there is a pending request to modify the value for a given
    * parameter.  Will return false if the request is currently being processed.
    * 
    * @param parameter The parameter to query.
    * @return true if there is a request waiting to be processed.
    */
   public boolean requestPending(Parameter parameter) {
      synchronized (sync) {
         boolean pending = paramToRequestMap.containsKey(parameter);
         // The current parameter's map entry remains until its set finishes. So a LocalParameter
         // asking from inside its own set would otherwise see itself as pending. The match is by
         // Id.
         if (pending && 
             (parameter instanceof LocalParameter) && 
             (Thread.currentThread() == serviceThread)) {

            /* "this" is the parameter currently being processed by the service thread
             * this parameter is known to currently be pending, return false (i.e. there
             * are no other pending requests).
             */
            if (currentRequestParam != null && 
                currentRequestParam.getId().equals(parameter.getId())) {
               pending = false;
            }
         }
         return pending;
      }
   }
   
   /**
    * Add a Modify request listener that will be notified for all parameter change
    * requests.
    * @param listener
    */
   public void addGlobalRequestListener(ModifyRequestListener listener) {
      // The global sets use their own monitors rather than sync, so registering does not contend
      // with the queue.
      synchronized (globalListeners) {
         globalListeners.add(listener);
      }
   }
   
   /**
    * Remove a global modify request listener.
    * @param listener
    */
   public void removeGlobalRequestListener(ModifyRequestListener listener) {
      synchronized (globalListeners) {
         globalListeners.remove(listener);
      }
   }
   
   /**
    * Notifies all global listeners a request to modify a parameter's 
    * value has been completed.
    *
    */
   private void notifyGlobalListeners(Id paramId, ParameterException e) {
      synchronized (globalListeners) {
         // Each listener's exception is logged and skipped, so one failing listener neither stops
         // the rest nor ends the service thread.
         for (ModifyRequestListener listener : globalListeners) {
            try {
               listener.requestComplete(paramId, e);
            } catch (Exception ex) {
               log.error("Exception thrown by global listener", ex);
            }
         }
      }
   }

   /**
    * Add an update value listener that will be notified for all parameter change
    * requests.
    * @param listener
    */
   public void addGlobalUpdateValueListener(UpdateValueListener listener) {
      synchronized (globalUpdateListeners) {
         globalUpdateListeners.add(listener);
      }
   }
   
   /**
    * Remove a global update request listener.
    * @param listener
    */
   public void removeGlobalUpdateValueListener(UpdateValueListener listener) {
      synchronized (globalUpdateListeners) {
         globalUpdateListeners.remove(listener);
      }
   }
   
   /**
    * Notifies all global listeners a request to modify a parameter's 
    * value has been completed.
    *
    */
   private void notifyGlobalUpdateValueListeners(Id paramId, Value newValue, ParameterException e) {
      synchronized (globalUpdateListeners) {
         for (UpdateValueListener listener : globalUpdateListeners) {
            try {
               listener.requestComplete(paramId, newValue, e);
            } catch (Exception ex) {
               log.error("Exception thrown by global update value listener", ex);
            }
         }
      }
   }
   
   /**
    * Causes the service thread to exit.  Requests currently in the queue will 
    * not be processed.
    */
   public void shutdown() {
      serviceThread.shutdown();
   }
   
   /**
    * Causes the service thread to exit.  Requests currently in the queue will 
    * not be processed.  This method will wait for thread to exit for at most 
    * timeout milliseconds.
    * 
    * @param timeout Number of milliseconds to wait for thread to exit.
    * @throws InterruptedException If caller gets interrupted. 
    */
   public void shutdown(long timeout) throws InterruptedException {
      serviceThread.shutdown();
      serviceThread.join(timeout);
   }
   
   /**
    * Waits for the current queue to process up to timeout milliseconds
    * @param timeout The time to wait in ms
    * @throws InterruptedException if the waiting thread is interrupted.
    */
   public void flushQueue(long timeout) throws InterruptedException {
      synchronized (sync) {
         // This returns once the queue is empty, which can be while the last request is still
         // being set. Example: a timeout of 500 with a first wait of 200 leaves 300. A timeout of
         // 0 or less returns at once.
         while ((! requestQueue.isEmpty()) && (timeout > 0)) {
            long waitStart = System.currentTimeMillis();
            sync.wait(timeout);
            timeout -= (System.currentTimeMillis() - waitStart);
         }
      }
   }
   
   /**
    * Waits for the current queue to process up to timeMs milliseconds and shut down
    * the queue
    * 
    * @param timeMs The time to wait in ms
    * @throws InterruptedException if the waiting thread is interrupted.
    */
   public void waitAndShutdown(long timeMs) throws InterruptedException {
      long flushStart = System.currentTimeMillis();
      flushQueue(timeMs);
      // What is left of the budget goes to join. Example: 1000 ms with a 400 ms flush leaves 600
      // for join. If the flush used it all, the thread is signalled but not joined.
      timeMs -= (System.currentTimeMillis() - flushStart);
      serviceThread.shutdown();
      if (timeMs > 0) {
         serviceThread.join(timeMs);
      }
   }
   
   /**
    * Private class to encapsulate requests in the queue
    */
   private class ModifyRequest {
      public final Parameter param;
      public Value value;
      private final Set<ModifyRequestListener> listeners;
      
      public ModifyRequest(Parameter parameter, Value value, ModifyRequestListener listener) {
         // The listener set has its own monitor because callers add to it while the service thread
         // may be iterating it.
         listeners = new HashSet<ModifyRequestListener>(1); 
         param = parameter;
         this.value = value;
         if (listener != null) {
            listeners.add(listener);
         }
      }
      
      public void addListener(ModifyRequestListener listener) {
         if (listener == null) {
            throw new NullPointerException();
         }
         synchronized (listeners) {
            listeners.add(listener);
         }
      }
      
      /**
       * Calls requestComplete() on each listener 
       * @param paramId
       * @param error
       */
      public void notifyListeners(Id paramId, ParameterException error) {
         synchronized (listeners) {
            for (ModifyRequestListener listener : listeners) {
               try {
                  listener.requestComplete(paramId, error);
               } catch (Exception e) {
                  log.error("Exception thrown by request listener", e);
               }
            }
         }
      }
   }
}
