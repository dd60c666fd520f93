// Stand-in for the Alibaba Cloud (Alicom) GeeTest v4 slider-captcha SDK (com.alicom.gtcaptcha4), which no registry here
// serves: the captcha options, built with Builder.
package com.alicom.gtcaptcha4;

public class AlicomCaptcha4Config {

    private final String language;
    private final int timeOut;
    private final boolean canceledOnTouchOutside;

    private AlicomCaptcha4Config(Builder builder) {
        this.language = builder.language;
        this.timeOut = builder.timeOut;
        this.canceledOnTouchOutside = builder.canceledOnTouchOutside;
    }

    public static class Builder {
        private String language = "zh";
        private int timeOut = 10000;
        private boolean canceledOnTouchOutside = true;

        public Builder() {
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public AlicomCaptcha4Config build() {
            return new AlicomCaptcha4Config(this);
        }
    }
}
