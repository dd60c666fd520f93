// Stand-in for the MobTech verify SDK (cn.fly.verify), which no registry here serves: the tokens a successful verify gives.
package cn.fly.verify.datatype;

public class VerifyResult {

    private final String opToken;
    private final String token;
    private final String operator;

    public VerifyResult(String opToken, String token, String operator) {
        this.opToken = opToken;
        this.token = token;
        this.operator = operator;
    }

    public String getOpToken() {
        return opToken;
    }

    public String getToken() {
        return token;
    }

    /**
     * cmcc / cucc / ctcc
     */
    public String getOperator() {
        return operator;
    }
}
