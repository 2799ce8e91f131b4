package at.jps.threadpool;

/**
  A Threads UncaughtExceptionHandler can be mapped to this interface.
  @see java.lang.ThreadGroup
  @see ThreadPool
 */
interface ExceptionHandler {

	/**	
	 The reportException method can be implemented to provide a logic if 
	 Errors or RuntimeExceptions of a Thread executed by the ThreadPool are 
	 unhandled.
	 @param t the Thread causing the exception
	 @param x the Throwable cause of the exception e.g. java.lang.Error
	 */
	public void reportException(Thread t, Throwable x);
}
