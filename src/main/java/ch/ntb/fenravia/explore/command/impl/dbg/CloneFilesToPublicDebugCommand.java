/*
 * Copies the app's local root directory tree into a "DebugClone" folder under the Android external
 * files directory. executeWithArgs resolves both roots, creates the target folder and passes both
 * to cloneToExternal. cloneToExternal walks the source recursively: it copies regular files with
 * copyFile through file channels, and gives each subdirectory a matching folder before recursing
 * into it. A copy failure is logged for that file, and the walk goes on with the next entry.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CloneFilesToPublicDebugCommand extends AbstractCommand {
		public static String COMMAND_ID =  "kDebugCloneFilesToPublicDebugCommand";
		
		public CloneFilesToPublicDebugCommand() {
		}
		
		@Override
		public void executeWithArgs(CommandArgs args) throws Exception {
			String local = AppContext.instance().getPathProvider().getLocalRootDirectory();
			String external = getExternalFilesRoot();
			external = external + File.separator + "DebugClone";
			IOService.defaultIO().createNeededDirectories(external);
			File externalFile = new File(external);
			File internalFile = new File(local);
			// The local tree is the source and the external DebugClone folder is the destination;
			// each level of recursion passes down a matching pair of folders.
			cloneToExternal(internalFile, externalFile);
		}
		
		private void cloneToExternal(File internalFile, File externalFile) {
			File[] filesInFolder = internalFile.listFiles();
			for(File file : filesInFolder) {
				if(file.isFile()) {
					// copy file to ex
					File externalFileChild = new File(externalFile.getPath() + File.separator + file.getName());
					if(!externalFileChild.exists()){
						IOService.defaultIO().createNeededDirectories(externalFileChild.getAbsolutePath());
					}
					try {
						copyFile(file, externalFileChild);
					} catch (IOException e) {
						FenraviaLog.e(e, "", "");
					}
				} else if (file.isDirectory()) {
					// create folder ex + create internal child
					File externalFolderChild = new File(externalFile.getPath() + File.separator + file.getName());
					// An existing folder is reused, so repeated runs merge into the earlier clone.
					// mkdir creates only this one level, which is enough because the parent was
					// created on the level above.
					if(!externalFolderChild.isDirectory())
						externalFolderChild.mkdir();
					// call cloneToEx
					cloneToExternal(file, externalFolderChild);
				}
			}
		}

		protected String getInternalFilesRoot()
		{
			File root = AppContext.instance().getAndroidContext().getFilesDir();
			return root.getAbsolutePath();
		}

		/**
		 * getExternalFilesDir(null) returns null when shared storage is not available, and this
		 * method then returns null instead of a path.
		 */
		protected String getExternalFilesRoot()
		{
            File root = AppContext.instance().getAndroidContext().getExternalFilesDir(null);
			return root != null ? root.getAbsolutePath() : null;
		}
		
		/*
		 * dstFile may not yet exist
		 */
		public static void copyFile(File src, File dst) throws IOException {
			// FileOutputStream creates dst or truncates it, so a file already in the clone is
			// overwritten rather than appended to.
			final FileChannel inChannel = new FileInputStream(src).getChannel();
			final FileChannel outChannel = new FileOutputStream(dst).getChannel();
			try {
				// The transfer starts at position 0 and asks for the full source size, as read
				// when this line runs.
				inChannel.transferTo(0, inChannel.size(), outChannel);
			}
			finally {
				if (inChannel != null)
					inChannel.close();
				if (outChannel != null)
					outChannel.close();
			}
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
		public String getCommandLabelWithArgs(CommandArgs args) {
			return "print Commands";
		}

		@Override
		public String getCommandImageNameWithArgs(CommandArgs args) {
			return "";
		}

}
