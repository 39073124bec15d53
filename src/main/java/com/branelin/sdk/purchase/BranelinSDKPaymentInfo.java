/*
 * Carries the order and character data that a caller supplies to start a payment, while the
 * store-info superclass holds price and currency. The shorter constructors chain into the full
 * one, passing null extra data and an empty product ID. Character and server values passed as null
 * become empty strings, so hasCharacterInfo can test them for blankness. The payment manager fills
 * these values from saved character data only when that test fails, and it sets the CP order ID
 * when that ID is blank.
 */
package com.branelin.sdk.purchase;

import com.IPublic;
import com.valderia.core.utils.text.StringUtil;

public class BranelinSDKPaymentInfo extends BranelinSDKSotreInfo implements IPublic {

    // 道具ID，与后台中所配置的道具ID一致
    private String itemID;

    // CP方订单ID
    private String cpOrderID;

    // 角色名称
    private String characterName;

    // 角色ID
    private String characterID;

    // 服务器ID
    private String serverID;

    // 服务器名称
    private String serverName;

    // 订单号
    private String sdkOrderID;

    /**
     * Pass-through data from the caller; it is null when the nine-argument constructor is used.
     */
    private String cpExtraData;

    /**
     * Character level; hasCharacterInfo treats zero as no level.
     */
    private int level;

    /**
     * An empty string unless the eleven-argument constructor supplies it.
     */
    private String productId;

    /**
     * @param itemID        道具ID，与后台中所配置的道具ID一致
     * @param cpOrderID     CP方订单ID
     * @param price         道具总金额(美分)
     * @param currency      币种
     * @param characterName 角色名称
     * @param characterID   角色ID
     * @param serverID      服务器ID
     * @param serverName    服务器名称
     * @param cpExtraData   cp扩展透传信息（比如：充值ID，长度在255字符以内。该透传参数在游戏方发货时使用）
     * @param level         角色等级
     */
    public BranelinSDKPaymentInfo(String itemID, String cpOrderID, long price, String currency,
                                  String characterName, String characterID, String serverID, String serverName, String cpExtraData, int level, String productId) {
        // The price is passed on as its decimal string, so 499 becomes "499", and the third
        // superclass argument is null.
        super(String.valueOf(price), currency, null);
        // Item ID and CP order ID are kept as given, including null; the payment manager later
        // replaces a blank CP order ID.
        this.itemID = itemID;
        this.cpOrderID = cpOrderID;
        // Null character and server values are stored as empty strings, so these getters return
        // non-null values until a setter stores null.
        this.characterName = characterName == null ? "" : characterName;
        this.characterID = characterID == null ? "" : characterID;
        this.serverID = serverID == null ? "" : serverID;
        this.serverName = serverName == null ? "" : serverName;
        this.cpExtraData = cpExtraData;
        this.level = level;
        this.productId = productId;
    }

    /**
     * @param itemID        道具ID，与后台中所配置的道具ID一致
     * @param cpOrderID     CP方订单ID
     * @param price         道具总金额(美分)
     * @param currency      币种
     * @param characterName 角色名称
     * @param characterID   角色ID
     * @param serverID      服务器ID
     * @param serverName    服务器名称
     * @param cpExtraData   cp扩展透传信息（比如：充值ID，长度在255字符以内。该透传参数在游戏方发货时使用）
     * @param level         角色等级
     *
     */
    public BranelinSDKPaymentInfo(String itemID, String cpOrderID, long price, String currency,
                                  String characterName, String characterID, String serverID, String serverName, String cpExtraData, int level) {
        this(itemID, cpOrderID, price, currency, characterName, characterID, serverID, serverName, cpExtraData, level, "");
    }

    /**
     * @param itemID        道具ID，与后台中所配置的道具ID一致
     * @param cpOrderID     CP方订单ID
     * @param price         道具总金额(美分)
     * @param currency      币种
     * @param characterName 角色名称
     * @param characterID   角色ID
     * @param serverID      服务器ID
     * @param serverName    服务器名称
     * @param level         角色等级
     */
    public BranelinSDKPaymentInfo(String itemID, String cpOrderID, long price, String currency,
                                  String characterName, String characterID, String serverID, String serverName, int level) {
        this(itemID, cpOrderID, price, currency, characterName, characterID, serverID, serverName, null, level, "");
    }
    public String getCpExtraData() {
        return cpExtraData;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getCharacterName() {
        return characterName;
    }

    public void setCharacterName(String characterName) {
        this.characterName = characterName;
    }

    public String getCharacterID() {
        return characterID;
    }

    public void setCharacterID(String characterID) {
        this.characterID = characterID;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * No constructor sets this value; it stays null until setSdkOrderID is called.
     */
    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public void setSdkOrderID(String sdkOrderID) {
        this.sdkOrderID = sdkOrderID;
    }

    public void setCpExtraData(String cpExtraData) {
        this.cpExtraData = cpExtraData;
    }

    public int getLevel() {
        return level;
    }

    public String getProductId(){
        return productId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * True as soon as any one of the four text fields is non-blank or the level is non-zero: with
     * only level 5 set it is true, and with all text fields empty and level 0 it is false.
     */
    public boolean hasCharacterInfo() {
        return !StringUtil.isBlank(this.getCharacterID()) || !StringUtil.isBlank(this.getCharacterName()) || this.getLevel() != 0 || !StringUtil.isBlank(this.getServerID()) || !StringUtil.isBlank(this.getServerName());
    }

    @Override
    public String toString() {
        // Lists the order fields and the inherited price, currency and region; productId is not
        // printed.
        return "BranelinSDKPaymentInfo{" +
                "itemID='" + itemID + '\'' +
                ", cpOrderID='" + cpOrderID + '\'' +
                ", characterName='" + characterName + '\'' +
                ", characterID='" + characterID + '\'' +
                ", serverID='" + serverID + '\'' +
                ", serverName='" + serverName + '\'' +
                ", sdkOrderID='" + sdkOrderID + '\'' +
                ", cpExtraData='" + cpExtraData + '\'' +
                ", level=" + level +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", region='" + region + '\'' +
                '}';
    }
}
