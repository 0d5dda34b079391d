/*
 * Makes players without the bypass permission type .legit in chat within a configured time.
 * Joining schedules a delayed kick whose task id is stored per UUID, and the chat handler cancels
 * it. Each kick that runs raises a per-UUID count until the limit bans the name.
 */
package net.privitra.saylegit;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.BanList;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class SayLegit extends JavaPlugin implements Listener {

	/*
	 * UUID.toString() -> taskId
	 * */
	private Map<String, Integer> tasks;
	
	/*
	 * UUID.toString() -> kickCount
	 * */
	private Map<String, Integer> kicks;
	
	public void onEnable() {
		saveDefaultConfig();
		// The asynchronous chat handler touches tasks too, so it is a concurrent map.
		tasks = new ConcurrentHashMap<String, Integer>();
		kicks = new HashMap<String, Integer>();
		getServer().getPluginManager().registerEvents(this, this);
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		final Player p = event.getPlayer();
		if (p.hasPermission("saylegit.bypass")) {
			return;
		}
		final String id = p.getUniqueId().toString();
		// Seconds become server ticks at 20 per second, so 30 seconds gives 600 ticks.
		int delay = getConfig().getInt("seconds-to-kick") * 20;
		event.getPlayer().sendMessage(getMessage("join-message", p));
		int task = getServer().getScheduler().runTaskLater(this, new BukkitRunnable() {
			@Override
			public void run() {
				tasks.remove(id);
				int limit = getConfig().getInt("kicks-to-ban");
				int i = kicks.containsKey(id) ? kicks.get(id) : 0;
				p.kickPlayer(getMessage("kick-message", p));
				// i counts earlier kicks, so with a limit of 2 the third timeout kicks and bans; a
				// limit of zero or less never bans.
				if(limit > 0 && i >= limit) {
					getServer().getBanList(BanList.Type.NAME).addBan(p.getName(), getMessage("ban-message", p), null, "SayLegit Plugin");
					kicks.remove(id);
					return;
				}
				kicks.put(id, i+1);
			}
		}, delay).getTaskId();
		tasks.put(id, task);
	}
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent event) {
		Player p = event.getPlayer();
		// Only this exact text counts, so any other casing or spacing stays normal chat.
		if(!event.getMessage().equals(".legit")) {
			return;
		}
		if(!tasks.containsKey(p.getUniqueId().toString())) {
			return;
		}
		getServer().getScheduler().cancelTask(tasks.get(p.getUniqueId().toString()));
		tasks.remove(p.getUniqueId().toString());
		// Hides the confirmation from chat, only when a pending task existed.
		event.setCancelled(true);
	}
	
	private String getMessage(String path, Player p) {
		String s = getConfig().getString(path);
		// A missing key yields null as the message.
		if (s == null) {
			return null;
		}
		s = ChatColor.translateAlternateColorCodes('&', s);
		s = s.replace("%time%", getConfig().getInt("seconds-to-kick") + "").replace("%player%", p.getName());
		return s;
	}
}
