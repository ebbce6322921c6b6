package dali.lang;

/**
 * This class is used to warn of attempts to access a stopped ThreadPool.
 *
 */
public class ThreadPoolStoppedException extends Exception
{
   public ThreadPoolStoppedException() { super(); }

   public ThreadPoolStoppedException(String s) { super(s); }
}
