/*
 * Splits a Huawei task failure. An IapApiException goes to onFailure with its Status and status
 * code, and any other exception goes to onError with code -1 and its message.
 */
package unnamed;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.support.api.client.Status;

public abstract class IapFailureListener implements Task.OnFailureListener {
    @Override
    public void onFailure(Exception e) {
        if (e instanceof IapApiException) {
            Status status = ((IapApiException) e).getStatus();
            onFailure(status, status.getStatusCode(), e.getMessage());
        } else {
            onError(-1, e.getMessage());
        }
    }

    public abstract void onFailure(Status status, int returnCode, String errMsg);

    public abstract void onError(int errCode, String errMessage);
}
