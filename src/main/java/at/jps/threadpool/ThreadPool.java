package at.jps.threadpool;

/**
 <h1>ThreadPool</h1>
 ThreadPool is a small MultiThreading pool implementation.<br>
 This ThreadPool creates a fixed number of Threads, which can execute Runnable Tasks.
 Tasks are executed in their FIFO (first in first out) order.
 <br>
 The pool is defined with a fixed number of Threads. Its a short and very easy solution.
 One usual problem for Thread Pools are the Errors or RuntimeExceptions which
 close the executed Thread and disable it from further executing other Runnables,
 this implementation catches them in the worker Threads, so that the Threads keep executing further tasks.
 Also unhandled Throwable's can be mapped with an instance of the
 ExceptionHandler interface. This is done internally in a ThreadGroup mapped to the Thread Pool.
 </br>
 <b>
 Usage
 </b>
 </br>
 Initialize a fix number of Threads which can execute tasks. The number of Threads should be set
 to a proper number which suit your needs.
 </br>
 <code>
 <pre>

	 ThreadPool tasks = new ThreadPool(4);
	 </pre>
 </code>
 </br>
 After initializing a number of Threads, create Runnable Tasks which can be added to Threadpool.
 These runnable tasks are FIFO ordered in a queue, this means that the first element will be
 executed next.
 </br>
 <code>
 <pre>
	 for (int i = 0; i < 15; i++) {
		 Runnable task = new MyTask(i);
		 tasks.addTask(task);

		 // adding other tasks
	 }

 </pre>
 </code>
 <h3>Exceptions</h3>
 Errors and RuntimeExceptions are unintended to be thrown by applications.
 Nevertheless these Throwable objects can occur. If these Throwables reach the
 ThreadGroup of the ThreadPool unhandled, it should be notified.<br>
 Therefore you can implement the ExceptionHandler Interface. When the reportException method
 will be called, the Throwable is passed with the Thread object which has thrown it.
 The ExceptionHandler interface can be mapped to the ThreadPool via the method
 <code>setExceptionHandler(ExceptionHandler exceptionHandler)</code>
 </br>
 <code>
 <pre>
	 ExceptionHandler myHandler = new MyExceptionHandler();
	 tasks.setExceptionHandler(myHandler);
 </pre>
 </code>
 To revert this mapping use tasks.setExceptionHandler(null). If no handler is set, a DefaultExceptionHandler
 is installed when the first unhandled Throwable is reported; it prints the exception with the
 corresponding Thread to System.err
 <b>Jobs</b>
 </br>
 To implement a logic for the runtime exceptions, so that jobs are processed by using the ThreadPool,
 it is advisable to implement a class somehow similar to the following:
 </br>

 <code>
 <pre>
	 class MyTask implements Runnable {
		 private int id;
		 MyTask(int id) {
			 this.id = id;
		 }

		 public void run() {
			 System.out.println(Thread.currentThread().getName() + " ----- STARTED ! -------"+id);
			 for (int i = 0; i < 10; i++) {
				 try {
					 Thread.sleep(1000);
					 System.out.println(Thread.currentThread().getName() + " - "+i);
				 } catch (InterruptedException x) {	}
			 }
			 System.out.println(Thread.currentThread().getName() + " ----- FINISHED ! -------"+id);
			 throw new Error(" AN ERROR OCCURED IN "+Thread.currentThread().getName());
		 }
	 }

	 Runnable task = new MyTask(1);
	 tasks.addTask(task);
</pre>
</code>
*/

public class ThreadPool {

/**
 * Used only as a suggested size; the constructor does not check its argument against it.
 */
public static final int MAX_THREADS = 10;

private Queue tasks = new Queue(); // queue for jobs

private ExceptionHandler exceptionHandler = null;

private ThreadPoolGroup threadPoolGroup = null;

/**
 A thread group handling uncaught throwables
*/
static class ThreadPoolGroup extends ThreadGroup {
	private final ThreadPool pool;
	public ThreadPoolGroup(ThreadPool pool) {
		super("Threadpool");
		this.pool = pool;
	}

	/**
	 * Called by the JVM when a thread of this group ends with an uncaught Throwable.
	 */
	public void uncaughtException(Thread t, Throwable e) {
		// If no handler is set, a DefaultExceptionHandler is stored on the first report and stays
		// set afterwards. It is used until setExceptionHandler replaces it.
		if (pool.getExceptionHandler() == null) {
			pool.setExceptionHandler(new DefaultExceptionHandler());
		}
		// The getter is read again because the handler may have just been installed above.
		pool.getExceptionHandler().reportException(t, e);
	}
}

	/**
	 The ThreadPool implementation
	 @param ThreadCount number of threads which the pool will host
	*/
	public ThreadPool(int ThreadCount) {
		// The group is created before any worker so that every worker belongs to it and reports
		// through this pool.
		threadPoolGroup = new ThreadPoolGroup(this);
		// A count of zero or less starts no workers, so tasks that are added are queued but never
		// run.
		for (int i = 0; i < ThreadCount; i++) {
			ThreadPoolThread worker = new ThreadPoolThread(threadPoolGroup, this);
			worker.start();
		}
	}

	/**
		Add an Runnable job to the queue.
		@param task the runnable job to be processed by the pool
	*/
	public void addTask(Runnable task) {
		// Does not block; the queue grows without limit while workers are busy.
		tasks.put(task);
	}

	/**
	 * Blocks the calling worker until a task is available.
	 */
	public Runnable getNextTask() {
		return (Runnable) tasks.get();
	}

	/**
		Map a new ExceptionHandler to the ThreadPool
	*/
	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		// Null is allowed; the group then installs a default on the next uncaught Throwable.
		this.exceptionHandler = exceptionHandler;
	}

	public ExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}
}
