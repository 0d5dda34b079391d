// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

public abstract class BukkitRunnable implements Runnable {}
