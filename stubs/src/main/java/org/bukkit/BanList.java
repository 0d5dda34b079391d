// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.*;

public class BanList extends HashMap<String, String> {
	public enum Type { NAME }

	/**
	 * Ignores expires, unlike Bukkit's expiring bans.
	 */
	public void addBan(String target, String reason, Date expires, String source) {
		put(target, reason);
		System.out.println(target + " banned by " + source + ": " + reason);
	}
}
