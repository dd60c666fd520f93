// Stand-in for the Alipay SDK (com.alipay.sdk), which no registry here serves: the answer to PayTask.payInterceptorWithUrl.
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {

    void onPayResult(H5PayResultModel result);
}
