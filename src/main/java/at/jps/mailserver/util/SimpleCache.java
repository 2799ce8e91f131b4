package at.jps.mailserver.util;

import java.util.LinkedList;
import java.util.List;

/**
 * This class implements a simple caching class in FIFO style
 */
class SimpleCache {

    // according the implementation, this class can provide a user or a
    // mailaccount cache...

    public static int MAX_CACHE_SIZE = 100; // only used if not specified in the
    // ctor
    // the internal cache-handler
    private List cachedElements = null;    // a list with the elements to cache
    
    private int usedCacheSize = 0; // how many elements to store in the cache

    // c'tor
    SimpleCache() {
        // MAX_CACHE_SIZE is read at construction, so later changes only affect caches created
        // afterwards.
        usedCacheSize = MAX_CACHE_SIZE;
    }

    SimpleCache(int maxSize) {
        usedCacheSize = maxSize;
    }

    /**
     * creates the list holding the cached elements
     */
    private void initializeCache(){
        cachedElements = new LinkedList();
    }

    /**
     * Adds a new Element to the cache in FIFO style
     */
    void addElement(Object element){

        // The size check is skipped on the first add because the new list is still empty. Index 0
        // is always the oldest entry, and a duplicate is appended again, not moved.
        if (cachedElements == null)
            // create the list on first use
            initializeCache();
        else
          // in case the cache has been filled up (e.g. 100 entries), we delete
          // the first entry from the list
          if (cachedElements.size() == usedCacheSize)
            cachedElements.remove(0);

        // append the new element at the end
        cachedElements.add(element);
    }

    void clearCache(){
        // Before the first add there is nothing to clear; afterwards the list is kept and only
        // emptied.
        if (cachedElements != null)
            cachedElements.clear();
    }
}
