/*
 * Runs a demo pool with MAX_THREADS workers. It queues fifteen tasks that always throw an Error,
 * then five tasks that only print, to show that workers go on to later queued tasks after a
 * failure.
 */
package at.jps.threadpool;

public class ThreadPoolTest {

		class ExceptionTest implements Runnable {
			public void run() {
				System.out.println(Thread.currentThread().getName() + " ----- STARTED ! -------");
				try {
					Thread.sleep(1000);
				} catch (Exception x) {
					// Both paths throw, so every ExceptionTest run ends in an Error that goes to
					// the pool's exception handler.
					throw new java.lang.Error(" ERROR 1");
				}
				throw new java.lang.Error("ERROR 2");
			}
		}

		class RunnableTest implements Runnable {
			int id;
			RunnableTest(int id) {
				this.id = id;
			}
			public void run() {
				System.out.println(Thread.currentThread().getName() + " ----- STARTED ! -------"+id);
				for (int i = 0; i < 100; i++) {
					System.out.println(Thread.currentThread().getName() + " - "+i);
				}
				System.out.println(Thread.currentThread().getName() + " ----- FINISHED ! -------"+id);
			}
		}

		void start() {
			ThreadPool pool = new ThreadPool(ThreadPool.MAX_THREADS);
			for (int i = 0; i < 15; i++) {
				pool.addTask(new ExceptionTest());
			}
			for (int i = 0; i < 5; i++) {
				pool.addTask(new RunnableTest(i));
			}
		}

	public static void main(String[] args) {
		ThreadPoolTest test = new ThreadPoolTest();
		test.start();
	}
}
