/*
 * Plugin entry point that wires the casino games together and owns their shared services. onEnable
 * first requires a Vault economy, then copies default YAML files into the data folder and loads
 * them. It then builds the database, sound and per-game managers, registers the two commands and
 * the GUI and event listeners, and shortly afterwards loads each game's placed tables. The economy
 * and the plugin instance sit in static fields so game code can reach them directly, while
 * per-game configs are exposed through getters that reloadConfigs refreshes. onDisable lets each
 * manager clean up before the database is closed, and sendMessage is the common path for prefixed,
 * placeholder-filled messages.
 */
package dev.selmevo.nitrocasino;

import java.io.File;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class NitroCasino extends JavaPlugin {

    /**
     * Set at the very start of onEnable and null before that.
     */
    private static NitroCasino instance;
    /**
     * Null until setupEconomy finds a provider. If it stays null, onEnable disables the plugin
     * before anything else is built.
     */
    private static Economy econ = null;
    private CasinoManager casinoManager;
    private CrashManager crashManager;
    private JackpotManager jackpotManager;
    private CoinflipManager coinflipManager;
    private MobRaceManager mobraceManager;
    private DatabaseManager databaseManager;
    private SoundManager soundManager;
    private JackpotGUI jackpotGUI;
    private CoinflipGUI coinflipGUI;
    private MobRaceGUI mobraceGUI;

    /**
     * Each file has a loaded configuration plus the File it came from. Both are reassigned on
     * every create call.
     */
    private FileConfiguration messagesConfig;
    private File messagesFile;
    private FileConfiguration menusConfig;
    private File menusFile;
    private FileConfiguration rouletteConfig;
    private File rouletteFile;
    private FileConfiguration crashConfig;
    private File crashFile;

    private FileConfiguration jackpotConfig;
    private File jackpotFile;
    private FileConfiguration coinflipConfig;
    private File coinflipFile;

    private FileConfiguration mobraceConfig;
    private File mobraceFile;

    @Override
    public void onEnable() {
        instance = this;

        // The economy check comes first. Without it the plugin disables itself and returns before
        // any config, manager or listener exists, which is why onDisable null-checks every
        // manager.
        if (!setupEconomy()) {
            Logger.getLogger("Minecraft").severe(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Configs are loaded before the managers and the delayed load, so code such as the mob
        // race session constructor finds them in place.
        saveDefaultConfig();
        // With replace set to false, saveResource leaves any copy already in the data folder, so
        // files edited on the server are kept.
        saveResource("sounds.yml", false);
        extractAllLanguages();
        createMessagesConfig();
        createMenusConfig();
        createRouletteConfig();
        createCrashConfig();
        createJackpotConfig();
        createCoinflipConfig();
        createMobRaceConfig();

        // Initialize Managers
        this.databaseManager = new DatabaseManager(this);
        soundManager = new SoundManager(this);
        casinoManager = new CasinoManager(this);
        crashManager = new CrashManager(this);
        jackpotManager = new JackpotManager(this);
        coinflipManager = new CoinflipManager(this);
        mobraceManager = new MobRaceManager(this);

        CasinoCommand casinoCommand = new CasinoCommand(this);
        // Bukkit's getCommand returns null for a command not declared in the plugin descriptor, so
        // both commands must be listed there.
        getCommand("casino").setExecutor(casinoCommand);
        getCommand("casino").setTabCompleter(casinoCommand);

        CoinflipCommand coinflipCommand = new CoinflipCommand(this);
        getCommand("coinflip").setExecutor(coinflipCommand);
        getCommand("coinflip").setTabCompleter(coinflipCommand);

        getServer().getPluginManager().registerEvents(new CasinoGUI(this), this);
        getServer().getPluginManager().registerEvents(new CrashGUI(this), this);

        // The jackpot, coinflip and mob race GUIs are kept in fields so other code can reach them
        // through getters, as the mob race session does to refresh race screens.
        jackpotGUI = new JackpotGUI(this);
        getServer().getPluginManager().registerEvents(jackpotGUI, this);

        coinflipGUI = new CoinflipGUI(this);
        getServer().getPluginManager().registerEvents(coinflipGUI, this);

        mobraceGUI = new MobRaceGUI(this);
        getServer().getPluginManager().registerEvents(mobraceGUI, this);

        getServer().getPluginManager().registerEvents(new BetChatListener(this), this);
        getServer().getPluginManager().registerEvents(new CasinoProtectionListener(this), this);
        getServer().getPluginManager().registerEvents(new CasinoInteractionListener(this), this);
        getServer().getPluginManager().registerEvents(new CrashCashoutListener(this), this);
        Logger logger = getLogger();
        logger.info("\u001b[36mstarting nitrocasino ...\u001b[0m");

        // Load casinos after a short delay
        Bukkit.getScheduler().runTaskLater(this, () -> {
            // This runs 30 ticks after enable, about 1.5 s at 20 ticks per second, once every
            // manager and listener exists.
            casinoManager.load();
            crashManager.load();
            jackpotManager.load();
            coinflipManager.load();
            mobraceManager.load();

            logger.info("\u001b[32mcasino: roulette ✅\u001b[0m");
            logger.info("\u001b[32mcasino: crash ✅\u001b[0m");
            logger.info("\u001b[32mcasino: jackpot ✅\u001b[0m");
            logger.info("\u001b[32mcasino: coinflip ✅\u001b[0m");
            logger.info("\u001b[32mcasino: mobrace ✅\u001b[0m");

            // The total is the sum of the five managers' location counts: 2 roulette tables, 1
            // crash table and none elsewhere logs Loaded 3 Casinos.
            int totalCasinos = casinoManager.getCasinoLocations().size() + crashManager.getCasinoLocations().size() +
                             jackpotManager.getCasinoLocations().size() + coinflipManager.getCasinoLocations().size() +
                             mobraceManager.getCasinoLocations().size();
            logger.info("\u001b[33mLoaded " + totalCasinos + " Casinos!\u001b[0m");

            logger.info("\u001b[36m.__   __.   ______ \u001b[0m");
            logger.info("\u001b[36m|  \\ |  |  /      |\u001b[0m");
            logger.info("\u001b[36m|   \\|  | |  ,----'\u001b[0m");
            logger.info("\u001b[36m|  . `  | |  |     \u001b[0m");
            logger.info("\u001b[36m|  |\\   | |  `----.\u001b[0m");
            logger.info("\u001b[36m|__| \\__|  \\______|\u001b[0m");
            logger.info("");
            logger.info("\u001b[32mNitroCasino - Next Level Casino Plugin\u001b[0m");
            logger.info("\u001b[32m\u001b[1mNITROCASINO - NOW ONLINE\u001b[0m");
        }, 30L);
    }

    @Override
    public void onDisable() {
        Logger logger = getLogger();
        logger.info("\u001b[31mDisabling NitroCasino...\u001b[0m");

        // The database is closed last, after every manager has cleaned up.
        if (casinoManager != null) {
            casinoManager.cleanupAll();
        }
        if (crashManager != null) {
            crashManager.cleanupAll();
        }
        if (jackpotManager != null) {
            jackpotManager.cleanupAll();
        }
        if (coinflipManager != null) {
            coinflipManager.cleanupAll();
        }
        if (mobraceManager != null) {
            mobraceManager.cleanupAll();
        }
        if (databaseManager != null) {
            databaseManager.close();
        }

        logger.info("\u001b[31m\u001b[1mNITROCASINO - NOW DISABLED :(\u001b[0m");
    }

    private boolean setupEconomy() {
        // Both the Vault plugin and a registered Economy service are required, so Vault alone,
        // with no economy provider behind it, still fails.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

    /**
     * Static so sessions can pay out through NitroCasino.getEconomy() without holding the plugin.
     */
    public static Economy getEconomy() {
        return econ;
    }

    public static NitroCasino getInstance() {
        return instance;
    }

    public CasinoManager getCasinoManager() {
        return casinoManager;
    }

    public CrashManager getCrashManager() {
        return crashManager;
    }

    public JackpotManager getJackpotManager() {
        return jackpotManager;
    }

    public CoinflipManager getCoinflipManager() {
        return coinflipManager;
    }

    public MobRaceManager getMobRaceManager() {
        return mobraceManager;
    }

    public JackpotGUI getJackpotGUI() {
        return jackpotGUI;
    }

    public CoinflipGUI getCoinflipGUI() {
        return coinflipGUI;
    }

    public MobRaceGUI getMobRaceGUI() {
        return mobraceGUI;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public FileConfiguration getMessagesConfig() {
        return messagesConfig;
    }

    public FileConfiguration getMenusConfig() {
        return menusConfig;
    }

    public FileConfiguration getRouletteConfig() {
        return rouletteConfig;
    }

    public FileConfiguration getCrashConfig() {
        return crashConfig;
    }

    public FileConfiguration getJackpotConfig() {
        return jackpotConfig;
    }

    public FileConfiguration getCoinflipConfig() {
        return coinflipConfig;
    }

    public FileConfiguration getMobRaceConfig() {
        return mobraceConfig;
    }

    /**
     * Copies every bundled language file, leaving existing ones alone, so translations edited on
     * the server survive restarts.
     */
    private void extractAllLanguages() {
        String[] langs = {"en", "ru", "de", "es", "fr", "pl", "ko", "zh", "cs", "it", "nl", "pt", "uk"};
        for (String lang : langs) {
            saveResource("languages/messages_" + lang + ".yml", false);
        }
    }

    private void createMessagesConfig() {
        // The language code comes from config.yml, defaulting to en, and selects
        // languages/messages_<code>.yml.
        String lang = getConfig().getString("language", "en");
        messagesFile = new File(getDataFolder(), "languages/messages_" + lang + ".yml");
        // Worked case: with language xx and no messages_xx.yml, the English file is written and
        // then renamed to messages_xx.yml, so English text loads under the chosen name. If
        // messages_en.yml already existed, that existing file is the one renamed.
        if (!messagesFile.exists()) {
            messagesFile.getParentFile().mkdirs();
            saveResource("languages/messages_en.yml", false);
            if (!messagesFile.exists()) {
                new File(getDataFolder(), "languages/messages_en.yml").renameTo(messagesFile);
            }
        }
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }

    private void createMenusConfig() {
        // Every other file follows the same pattern: find it in the data folder, copy the bundled
        // default only when it is absent, then load it. A file deleted between calls is therefore
        // restored on the next call.
        menusFile = new File(getDataFolder(), "menus.yml");
        if (!menusFile.exists()) {
            menusFile.getParentFile().mkdirs();
            saveResource("menus.yml", false);
        }
        menusConfig = YamlConfiguration.loadConfiguration(menusFile);
    }

    private void createRouletteConfig() {
        // Game configs live under casinos/ in the data folder, and mkdirs creates that folder on
        // first run.
        rouletteFile = new File(getDataFolder(), "casinos/roulette.yml");
        if (!rouletteFile.exists()) {
            rouletteFile.getParentFile().mkdirs();
            saveResource("casinos/roulette.yml", false);
        }
        rouletteConfig = YamlConfiguration.loadConfiguration(rouletteFile);
    }

    private void createCrashConfig() {
        crashFile = new File(getDataFolder(), "casinos/crash.yml");
        if (!crashFile.exists()) {
            crashFile.getParentFile().mkdirs();
            saveResource("casinos/crash.yml", false);
        }
        crashConfig = YamlConfiguration.loadConfiguration(crashFile);
    }

    /**
     * Re-reads config.yml and every message, menu and game file. A changed language setting takes
     * effect here, and mob race sessions, which fetch their config through a getter on each use,
     * see new values from their next read. Language files and sounds.yml are not extracted again.
     */
    public void reloadConfigs() {
        reloadConfig();
        createMessagesConfig();
        createMenusConfig();
        createRouletteConfig();
        createCrashConfig();
        createJackpotConfig();
        createCoinflipConfig();
        createMobRaceConfig();
    }

    private void createJackpotConfig() {
        jackpotFile = new File(getDataFolder(), "casinos/jackpot.yml");
        if (!jackpotFile.exists()) {
            jackpotFile.getParentFile().mkdirs();
            saveResource("casinos/jackpot.yml", false);
        }
        jackpotConfig = YamlConfiguration.loadConfiguration(jackpotFile);
    }

    private void createCoinflipConfig() {
        coinflipFile = new File(getDataFolder(), "casinos/coinflip.yml");
        if (!coinflipFile.exists()) {
            coinflipFile.getParentFile().mkdirs();
            saveResource("casinos/coinflip.yml", false);
        }
        coinflipConfig = YamlConfiguration.loadConfiguration(coinflipFile);
    }

    private void createMobRaceConfig() {
        mobraceFile = new File(getDataFolder(), "casinos/mobrace.yml");
        if (!mobraceFile.exists()) {
            mobraceFile.getParentFile().mkdirs();
            saveResource("casinos/mobrace.yml", false);
        }
        mobraceConfig = YamlConfiguration.loadConfiguration(mobraceFile);
    }

    /**
     * Placeholders come in token and value pairs, applied in order to every occurrence, and a
     * trailing token with no value is ignored. For example, sendMessage(p, "mobrace-joined",
     * "{animal}", "Pig") replaces each {animal} with Pig.
     */
    public void sendMessage(CommandSender sender, String key, String... placeholders) {
        String message = getMessagesConfig().getString(key);
        // A key missing from the messages file sends nothing at all.
        if (message == null) return;

        // The prefix is read from config.yml on every call, and its colour codes are rendered
        // together with the message.
        String prefix = getConfig().getString("prefix", "&8[&6&lCasino&8] &r");
        
        for (int i = 0; i < placeholders.length; i += 2) {
            if (i + 1 < placeholders.length) {
                message = message.replace(placeholders[i], placeholders[i+1]);
            }
        }

        sender.sendMessage(ColorUtil.render(prefix + message));
    }
}
