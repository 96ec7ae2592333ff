// Part of the stand-in server: the scoreboards behind Bukkit's org.bukkit.scoreboard types.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

final class StandinScoreboard implements Scoreboard {
    final Map<String, Board> objectives = new LinkedHashMap<>();

    @Override
    public Objective registerNewObjective(String name, String criteria) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        // The criteria argument is not kept, unlike Bukkit, where it becomes the objective's
        // criteria.
        Board objective = new Board(name);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public Objective getObjective(DisplaySlot slot) {
        for (Board objective : objectives.values()) {
            if (objective.slot == slot) {
                return objective;
            }
        }
        return null;
    }

    @Override
    public void clearSlot(DisplaySlot slot) {
        Board objective = (Board) getObjective(slot);
        if (objective != null) {
            objective.slot = null;
        }
    }

    final class Board implements Objective {
        private final String name;
        private String displayName;
        DisplaySlot slot;
        final Map<String, Integer> scores = new LinkedHashMap<>();

        Board(String name) {
            this.name = name;
            this.displayName = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            clearSlot(slot);
            this.slot = slot;
        }

        @Override
        public Score getScore(OfflinePlayer player) {
            String entry = player.getName();
            return new Score() {
                @Override
                public int getScore() {
                    return scores.getOrDefault(entry, 0);
                }

                @Override
                public void setScore(int score) {
                    scores.put(entry, score);
                }
            };
        }

        @Override
        public void unregister() {
            // The board keeps working after this, unlike Bukkit, where an unregistered objective's
            // methods throw IllegalStateException.
            objectives.remove(name);
        }
    }
}
