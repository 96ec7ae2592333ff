// Stand-in for Bukkit's org.bukkit.block.Sign: a sign's state, with a copy of its four lines that update()
// writes back.
package org.bukkit.block;

public interface Sign extends BlockState {
    /** Line 0 to 3. */
    String getLine(int index);

    void setLine(int index, String line);
}
