package com.vivo.unionsdk.open;

/** Stand-in for the vivo union SDK's VivoPayInfo: an order to pay, built with its Builder; the pay stand-in reads only its transNo. */
public class VivoPayInfo {
    private final String transNo;

    VivoPayInfo(String transNo) {
        this.transNo = transNo;
    }

    public String getTransNo() {
        return transNo;
    }

    public static class Builder {
        private String productName;
        private String productDes;
        private String productPrice;
        private String vivoSignature;
        private String appId;
        private String transNo;
        private String uid;

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setProductDes(String productDes) {
            this.productDes = productDes;
            return this;
        }

        public Builder setProductPrice(String productPrice) {
            this.productPrice = productPrice;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            this.vivoSignature = vivoSignature;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setTransNo(String transNo) {
            this.transNo = transNo;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        /**
         * Only transNo reaches the built object. The vivo builder carries every field it was given
         * into the order.
         */
        public VivoPayInfo build() {
            return new VivoPayInfo(transNo);
        }
    }
}
