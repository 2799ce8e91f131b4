/*
 * Prints a framed report of a pool worker's uncaught Throwable to System.err, with the thread, the
 * stack trace and the count of active threads.
 */
package at.jps.threadpool;

public class DefaultExceptionHandler implements ExceptionHandler {
	public void reportException(Thread t, Throwable x) {
		System.err.println(" -------------------------------");
		System.err.println(" Unhandled Exception in Thread =" + t.toString());
		x.printStackTrace();
		System.err.println(" currently " + Thread.activeCount() + " threads are active");
		System.err.println(" -------------------------------");
	}

}
