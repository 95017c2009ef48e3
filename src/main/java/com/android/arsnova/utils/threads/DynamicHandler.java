/*
 * Routes int messages to handlers by string key through static lists shared by all instances.
 * addMessage sends a copy to every registered handler whose key matches, or queues the message
 * when none matches. register adds a handler and immediately flushes queued messages that carry
 * its key.
 */
package com.android.arsnova.utils.threads;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class DynamicHandler extends Handler {
	
	private final String key;
	private static List<DynamicHandler> handlers;
	private static List<DynamicMessage> pendingMessages;
	
	public DynamicHandler(String key){
		super();
		this.key = key;
	}
	
	private void deliverPending(){
		if(pendingMessages == null)
			return;
		
		ListIterator<DynamicMessage> iterator = pendingMessages.listIterator();
		
		while(iterator.hasNext()){
			DynamicMessage e = iterator.next();
			// Only delivered messages leave the queue; the others wait for a handler with their
			// key.
			if(deliver(this, e)){
				iterator.remove();
			}
		}
	}
	
	private static boolean dispatchToAll(DynamicMessage dmsg){
		if(handlers == null)
			return false;
		
		boolean success = false;
		
		for(DynamicHandler handler : handlers){
			if(deliver(handler, dmsg))
				success = true;
		}

		return success;
	}
	
	private static boolean deliver(DynamicHandler handler, DynamicMessage dmsg){
		if(handler == null || dmsg == null)
			return false;
		
		String key = dmsg.key;
		if(key == null)
			return false;
		
		if(key.equals(handler.key)){
			Message msg = dmsg.message;
			// Sends a copy because one Message cannot be sent twice, and the same message can go
			// to several handlers.
			handler.sendMessage(Message.obtain(msg));
			return true;
		}

		return false;
	}
	
	public static void addMessage(int msg, String key){
		DynamicMessage dmsg = new DynamicMessage();
		dmsg.message = new Message();
		dmsg.message.arg1 = msg;
		dmsg.key = key;
		
		if(dispatchToAll(dmsg))
			return;
		
		if(pendingMessages == null){
			pendingMessages = new LinkedList<DynamicMessage>();
		}
		
		pendingMessages.add(dmsg);
	}
	
	public static void register(DynamicHandler handler){
		if(handlers == null)
			handlers = new LinkedList<DynamicHandler>();
		
		handlers.add(handler);
		
		if(handler != null)
			handler.deliverPending();
	}
	
	/**
	 * Queued messages are left alone; only later addMessage calls stop reaching this handler.
	 */
	public static void unregister(DynamicHandler handler){
		if(handlers == null)
			return;
		
		handlers.remove(handler);
	}
	
	static class DynamicMessage {
		Message message = null;
		String key = null;
	}
}
