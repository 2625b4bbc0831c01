/*
 * Pairs a seller name with a purchase count, both set by the constructor and publicly writable.
 */
package me.CRaft.PlayerShop;

@SuppressWarnings("javadoc")
public class shops {
	public shops(int purchases, String sellerName)
	{
		this.purchases = purchases;
		this.sellerName = sellerName;
	}
	public int purchases;
	public String sellerName;
}
