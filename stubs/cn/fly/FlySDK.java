// Stand-in for the MobTech SDK core (cn.fly.FlySDK), which no registry here serves:
// it only records the privacy-policy grant that the app submits before using the verify SDK.
package cn.fly;

public class FlySDK {

    static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }
}
