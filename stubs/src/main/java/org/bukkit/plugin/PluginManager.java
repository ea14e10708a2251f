// A stand-in of the Bukkit API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	private final List<Listener> listeners = new ArrayList<>();

	public void registerEvents(Listener listener, JavaPlugin plugin)
	{
		listeners.add(listener);
	}

	/** Calls every handler whose parameter is the event's class, in the order of their priorities. */
	public void callEvent(Object event) throws ReflectiveOperationException
	{
		for (EventPriority priority : EventPriority.values())
		{
			for (Listener listener : listeners)
			{
				for (Method method : listener.getClass().getMethods())
				{
					EventHandler handler = method.getAnnotation(EventHandler.class);
					if (handler != null && handler.priority() == priority && Arrays.equals(method.getParameterTypes(), new Class<?>[] { event.getClass() }))
					{
						method.invoke(listener, event);
					}
				}
			}
		}
	}
}
