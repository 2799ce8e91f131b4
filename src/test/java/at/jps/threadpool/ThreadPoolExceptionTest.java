/*
 * Verifies that ThreadPool hands a failing task's exception to its ExceptionHandler and keeps
 * running queued tasks.
 */
package at.jps.threadpool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class ThreadPoolExceptionTest
{
    /** A task that throws reaches the pool's ExceptionHandler, and the worker goes on with the next task. */
    @Test
    void throwingTaskIsReportedAndTheWorkerGoesOn() throws Exception
    {
        final Vector reported = new Vector();
        // A single worker makes both tasks run on one thread, in order.
        ThreadPool pool = new ThreadPool( 1 );
        pool.setExceptionHandler( new ExceptionHandler()
        {
            public void reportException( Thread t, Throwable x )
            {
                reported.addElement( x.getMessage() );
            }
        } );
        pool.addTask( new Runnable()
        {
            public void run()
            {
                throw new RuntimeException( "task failed" );
            }
        } );
        pool.addTask( new Runnable()
        {
            public void run()
            {
                reported.addElement( "next task" );
            }
        } );
        // Waits at most about five seconds for both entries.
        for( int i = 0; i < 50 && reported.size() < 2; i++ )
            Thread.sleep( 100 );
        // This order shows the failure was reported before the next task ran.
        assertEquals( "[task failed, next task]", reported.toString() );
    }
}
