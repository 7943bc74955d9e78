/*
 * Runs actions repeatedly at a fixed rate on a shared pool of five threads, keyed by a
 * caller-chosen id. schedule and cancel both go through the tasks map, so each id has at most one
 * live repeating task.
 */
package app.notify;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 定时任务工具类
 */
public final class TimerScheduler {
  public static final TimerScheduler INSTANCE=new TimerScheduler();
  public static final ScheduledExecutorService executor=Executors.newScheduledThreadPool(5);
  public static final ConcurrentHashMap<String, ScheduledFuture<?>> tasks=new ConcurrentHashMap<>();

  /**
   * 定时任务
   * @param serviceId 任务id
   * @param millis 间隔时间
   * @param action 任务
   */
  public final synchronized void schedule(String serviceId,long millis,final Function0<Unit> action){
    // Cancelling first makes rescheduling an id replace its task instead of running two;
    // synchronized keeps this cancel and the put below atomic.
    cancel(serviceId);
    Runnable task=() -> action.invoke();
    // Zero initial delay runs the action at once; millis must be positive or scheduleAtFixedRate
    // throws, and if the action ever throws, later runs are suppressed.
    final ScheduledFuture<?> scheduledTask = executor.scheduleAtFixedRate(task, 0L, millis, TimeUnit.MILLISECONDS);
    tasks.put(serviceId, scheduledTask);
  }

  /**
   * 取消任务
   */
  public final synchronized void cancel(String serviceId){
    ScheduledFuture<?> task = tasks.get(serviceId);
    if (task != null) {
      // true interrupts a run already in progress.
      task.cancel(true);
    }
    tasks.remove(serviceId);
  }
}
