/*
 * Pool worker thread that starts itself on construction and keeps calling its manager's
 * threadWaiting until interrupted. startRunnable runs a task and prints any exception to standard
 * error, so the worker keeps running.
 */
package at.jps.mailserver;

class ManagedThread extends Thread 
{ 
    private ThreadPoolManager m_manager; 

    ManagedThread(ThreadPoolManager manager) { 
        m_manager = manager; 
        start(); 
    } 

    public void run() { 
        try { 
            while (true) 
                m_manager.threadWaiting(this); 
        } 
        catch (InterruptedException ie) { 
            return; 
        } 
    } 

    void startRunnable(Runnable r) { 
        try { 
            r.run(); 
        } 
        catch (Exception e) { 
            System.err.println("Error running "+r); 
            System.err.println(e); 
            e.printStackTrace(System.err); 
        } 
    } 
}
