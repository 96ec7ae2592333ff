// Stand-in for Bukkit's org.bukkit.Chunk: a 16 by 16 column of a world's blocks.
package org.bukkit;

public interface Chunk {
}
