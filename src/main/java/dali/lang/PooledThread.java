package dali.lang;

/**
 * This class is used by a ThreadPool to create threads; it is not really
 * intended for use elsewhere since it pretty much only works with a
 * ThreadPool.<br>
 *
 */
class PooledThread extends Thread
{
   /**
    * ThreadPool that created and controls the thread.
    */
   private ThreadPool threadPool;

   /**
    * Constructor.
    *
    * @param  group  The ThreadGroup this thread is a part of.
    * @param  number  The number of the PooledThread this is.
    * @param  threadPool  The ThreadPool that created this PooledThread.
    */
   PooledThread(ThreadGroup group, int number, ThreadPool threadPool)
   {
      super(group, "Thread " + number);
      this.threadPool = threadPool;
      setDaemon(false);
   }

   /**
    * Runs the Runnables passed into the threadPool thread queue.
    */
   public void run()
   {
      Runnable task;
      do
      {
         task = threadPool.dequeueTask();

         // Run the task.
         try
         {
            task.run();
         }
         catch (Throwable t)
         {
            // Discard anything thrown by the task, including the failure on
            // the null task that ends this thread.
         }

         threadPool.taskCompleted();
      } while (task != null);

      threadPool.removeThread();
   }
}
