// Stand-in for Minecraft's MerchantOffers (net.minecraft.world.item.trading).
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {
}
