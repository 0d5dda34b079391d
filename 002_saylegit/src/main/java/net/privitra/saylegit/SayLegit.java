/*
 * Kicks each joining player who lacks the bypass permission unless they type ".legit" in chat
 * before a configured delay. Joining schedules a delayed kick whose task id is stored in tasks,
 * and the exact chat message or quitting cancels it. Repeated kicks are counted per player in
 * kicks until a ban is issued.
 */
package net.privitra.saylegit;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class SayLegit extends JavaPlugin implements Listener {
	
	/**
	 * Both maps are keyed by UUID string. tasks is a concurrent map because the async chat handler
	 * reads and removes entries while the main thread writes them.
	 */
	private Map<String, Integer> tasks, kicks;
	
	public void onEnable() {
		saveDefaultConfig();
		tasks = new ConcurrentHashMap<>();
		kicks = new HashMap<>();
		getServer().getPluginManager().registerEvents(this, this);
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		Player p = event.getPlayer();
		if(p.hasPermission("saylegit.bypass")) return;
		final String id = p.getUniqueId().toString();
		// The delay is in server ticks at 20 per second, so 30 seconds gives 600.
		final int delay = getConfig().getInt("seconds-to-kick")*20;
		event.getPlayer().sendMessage(getMessage("join-message", p));
		tasks.put(id, getServer().getScheduler().runTaskLater(this, new BukkitRunnable() { @Override public void run() {
			tasks.remove(id);
			int limit = getConfig().getInt("kicks-to-ban");
			int i = kicks.containsKey(id) ? kicks.get(id) : 0;
			p.kickPlayer(getMessage("kick-message", p));
			// i counts earlier kicks, so with a limit of 3 the ban comes on the fourth kick (i =
			// 3).
			if(limit > 0 && i >= limit) {
				getServer().getBanList(BanList.Type.NAME).addBan(p.getName(), getMessage("ban-message", p), null, "SayLegit Plugin");
				kicks.remove(id);
			} else {
				kicks.put(id, i+1);
			}
		}}, delay).getTaskId());
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		Player p = event.getPlayer();
		String id = p.getUniqueId().toString();
		// Leaving before confirming drops the pending kick but keeps the kick count.
		if(tasks.containsKey(id)) Bukkit.getScheduler().cancelTask(tasks.remove(id));
	}
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent event) {
		Player p = event.getPlayer();
		String id = p.getUniqueId().toString();
		if(!event.getMessage().equals(".legit")) return;
		// ".legit" from a player with no pending kick goes through as normal chat.
		if(!tasks.containsKey(id)) return;
		getServer().getScheduler().cancelTask(tasks.get(id));
		tasks.remove(id);
		event.setCancelled(true);
	}
	
	private String getMessage(String path, Player p) {
		String s = getConfig().getString(path);
		if(s == null) return null;
		s = ChatColor.translateAlternateColorCodes('&', s);
		// %time% shows seconds, not the tick delay.
		s = s.replace("%time%", getConfig().getInt("seconds-to-kick")+"").replace("%player%", p.getName());
		return s;
	}
}
