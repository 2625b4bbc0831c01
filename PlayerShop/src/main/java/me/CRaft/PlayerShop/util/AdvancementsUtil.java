/*
 * Builds a PlayerShop advancement tab with a root and four children (first shop, 10 sales, 10,000
 * sales, max shop level), registers it with the CrazyAdvancements manager held by main, and keeps
 * each player's criteria progress in step with their shop data. The constructor runs registration
 * at once, so main.manager must already exist when it is called. Registration then handles every
 * online player: it adds them, grants the root, loads and saves their progress, syncs criteria and
 * opens the tab. updateCriterias reads purchases and level through Shop and only raises progress
 * on advancements not yet granted.
 */
package me.CRaft.PlayerShop.util;

import eu.endercentral.crazy_advancements.Advancement;
import eu.endercentral.crazy_advancements.AdvancementDisplay;
import eu.endercentral.crazy_advancements.AdvancementVisibility;
import eu.endercentral.crazy_advancements.CrazyAdvancements;
import eu.endercentral.crazy_advancements.NameKey;

import java.util.ArrayList;

import me.CRaft.PlayerShop.PlayerShop;
import me.CRaft.PlayerShop.func.Shop.Shop;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class AdvancementsUtil {
    public PlayerShop main;
    /**
     * Assigned in registerAdvancements, so they are null until the constructor has run;
     * updateCriterias reads them.
     */
    public Advancement getShop, tenSells, tenThou;


    public AdvancementsUtil(PlayerShop main)
    {
        this.main = main;
        registerAdvancements();
    }

    /**
     * The field initializer runs before the constructor body, so the list exists when
     * registerAdvancements fills it.
     */
    private ArrayList<Advancement> advancements = new ArrayList<>();
    public Advancement[] advancementsArray;
    private void registerAdvancements()
    {
        AdvancementDisplay PlayerShopAdvancements = new AdvancementDisplay(Material.EMERALD, "PlayerShop", "PlayerShop advancements",
                AdvancementDisplay.AdvancementFrame.TASK, false, false, AdvancementVisibility.ALWAYS);
        PlayerShopAdvancements.setBackgroundTexture("textures/block/dirt.png");
        // A null parent makes this the root; all four advancements below use it as their parent.
        Advancement playerShop = new Advancement(null, new NameKey("playershop", "root"), PlayerShopAdvancements);
        advancements.add(playerShop);

        AdvancementDisplay getAShop = new AdvancementDisplay(Material.DIAMOND, "Get into business", "Buy your first shop",
                AdvancementDisplay.AdvancementFrame.TASK, true, false, AdvancementVisibility.ALWAYS);
        // The children sit on row 0 at x 1.5, 3 and 5, and maxLevel sits at (2, -1).
        getAShop.setCoordinates(1.5f, 0);
        getShop = new Advancement(playerShop, new NameKey("playershop:get_a_shop"), getAShop);
        // The criteria count is the progress needed to grant the advancement: getShop needs 1,
        // tenSells 10, tenThou 10000 and maxLevel 4.
        getShop.setCriteria(1);
        advancements.add(getShop);

        AdvancementDisplay ten_sells = new AdvancementDisplay(Material.DIAMOND, "10 sold items Club", "You sold 10 item",
                AdvancementDisplay.AdvancementFrame.TASK, true, false, AdvancementVisibility.ALWAYS);
        ten_sells.setCoordinates(3.0f, 0);
        tenSells = new Advancement(playerShop, new NameKey("playershop:ten_sells"), ten_sells);
        tenSells.setCriteria(10);
        advancements.add(tenSells);

        AdvancementDisplay ten_thousand_sells = new AdvancementDisplay(Material.DIAMOND_BLOCK, "10 THOUSAAAND!!!", "You sold 10,000 item",
                AdvancementDisplay.AdvancementFrame.CHALLENGE, true, false, AdvancementVisibility.ALWAYS);
        ten_thousand_sells.setCoordinates(5.0f, 0);
        tenThou = new Advancement(playerShop, new NameKey("playershop:ten_thousand_sells"), ten_thousand_sells);
        tenThou.setCriteria(10000);
        advancements.add(tenThou);

        AdvancementDisplay max_level = new AdvancementDisplay(Material.EMERALD_BLOCK, "Maximalist", "You upgraded your shop to max level",
                AdvancementDisplay.AdvancementFrame.CHALLENGE, true, false, AdvancementVisibility.ALWAYS);
        max_level.setCoordinates(2f, -1);
        maxLevel = new Advancement(playerShop, new NameKey("playershop:max_level"), max_level);
        maxLevel.setCriteria(4);
        advancements.add(maxLevel);

        // The array keeps the insertion order: root, getShop, tenSells, tenThou, maxLevel.
        advancementsArray = advancements.toArray(new Advancement[advancements.size()]);

        // The whole array, root included, is registered in one call before any online player is
        // handled.
        main.manager.addAdvancement(advancementsArray);
        for(Player p : Bukkit.getOnlinePlayers())
        {
            main.manager.addPlayer(p);
            // The root is granted outright; only the children are given criteria counts.
            main.manager.grantAdvancement(p, playerShop);
            main.manager.loadProgress(p, advancementsArray);
            // Progress is saved under the playershop namespace right after loading, before
            // updateCriterias changes it.
            main.manager.saveProgress(p, "playershop");
            updateCriterias(p);
            // The tab is chosen by the same namespace and key as the root.
            CrazyAdvancements.setActiveTab(p, new NameKey("playershop:root"));

        }
    }

    /**
     * Copies shop data (purchases, and the level for maxLevel) into criteria progress. Progress
     * only moves up: with 7 stored and 5 purchases it stays at 7. Advancements already granted
     * are skipped.
     */
    public void updateCriterias(Player p)
    {
        Shop shop = new Shop(p);
        // Without braces this if covers only the getShop line; the purchase and level checks below
        // run whether or not the shop exists.
        if(shop.isExist())
            if(!getShop.isGranted(p)) main.manager.setCriteriaProgress(p, getShop, 1);
        // Bukkit's getInt returns 0 when purchases is missing, so a missing value never raises
        // either sale advancement.
        int purc = shop.getShop(p.getUniqueId()).getInt("purchases");
        // One purchase count drives both sale advancements. With 12 purchases, tenSells gets 12
        // (past its 10) and tenThou gets 12 of 10000.
        if(purc >= main.manager.getCriteriaProgress(p, tenSells))
            if(!tenSells.isGranted(p)) main.manager.setCriteriaProgress(p, tenSells, purc);
        if(purc >= main.manager.getCriteriaProgress(p, tenThou))
            if(!tenThou.isGranted(p)) main.manager.setCriteriaProgress(p, tenThou, purc);
        // The shop level feeds maxLevel, whose count is 4: level 3 gives 3 of 4 and level 4
        // reaches the count.
        int level = shop.getLevel();
        if(level >= main.manager.getCriteriaProgress(p, maxLevel))
            if(!maxLevel.isGranted(p)) main.manager.setCriteriaProgress(p, maxLevel, level);
    }
    /**
     * Declared after its use but assigned in registerAdvancements like the other three
     * advancements.
     */
    public Advancement maxLevel;
}
