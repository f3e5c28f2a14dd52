/*
 * Routes string-tagged events to methods marked with EventSubscribe. register scans an object's
 * class once, caching its methods per class, and appends a Subscription pairing method and object
 * to each tag's list; post fits its arguments to each subscriber's parameter types and invokes it
 * on the main thread; unregister removes that object's subscriptions. The maps are static and all
 * three operations lock the one shared instance.
 */
package com.fenlavia.qmykl.eventarch;

import android.os.Handler;
import android.os.Looper;

import com.fenlavia.qmykl.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventBus {
	
	private static final String TAG = "EventBus";
	private static final EventBus INSTANCE = new EventBus();
	private static final Map<Class<?>, List<SubscriberMethod>> subscriberMethodsByClass = new HashMap();
	/**
	 * Registration always appends, so registering the same object twice gives two subscriptions
	 * and post invokes its method twice per event.
	 */
	private static final Map<String, List<Subscription>> subscriptionsByTag = new HashMap();
	private static final Map<Class<?>, List<String>> tagsByClass = new HashMap();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public static EventBus getInstance() {
		return INSTANCE;
	}

	private EventBus() {
		super();
	}
	
	public synchronized void register(Object object) {
		// A null argument throws NullPointerException here before any map is changed.
		Class<?> clazz = object.getClass();
		if (clazz == null) {
			return;
		}
		List<SubscriberMethod> subscriberMethods = findSubscriberMethods(clazz);
		List<String> tags = tagsByClass.get(clazz);
		if (tags == null) {
			tags = new ArrayList<>();
			tagsByClass.put(clazz, tags);
		}
		
		for (SubscriberMethod subscriberMethod : subscriberMethods) {
			String tag = subscriberMethod.getTag();
			if (!tags.contains(tag)) {
				tags.add(tag);
			}
			List<Subscription> subscriptions = subscriptionsByTag.get(tag);
			if (subscriptions == null) {
				subscriptions = new ArrayList<>();
				subscriptionsByTag.put(tag, subscriptions);
			}
			subscriptions.add(new Subscription(subscriberMethod, object));
		}
	}
	
	private List<SubscriberMethod> findSubscriberMethods(Class<?> clazz) {
		
		List<SubscriberMethod> subscriberMethods = subscriberMethodsByClass.get(clazz);
		
		if (subscriberMethods == null) {
			subscriberMethods = new ArrayList<>();
			
			// Only methods declared in the class itself are scanned, so annotated methods
			// inherited from a superclass are not registered.
			Method[] methods = clazz.getDeclaredMethods();
			
			if (methods != null && methods.length > 0) {
				for (Method method : methods) {
					EventSubscribe annotationSubscribe = method.getAnnotation(EventSubscribe.class);
					
					if (annotationSubscribe != null) {
						String[] tags = annotationSubscribe.tags();
						Class<?>[] parameterTypes = method.getParameterTypes();
						// One SubscriberMethod per listed tag: a method tagged with two tags is
						// stored twice, and an empty tags array registers nothing.
						for (String tag : tags) {
							method.setAccessible(true);
							subscriberMethods.add(new SubscriberMethod(tag, method, parameterTypes));
						}
					}
					
				}
			}
			
			subscriberMethodsByClass.put(clazz, subscriberMethods);
		}
		
		return subscriberMethods;
	}
	
	public synchronized void post(String tag, Object ... params) {
		List<Subscription> subscriptions = subscriptionsByTag.get(tag);
		if (subscriptions == null || subscriptions.size() == 0) {
			return;
		}
		for (Subscription subscription : subscriptions) {
			
			SubscriberMethod subscriberMethod = subscription.getSubscriberMethod();
			if (subscriberMethod == null) {
				continue;
			}
			
			Logger.logMessage("XSZEventBus", subscriberMethod.getTag() + "<>" + subscriberMethod.getMethod().getName());
			
			final Class<?>[] parameterTypes = subscriberMethod.getParameterTypes();
			// Arguments match by position and type; mismatches, missing positions and a null
			// varargs array give null, and extra arguments are dropped. For a method (String,
			// Integer) and post(tag, "x", 5L), realParams is ["x", null] because a Long is not an
			// Integer.
			final Object[] realParams = new Object[parameterTypes.length];
			if (params != null) {
				for (int i = 0; i < parameterTypes.length; i++) {
					if (i < params.length && parameterTypes[i].isInstance(params[i])) {
						realParams[i] = params[i];
					} else {
						realParams[i] = null;
					}
				}
			}
			
			try {
				final Method method = subscriberMethod.getMethod();
				// On the main thread the subscriber runs synchronously while this call still holds
				// the lock.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					method.invoke(subscription.getTarget(), realParams);
				} else {
					// Off the main thread: deliver on the main looper
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							try {
								// Runs after post has returned; the Runnable holds the
								// subscription, so an unregister in the meantime does not cancel
								// this call.
								method.invoke(subscription.getTarget(), realParams);
							} catch (Exception e) {
								Logger.logMessage("XSZEventBus", e.getLocalizedMessage());
							}
						}
					});
				}
			} catch (Exception e) {
				// Reflection failures, including exceptions thrown by the subscriber, are logged
				// and the loop continues with the next subscription.
				Logger.logMessage("XSZEventBus", e.getLocalizedMessage());
			}
			
		}
	}
	
	/**
	 * Removes only subscriptions whose target is this exact instance; other instances of the class
	 * stay subscribed, and the class's tag list and method cache are kept.
	 */
	public synchronized void unregister(Object object) {
		Class<?> clazz = object.getClass();
		List<String> tags = tagsByClass.get(clazz);
		if (tags == null) {
			return;
		}
		for (String tag : tags) {
			List<Subscription> subscriptions = subscriptionsByTag.get(tag);
			if (subscriptions != null && subscriptions.size() > 0) {
				Iterator<Subscription> iterator = subscriptions.iterator();
				while (iterator.hasNext()) {
					Subscription subscription = iterator.next(); 
					if (subscription.getTarget() == object) {
						iterator.remove();
					}
				}
			}
		}
	}

}
