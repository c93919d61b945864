/* Stand-in for Bukkit's API (not served by any registry): only the members JoinChecker calls. */
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
