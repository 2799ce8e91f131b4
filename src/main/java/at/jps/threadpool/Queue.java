package at.jps.threadpool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 The Queue is a thread safe data structure for the
 ThreadPool class.
 */
public class Queue implements Serializable {

	private List list = new ArrayList();

	/**
	 Insert an object to the queue
	 @param obj the object to insert
	 */
	public synchronized void put(Object obj) {
		// notify wakes one waiting getter, which is enough because one put adds exactly one
		// element.
		list.add(obj);
		notify();
	}

	/**
	 Get the next element from the queue
	 @return the next element from the queue, if the queue is empty the method is blocked
	 until an object is inserted.
	 */
	public synchronized Object get() {
		// Loop rather than if, so a thread that wakes with the list still empty waits again.
		while (list.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException x) {
			}
		}

		// Removes from the head, so elements come out in the order they were put (FIFO).
		return list.remove(0);
	}
}
