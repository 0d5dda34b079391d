// Stand-in for the Bukkit API.
package org.bukkit.event.player;

import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.entity.Player;

/**
 * The message cannot be changed, unlike in Bukkit.
 */
public record AsyncPlayerChatEvent(Player getPlayer, String getMessage, AtomicBoolean cancelled) {
	public void setCancelled(boolean cancel) {
		cancelled.set(cancel);
	}
}
