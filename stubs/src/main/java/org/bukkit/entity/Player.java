// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.*;

import org.bukkit.Server;

public record Player(Server server, String getName, List<String> permissions) {
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(getName.getBytes());
	}

	public boolean hasPermission(String permission) {
		// Only listed names count, whereas Bukkit also grants permission defaults and ops.
		return permissions.contains(permission);
	}

	public void sendMessage(String message) {
		System.out.println("to " + getName + ": " + message);
	}

	public void kickPlayer(String reason) {
		System.out.println(getName + " kicked: " + reason);
		server.quit(getName);
	}
}
