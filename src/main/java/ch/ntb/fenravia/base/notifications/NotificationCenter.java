/*
 * Routes notifications by string id to registered Notifiable callbacks. Each id maps to its own
 * MyObservable, which is created on first registration and holds the observers in registration
 * order. Posting looks up the id and calls each observer synchronously on the posting thread. A
 * shared default instance is created lazily, and replacing it moves every registration from the
 * old center to the new one.
 */
package ch.ntb.fenravia.base.notifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationCenter
{
	private static NotificationCenter _defaultCenter = null;

	protected HashMap<String, MyObservable> _observables = new HashMap<String, MyObservable>();

	protected NotificationCenter()
	{
	}

	
	public static synchronized NotificationCenter defaultCenter()
	{
		if(_defaultCenter == null) _defaultCenter = new NotificationCenter();
		return _defaultCenter;
	}


	/**
	 * While the current default is still null, defaultCenter() first creates an empty center to
	 * act as the old one, and passing null installs a fresh empty center on the second call.
	 * Observers keep their per-id order and duplicates are dropped by addObserver. The old
	 * center's map is cleared only after copying, so posting to the old center afterwards reaches
	 * nobody.
	 */
	public static void set_defaultCenter(NotificationCenter _defaultCenter)
	{
		if(NotificationCenter._defaultCenter != _defaultCenter) {
			NotificationCenter oldCenter = defaultCenter();
			NotificationCenter._defaultCenter = _defaultCenter;
			NotificationCenter newCenter = defaultCenter();
			if(oldCenter != null && newCenter != null) {
				for(Map.Entry<String, MyObservable> entry : oldCenter._observables.entrySet()) {
					for(Notifiable notifiable : entry.getValue()._observers) {
						newCenter.addObserver(entry.getKey(), notifiable);
					}
				}
			}
			if(oldCenter != null) oldCenter._observables.clear();
		}
	}


	/**
	 * Registering the same observer twice under one id has no effect, and a null observer throws
	 * NullPointerException.
	 */
	public synchronized void addObserver(String id, Notifiable observer)
	{
		MyObservable observable = _observables.get(id);
		if(observable == null) {
			observable = new MyObservable();
			_observables.put(id, observable);
		}
		observable.addObserver(observer);
	}


	/**
	 * An unknown id is ignored, and a MyObservable left empty stays in the map.
	 */
	public synchronized void removeObserver(String id, Notifiable observer)
	{
	    MyObservable observable = _observables.get(id);
	    
	    if (observable != null)
	    { 
	        observable.deleteObserver(observer);
	    }
	}


  public synchronized void removeObserver(Notifiable observer)
  {
    for (MyObservable observable : _observables.values())
    {
      if (observable != null)
      { 
          observable.deleteObserver(observer);
      }
    }
  }


	public void postNotification(Object notificationPoster, String id, Object notificationInfo)
	{
		MyObservable observable = _observables.get(id);
		if(observable != null) observable.notifyObservers(new FenraviaNotification(notificationPoster, id, notificationInfo));
	}


	public void sendNotification(Object notificationPoster, String id,
			Object notificationInfo) {
		MyObservable observable = _observables.get(id);
		if(observable != null) observable.notifyObservers(new FenraviaNotification(notificationPoster, id, notificationInfo));
	}



	public class MyObservable {

		List<Notifiable> _observers = new ArrayList<Notifiable>();

		public MyObservable() {

		}

		public void addObserver(Notifiable observer) {
			if (observer == null) {
				throw new NullPointerException("observer == null");
			}
			synchronized (this) {
				if (!_observers.contains(observer))
					_observers.add(observer);
			}
		}

		public int countObservers() {
			return _observers.size();
		}

		public synchronized void deleteObserver(Notifiable observer) {
			_observers.remove(observer);
		}

		public synchronized void deleteObservers() {
			_observers.clear();
		}

		/**
		 * The list is copied under the lock and observers are called outside it, so an observer
		 * may add or remove registrations during delivery. Such changes take effect from the next
		 * post.
		 */
		public void notifyObservers(FenraviaNotification notify) {
			Notifiable[] arrays;
			synchronized (this) {
				arrays = new Notifiable[_observers.size()];
				_observers.toArray(arrays);
			}
			if (arrays != null) {
				for (Notifiable observer : arrays) {
					observer.notify(notify);
				}
			}
		}
	}
}
