// Stand-in for Vault, written for NitroCasino's stand-in server: only what the plug-in calls.
package net.milkbowl.vault.economy;

/** The outcome of a withdrawal or deposit: the amount moved and the balance after it. */
public class EconomyResponse {
    public final double amount;
    public final double balance;
    public final boolean success;

    public EconomyResponse(double amount, double balance, boolean success) {
        this.amount = amount;
        this.balance = balance;
        this.success = success;
    }
}
