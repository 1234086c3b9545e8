/*
 * Stand-in for the platform SDK (cn.ewan.supersdk.open), a sign-in and billing service that no
 * registry serves. Only the members that the demo screen calls; see README.md.
 */
package cn.ewan.supersdk.open;

public class PayInfo {
    int price;
    String serverId;
    String productName;
    long productNumber;
    String order;

    public void setPrice(int price) {
        this.price = price;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductNumber(long productNumber) {
        this.productNumber = productNumber;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return "PayInfo{price=" + price + ", serverId=" + serverId + ", productName=" + productName
                + ", productNumber=" + productNumber + ", order=" + order + "}";
    }
}
