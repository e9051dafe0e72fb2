/*
 * Debug command that sends one fixed test location to the user backend. It parses a hard-coded
 * JSON array and takes the backend proxy and the configuration's public key from AppContext. It
 * passes these, a fixed user id and a callback that only logs the outcome to sendLocations.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import ch.ntb.fenravia.base.contracts.IUserBackendProxy;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

import org.json.JSONArray;

public class SendDebugLocationToServerDebugCommand extends AbstractCommand {

    // Attributes
    public static String COMMAND_ID = "kDebugSendDebugLocationToServerDebugCommand";

    // Overrides
    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {

        // Holds one element with lat, lon, alt, timestamp, acc, althm and a map position with x,
        // y, type and id. If this text is edited into invalid JSON, the parse on the next line
        // throws JSONException out of executeWithArgs.
        String testLocationArray = "[{\"lat\":46.789443,\"alt\":2649,\"lon\":9.638649,\"timestamp\":\"2016-11-29T14:31:37.655+0100\",\"acc\":5,\"althm\":2632.37,\"map\":{\"x\":778,\"y\":576,\"type\":\"Anlage\",\"id\":\"3126\"}}]";

        JSONArray jsonArray = new JSONArray(testLocationArray);
        IUserBackendProxy backendProxy = AppContext.instance().getUserBackendProxyInstance();
        String userId = "example_test_user";
        String apiKey = AppContext.instance().getFenraviaConfiguration().getPublicKey();

        IUserBackendProxy.IUserBackendProxyCallback callback = new IUserBackendProxy.IUserBackendProxyCallback() {
            @Override
            public void startRequest(IUserBackendProxy.UserBackendProxyCallbackArgs callbackArgs) {
            }

            @Override
            public void evaluateRequest(IUserBackendProxy.UserBackendProxyCallbackArgs callbackArgs) {

                // Logs the error code, whether the connection succeeded and the status code;
                // nothing else is done with the response.
                FenraviaLog.d("request args: %d, %b, %d", callbackArgs.errorCode, callbackArgs.isConnectionSuccessful(), callbackArgs.statusCode);

            }
        };

        backendProxy.sendLocations(userId, jsonArray, apiKey, callback);
    }
    @Override
    public String getId() {
        return COMMAND_ID;
    }
    @Override
    public boolean isEnabledWithArgs(CommandArgs args) {
        return true;
    }
    @Override
    public boolean isTrackingEnabled() {
        return false;
    }
    @Override
    public String getCommandImageNameWithArgs(CommandArgs args) {
        return "";
    }
}
