// Stand-in for the fbp common module's service result, read from JSON.
package kd.tmc.fbp.common.constant;

public class RpcResult {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
