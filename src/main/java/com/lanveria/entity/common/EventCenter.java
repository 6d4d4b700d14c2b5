/*
 * Keeps a map from event name to its registered processors. On dispatch it calls each processor
 * for that name in registration order, passing the event name and a string parameter. An unknown
 * name does nothing.
 */
package com.lanveria.entity.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventCenter {
	
	private static EventCenter instance=null;
	private HashMap<String, List<EventProcessor>> events;
	public static EventCenter getInstance() {
		if (instance == null) {
			instance = new EventCenter();
		}
		
		return instance;
	}
	
	public EventCenter() {
		events=new HashMap<String, List<EventProcessor>>();
	}
	
	public void registEvent(String event, EventProcessor processor) {
		List<EventProcessor> list=events.get(event);
		if (list == null) {
			list=new ArrayList<EventProcessor>();
			events.put(event, list);
		}
		// A processor already in the list (by equals) is not added again, so it runs once per
		// dispatch.
		if (!list.contains(processor)) {
			list.add(processor);
		}
	}
	
	public void dispatchEvent(String event, String param) {
		List<EventProcessor> list=events.get(event);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				EventProcessor processor = list.get(i);
				processor.onEvent(event, param);
			}
		}
	}
	

	public interface EventProcessor {
		void onEvent(String eventname, String param);
	}

}
