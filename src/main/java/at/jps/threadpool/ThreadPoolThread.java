package at.jps.threadpool;

/**
 This class extends a Thread. A ThreadPoolThread is automatically
 added to the ThreadPool by the ThreadPool class.
 */
class ThreadPoolThread extends Thread {

	private ThreadPool threadPool;

	/**
		This Constructor is usually just called from the ThreadPool class
		@param threadGroup the ThreadGroup the Thread will be added
		@param threadPool the ThreadPool the Thread is assigned to
	*/
	ThreadPoolThread(ThreadGroup threadGroup, ThreadPool threadPool) {
		// null value will indicate that no task is assigned to this Thread, 
		// so that it can wait for tasks (runnables) to execute.
		super(threadGroup, (Runnable) null);
		// The thread gets no Runnable of its own; run below fetches its work from the pool.
		this.threadPool = threadPool;
	}

	public void run() {
		// Never exits: the worker blocks in getNextTask between tasks and runs for the life of the
		// JVM.
		while (true) {
			Runnable task = threadPool.getNextTask();
			// use try ..catch so that no
			// exception will kill the Thread 
			try {
				// A Throwable from a task is caught here, so it does not end the worker; it is
				// passed to the group's uncaughtException, which reports it to the ExceptionHandler.
				task.run();
			} catch (Throwable x) {
				getThreadGroup().uncaughtException(this, x);
			}
		}
	}

}
