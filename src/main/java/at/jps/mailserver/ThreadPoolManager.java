package at.jps.mailserver;

import java.util.Vector;

public class ThreadPoolManager
{
	private Vector m_runnableVector = new Vector(1,10);
	public static final int MAX_THREADS = 10;

	/**
	 * Exactly pThreadPoolSize threads are created, each bound to this manager.
	 */
	public ThreadPoolManager(final int pThreadPoolSize)
	{
		for (int ii = 0; ii < pThreadPoolSize; ii++) new ManagedThread(this);
	}

	/**
	 * Raus aus dieser methode kommt man nur raus, wenn es einen Request im
	 * Vector gibt. Solange alle Threads beschaeftigt sind, kommt man
	 * nicht raus. Die Threads werden ja gleich beim Initialisieren
	 * erzeugt und rufen als erstes diese Methode auf. Nach dem Start
	 * des Runnables wird neuerlich nach Requests Ausschau gehalten.
	 * Je nachdem ob das Elements-Array dieses Vektors gefllt ist oder
	 * nicht, wird hier gewartet. Tragen neue Objekte sich in diesen
	 * Vektor ein, so rufen diese den notifyall auf. Dann schaut
	 * jeder einzelne Thread ob seiner noch unbeschaeftigt ist oder
	 * ob er waehrend die obere Abfrage gewartet hat. Je dann wird
	 * das naechste Runnable gestartet.
	 * @param pManagedThread der Thread, der das naechste Runnable ausfuehrt
	 */
	synchronized void threadWaiting(final ManagedThread pManagedThread)
		throws InterruptedException
	{
		// This must be a loop, not an if. After notifyAll several threads wake, and one that finds
		// the queue already emptied has to wait again.
		while (0 == m_runnableVector.size())
		{
			wait();
		}
		// Requests are served first in, first out.
		final Runnable lRunnable = (Runnable) m_runnableVector.elementAt(0);
		m_runnableVector.removeElementAt(0);
		// startRunnable is called while this manager's lock is still held.
		pManagedThread.startRunnable(lRunnable);
	}

	public synchronized void addRequest(final Runnable pRunnable)
	{
		m_runnableVector.addElement(pRunnable);
		notifyAll();
	}
}
