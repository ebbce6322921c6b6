package dali.lang;

import java.util.Vector;

/**
 * A ThreadPool runs queued Runnables on a group of reusable threads.
 *
 */
public class ThreadPool
{
   /**
    * ThreadGroup to use for the pool.
    */
   private ThreadGroup threadGroup;

   /**
    * Name of the underlying ThreadGroup, kept after the group is released.
    */
   private final String poolName;

   /**
    * Default thread priority.
    */
   private int defaultPriority;

   /**
    * Maximum number of threads for the pool.  0 means unlimited.
    */
   private int maxThreads;

   /**
    * Current number of spawned threads in the ThreadPool.  If you start up N
    * threads then call stop, numThreads stays N until the Threads
    * have finished.
    */
   private int numThreads;

   /**
    * Keeps track of how many threads are idle.  Used so that we can keep track
    * of how many threads are alive but doing nothing when determining whether
    * we need to start a new thread.
    */
   private int idleThreads;

   /**
    * Queue of tasks to perform.
    */
   private Vector taskQueue;

   /**
    * Indicator of whether the threadGroup is stopped.
    */
   private boolean stopped;

   /**
    * Creates a new ThreadPool.
    *
    * @param  poolName  Name of the ThreadPool.
    */
   public ThreadPool(String poolName)
   {
      this(poolName, Thread.currentThread().getPriority(), 0);
   }

   /**
    * Creates a new ThreadPool.
    *
    * @param  poolName  Name of the ThreadPool.
    * @param  defaultPriority  The default priority of the ThreadPool's threads.
    */
   public ThreadPool(String poolName, int defaultPriority)
   {
      this(poolName, defaultPriority, 0);
   }

   /**
    * Creates a new ThreadPool.
    *
    * @param  poolName  Name of the ThreadPool.
    * @param  defaultPriority  The default priority of the ThreadPool's threads.
    * @param  maxThreads  The maximumThreads.
    */
   public ThreadPool(String poolName, int defaultPriority, int maxThreads)
   {
      threadGroup = new ThreadGroup(poolName);
      this.poolName = threadGroup.getName();
      threadGroup.setDaemon(true);
      this.defaultPriority = defaultPriority;
      this.maxThreads = maxThreads;
      numThreads = 0;
      idleThreads = 0;
      stopped = false;
      taskQueue = new Vector();
   }

   /**
    * Gets a String summary of this Thread Pool's status.
    * @return a String summary of this Thread Pool's status.
    */
   public String toString()
   {
      return "Thread Pool \'" + getName() + "\': Default Priority " + defaultPriority +
         ", Max Threads " + maxThreads + ", Total Threads " +
         numThreads + ", Idle Threads " + idleThreads + ", Stopped=" + stopped;
   }

   /**
    * Retrieves the number of threads spawned by the pool that have not yet
    * finished.
    *
    * @return  The count of spawned threads still alive.
    */
   public synchronized int activeCount()
   {
      return numThreads;
   }

   /**
    * Retrieves a count of currently idle threads in the pool.
    *
    * @return  A count of currently idle threads.
    */
   public synchronized int idleCount()
   {
      return idleThreads;
   }

   /**
    * Waits for the next task and removes it from the queue.
    *
    * @return  A Runnable object, or null once the pool is stopped and empty.
    */
   synchronized Runnable dequeueTask()
   {
      Thread.currentThread().setPriority(defaultPriority);

      // If there's nothing in the queue, wait for the main thread to put
      // something in the queue.
      while (taskQueue.size() == 0 && !stopped)
      {
         try
         {
            wait();
         }
         catch (InterruptedException e)
         {
         }
      }

      // If we retrieved a task, pop it and process.
      Runnable task;
      if (taskQueue.size() > 0)
      {
         task = (Runnable) taskQueue.elementAt(0);
         taskQueue.removeElementAt(0);
      }
      else
      {
         // No tasks and we've been stopped, so we'll be null.
         task = null;
      }

      idleThreads--;
      return task;
   }

   /**
    * Called when a thread finished a task; adds it back to the idle thread
    * count.
    */
   synchronized void taskCompleted()
   {
      idleThreads++;
   }

   /**
    * Retrieves the name the underlying ThreadGroup.
    *
    * @return  The name of the underlying ThreadGroup.
    */
   public String getName()
   {
      return poolName;
   }

   /**
    * Determines whether work is still processing in the ThreadPool.
    *
    * @return  <code>true</code> if the ThreadPool is open for work and working,
    *          <code>false</code> if the ThreadPool is stopped w/ no work.
    */
   public synchronized boolean isRunning()
   {
      return (!stopped || (stopped && (taskQueue.size() > 0 || numThreads > 0)));
   }

   /**
    * Queues a task for execution by a Thread Pool thread. This will throw a
    * ThreadPoolStoppedException if the Thread Pool is stopped.
    *
    * @param  task  A Runnable to add to the task queue.
    * @exception  ThreadPoolStoppedException  if the Thread Pool is stopped.
    */
   public synchronized void enqueueTask(Runnable task) throws ThreadPoolStoppedException
   {
      if (stopped) throw new ThreadPoolStoppedException("Cannot enqueue tasks in a stopped ThreadPool.");

      taskQueue.addElement(task);
      if (idleThreads < taskQueue.size() &&
         (maxThreads == 0 || numThreads < maxThreads))
      {
         numThreads++;
         idleThreads++;
         Thread thread = new PooledThread(threadGroup, numThreads, this);
         thread.setPriority(defaultPriority);
         thread.start();
      }
      notifyAll();
   }

   /**
    * Removes the thread from the pool's accounting.  Called by a PooledThread when it
    * dies, so that internal thread counters remain accurate.
    */
   synchronized void removeThread()
   {
      numThreads--;
      idleThreads--;
   }

   /**
    * Stops the pool so that it quits accepting tasks.  Note that this doesn't
    * cause all threads to stop, only the idle threads.  Threads will stop
    * themselves once they run out of work to do.
    */
   public synchronized void stop()
   {
      stopped = true;

      if (numThreads == 0) threadGroup.destroy();

      // Queue one null per thread so each PooledThread ends once it reaches
      // it.  Note that PooledThreads won't actually die until they finish
      // running.
      for (int i = 0; i < numThreads; i++)
      {
         taskQueue.addElement(null);
      }

      threadGroup = null;
      notifyAll();
   }
}
