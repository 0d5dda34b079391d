// Stand-in for the Bukkit server.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public record Task(int getTaskId, long due, Runnable run) {}

	private final Map<Method, Listener> handlers = new HashMap<>();
	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final BanList bans = new BanList();
	private long now;
	private int lastId;

	public Server(String folder) throws Exception {
		Bukkit.server = this;
		Map<String, String> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(yml.get("main")).getConstructor().newInstance();
		plugin.enable(this, new File(folder, "plugins/" + yml.get("name")));
	}

	public Server getPluginManager() {
		return this;
	}

	public Server getScheduler() {
		return this;
	}

	public BanList getBanList(BanList.Type type) {
		return bans;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// The plugin argument is ignored, and handlers run in HashMap order rather than by
		// EventPriority as in Bukkit.
		for(Method m : listener.getClass().getMethods()) if(m.isAnnotationPresent(EventHandler.class)) handlers.put(m, listener);
	}

	private void call(Object event) {
		handlers.forEach((m, listener) -> {
			try {
				if(m.getParameterTypes()[0].isInstance(event)) m.invoke(listener, event);
			} catch(ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	public Task runTaskLater(JavaPlugin plugin, Runnable run, long delay) {
		Task task = new Task(++lastId, now + delay, run);
		tasks.put(task.getTaskId, task);
		return task;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	public void tick(long ticks) {
		now += ticks;
		for(Task task : List.copyOf(tasks.values())) if(task.due <= now && tasks.remove(task.getTaskId) != null) task.run.run();
	}

	public void run(String line) {
		String[] w = (line + "  ").split(" +", 3);
		switch(w[0]) {
			case "join" -> join(w[1], w[2].split(" +"));
			case "chat" -> chat(w[1], w[2].trim());
			case "quit" -> quit(w[1]);
			case "wait" -> tick(Long.parseLong(w[1]) * 20);
		}
	}

	private void join(String name, String[] permissions) {
		if(bans.containsKey(name)) return;
		players.put(name, new Player(this, name, List.of(permissions)));
		call(new PlayerJoinEvent(players.get(name)));
	}

	private void chat(String name, String text) {
		if(!players.containsKey(name)) return;
		AtomicBoolean cancelled = new AtomicBoolean();
		// Listeners get the chat event on the calling thread, while Bukkit usually fires it
		// asynchronously.
		call(new AsyncPlayerChatEvent(players.get(name), text, cancelled));
		if(!cancelled.get()) System.out.println("<" + name + "> " + text);
	}

	public void quit(String name) {
		if(players.containsKey(name)) call(new PlayerQuitEvent(players.remove(name)));
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(".");
		for(Scanner in = new Scanner(System.in); in.hasNextLine();) server.run(in.nextLine());
	}
}
