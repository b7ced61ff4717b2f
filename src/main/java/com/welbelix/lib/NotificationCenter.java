/*
 * Routes named notifications to observers. addObserver files a callback under a name, and
 * postNotification calls the callbacks under that name, in the order added, with the posted
 * object. One lazily made shared instance holds the registry.
 */
package com.welbelix.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class NotificationCenter
{
    private static NotificationCenter _instance = null;

    private Map<String, List<Consumer<Object>>> _observers = new HashMap<String, List<Consumer<Object>>>();

    public static NotificationCenter defaultCenter()
    {
        if (_instance == null) {
            _instance = new NotificationCenter();
        }
        return _instance;
    }

    public void addObserver(String name, Consumer<Object> observer)
    {
        if (!_observers.containsKey(name)) {
            _observers.put(name, new ArrayList<Consumer<Object>>());
        }
        // Adding the same observer twice makes it run twice per post.
        _observers.get(name).add(observer);
    }

    /** Hands object to each observer of name, on the posting thread. */
    public void postNotification(String name, Object object)
    {
        // A name nobody observes is ignored.
        if (_observers.containsKey(name)) {
            for (Consumer<Object> observer : _observers.get(name)) {
                observer.accept(object);
            }
        }
    }
}
