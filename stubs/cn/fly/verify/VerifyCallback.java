// Stand-in for the MobTech verify SDK (cn.fly.verify), which no registry here serves: the result callback of FlyVerify.verify.
package cn.fly.verify;

import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.VerifyResult;

public abstract class VerifyCallback {

    public abstract void onComplete(VerifyResult result);

    public abstract void onOtherLogin();

    public abstract void onUserCanceled();

    public abstract void onFailure(VerifyException e);
}
