// Stand-in for the Vault plug-in (README.md): registers an economy that keeps a balance per player.
package standin.vault;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Unlike the real Vault, which keeps no balances itself and only passes along an economy that a
 * separate economy plugin registers, this stub registers its own bank when enabled, holding
 * balances only in a map in memory and matching player names without regard to case.
 */
public class VaultPlugin extends JavaPlugin {
    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, new Bank(), this, ServicePriority.Normal);
    }

    /** Balances by player name, the same whether asked by name or by OfflinePlayer. */
    public static class Bank implements Economy {
        private final Map<String, Double> balances = new HashMap<>();

        public double getBalance(String name) {
            return balances.getOrDefault(name.toLowerCase(Locale.ROOT), 0.0);
        }

        public void setBalance(String name, double amount) {
            balances.put(name.toLowerCase(Locale.ROOT), amount);
        }

        @Override
        public double getBalance(OfflinePlayer player) { return getBalance(player.getName()); }
        @Override
        public boolean has(String name, double amount) { return getBalance(name) >= amount; }
        @Override
        public boolean has(OfflinePlayer player, double amount) { return has(player.getName(), amount); }
        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) { return withdrawPlayer(player.getName(), amount); }
        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) { return depositPlayer(player.getName(), amount); }

        /** Refused for a negative amount or one past the balance. */
        @Override
        public EconomyResponse withdrawPlayer(String name, double amount) {
            if (amount < 0 || !has(name, amount)) {
                return new EconomyResponse(0, getBalance(name), EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
            }
            setBalance(name, getBalance(name) - amount);
            return new EconomyResponse(amount, getBalance(name), EconomyResponse.ResponseType.SUCCESS, null);
        }

        @Override
        public EconomyResponse depositPlayer(String name, double amount) {
            if (amount < 0) return new EconomyResponse(0, getBalance(name), EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
            setBalance(name, getBalance(name) + amount);
            return new EconomyResponse(amount, getBalance(name), EconomyResponse.ResponseType.SUCCESS, null);
        }
    }
}
