// Stand-in for Vault's economy provider, written for NitroCasino's stand-in server: a balance per player, in memory.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }
    public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }
    public void setBalance(OfflinePlayer player, double amount) { balances.put(player.getUniqueId(), amount); }

    /** Takes the amount only when the player has it all. */
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (amount < 0 || !has(player, amount)) return new EconomyResponse(0, getBalance(player), false);
        setBalance(player, getBalance(player) - amount);
        return new EconomyResponse(amount, getBalance(player), true);
    }

    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) return new EconomyResponse(0, getBalance(player), false);
        setBalance(player, getBalance(player) + amount);
        return new EconomyResponse(amount, getBalance(player), true);
    }
}
