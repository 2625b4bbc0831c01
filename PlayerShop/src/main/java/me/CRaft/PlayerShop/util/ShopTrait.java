/*
 * Marker trait whose presence identifies an NPC as a player shop.
 */
package me.CRaft.PlayerShop.util;

import net.citizensnpcs.api.trait.Trait;

public class ShopTrait extends Trait {
    public ShopTrait() {
        super("PlayerShop NPC");
    }
}
