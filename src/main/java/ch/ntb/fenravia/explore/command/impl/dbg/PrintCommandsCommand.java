/*
 * Debug command that writes every registered command id to a text file. Execution hands the work
 * to an AsyncTask. Its background step reads and sorts the ids from the CommandService and builds
 * a listing headed by the app's label. It then writes that listing under the local root directory
 * and logs the path when done.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import android.content.Context;
import android.os.AsyncTask;

import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.context.AppContext;

import java.util.ArrayList;
import java.util.Collections;

public class PrintCommandsCommand extends AbstractCommand {
    // Attributes
    public static String COMMAND_ID = "kDebugPrintCommandsCommand";

    // Overrides in Superclass AbstractCommand
    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {
        printCommands();
    }
    // Overrides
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
    public String getCommandLabelWithArgs(CommandArgs args) { return "print Commands"; }
    @Override
    public String getCommandImageNameWithArgs(CommandArgs args) { return ""; }

    private void printCommands() {

        // Raw AsyncTask with no result type: doInBackground returns null and there is no
        // onPostExecute, so completion shows only through the log line.
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {

                ArrayList<String> allCommands = CommandService.defaultService().getRegisteredCommandIds();
                Collections.sort(allCommands);

                AppContext appContext = AppContext.instance();

                String appName = getApplicationName(appContext.getAndroidContext());


                StringBuffer buffer = new StringBuffer();


                buffer.append(appName);
                buffer.append("\n");

                buffer.append("All Commands [");
                buffer.append(allCommands.size());
                buffer.append("]");
                buffer.append("\n");

                // For ids "a" and "b" the text is the app name, "All Commands [2]", "(", "\ta,",
                // "\tb" and ")" on separate lines. An empty list writes only the two header lines,
                // which also keeps get(size - 1) from running on an empty list.
                if(allCommands.size() > 0){
                    buffer.append("(");
                    buffer.append("\n");
                    // Stops one short of the end so that every id except the last gets a trailing
                    // comma.
                    for (int i= 0; i < allCommands.size() - 1; i++){
                        buffer.append("\t");
                        buffer.append(allCommands.get(i));
                        buffer.append(",\n");
                    }

                    buffer.append("\t");
                    buffer.append(allCommands.get(allCommands.size() -1));
                    buffer.append("\n");
                    buffer.append(")");
                }

                String commandString = buffer.toString();

                String directory = appContext.getPathProvider().getLocalRootDirectory();
                // The root directory is joined without a separator, so it must already end with
                // one; the app label also becomes part of the file name.
                String filePath = directory + "commandos_" + appName + ".txt";

                IOService.defaultIO().writeToFile(filePath,commandString);

                FenraviaLog.i("write done, path: %s", filePath);

                return null;
            }
        };

        asyncTask.execute();
    }

    /**
     * Resolves the string resource named by the application info's labelRes, giving the app's
     * label text.
     */
    private static String getApplicationName(Context context){
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }
}
