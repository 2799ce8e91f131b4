package at.jps.mailserver;

final class Event {
    private boolean signaled=false;
    private static final int WAITTIMEOUT = 20;
    public Event(){}
    
    /**
     * The wait timeout of <code>WAITTIMEOUT</code> minutes,
     * converted to milliseconds.
     * @return the wait time in milliseconds.
     */
    public static final int getDefaultWaitTimeout() {
        // 20 minutes gives 20 * 60 * 1000 = 1,200,000 ms.
        return WAITTIMEOUT * 60 * 1000;
    }
    
    /**
     * Blocks until trigger is called, then consumes the signal so the next wait blocks again. The
     * timeout only re-checks the flag; it never ends the wait without a signal.
     */
    public final synchronized void waitForEvent() {
        while(!signaled) {
            try{
                wait(getDefaultWaitTimeout());
            }catch(InterruptedException e){}
        }
        signaled=false;
    }
    
    public final synchronized void trigger() {
        signaled=true;
        notifyAll();
    }
}
