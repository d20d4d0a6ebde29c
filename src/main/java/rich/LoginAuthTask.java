/*
 * Background task that starts the one-key login request: run() asks AuthClient.checkRequest to
 * check the request against appId, appSecret, the loginAuth operation and service type 3, and
 * sends it only when that check passes.
 */
package rich;

import android.content.Context;
import android.text.TextUtils;

public class LoginAuthTask extends TaskExecutor.BaseTask {
    public final AuthRequest request;
    public final String appId;
    public final String appSecret;
    public final AuthResultCallback callback;
    public final AuthClient authClient;

    public LoginAuthTask(AuthClient authClient, Context context, AuthRequest baseRequest, AuthRequest request, String appId, String appSecret, AuthResultCallback callback) {
        super(context,baseRequest);
        this.authClient=authClient;
        this.request = request;
        this.appId = appId;
        this.appSecret = appSecret;
        this.callback = callback;
    }


    @Override
    public void run() {
        // 服务类型 3
        if(authClient.checkRequest(request,appId ,appSecret,"loginAuth",3, callback)){

            // A stored token from TokenHelper is attached as phonescrip only when non-empty;
            // otherwise the request goes out without that key.
            String integratedToken = TokenHelper.getToken(authClient.context);

            if (!TextUtils.isEmpty(integratedToken)) {
                request.putString("phonescrip", integratedToken);
            }

            authClient.sendRequest(request);
        }
    }
}
