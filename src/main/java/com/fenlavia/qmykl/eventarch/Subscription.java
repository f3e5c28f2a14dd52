/*
 * Pairs a SubscriberMethod with its registered object; EventBus invokes the method on this target
 * and matches it by identity when unregistering.
 */
package com.fenlavia.qmykl.eventarch;

public class Subscription {
	
	private SubscriberMethod subscriberMethod;
	private Object target;
	
	public Subscription(SubscriberMethod subscriberMethod, Object target) {
		super();
		this.subscriberMethod = subscriberMethod;
		this.target = target;
	}

	public SubscriberMethod getSubscriberMethod() {
		return subscriberMethod;
	}

	public Object getTarget() {
		return target;
	}

}
