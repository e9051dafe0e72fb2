/*
 * Debug command that copies the current user ident from AppContext to the system clipboard and
 * confirms this with a short toast. When there is no ident, it shows a "no UserIdent" toast
 * instead.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class ShowUserIdDebugCommand extends AbstractCommand{
    // Attributes
    public static String COMMAND_ID = "kDebugShowUserIdDebugCommand";

    // Overrides
    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {

        AppContext appContext = AppContext.instance();

        appContext.getUserBackendProxyInstance();

        Context androidContext = appContext.getAndroidContext();

        String userIdent =  AppContext.instance().getUserIdent();

        // Null and the empty string both count as missing, so neither is ever placed on the
        // clipboard.
        if(userIdent != null && !userIdent.equals("")){

            // The new plain-text clip replaces whatever was on the primary clipboard; "simple
            // text" is only the clip's label, and the ident is its content.
            ClipboardManager clipboard = (ClipboardManager) androidContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("simple text",userIdent);
            clipboard.setPrimaryClip(clip);

            // Both toasts use the Android context held by AppContext.
            Toast.makeText(androidContext,"ID has been copied to clipboard",Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(androidContext,"no UserIdent",Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public String getId() {
        return COMMAND_ID;
    }
    @Override
    public boolean isEnabledWithArgs(CommandArgs args) { return true; }
    @Override
    public boolean isTrackingEnabled() { return false; }
    @Override
    public String getCommandLabelWithArgs(CommandArgs args) { return "get userIdent"; }
    @Override
    public String getCommandImageNameWithArgs(CommandArgs args) { return ""; }
}
