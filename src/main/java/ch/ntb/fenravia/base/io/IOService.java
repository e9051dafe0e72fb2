package ch.ntb.fenravia.base.io;

import ch.ntb.fenravia.base.logging.FenraviaLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Simple Filesystem access
 *
 */
public class IOService {
	private static IOService _defaultIO = null;
	private static Charset UTF8 = Charset.forName("UTF-8");

	protected IOService() {
	}

	/*
	 * This Method returns the default IOService
	 */
	public synchronized static IOService defaultIO() {
		if (_defaultIO == null) {
			_defaultIO = new IOService();
		}
		return _defaultIO;
	}

	public static void setDefaultIOService(IOService defaultCenter) {
		_defaultIO = defaultCenter;
	}

	/*
	 * This Method reads a file at the given filepath, without throwing any
	 * exceptions
	 */
	public String readFileContentSafe(String filepath) {
		String s;
		try {
			s = readFileContent(filepath);
		} catch (Throwable tr) {
			FenraviaLog.w("%s", tr.getLocalizedMessage());
			s = "";
		}
		return s;
	}

	/*
	 * This Method reads a file at the given filepath and throws an exception if
	 * the file wasn't found or the file couldn't be read
	 */
	public String readFileContent(String filepath) throws FileNotFoundException, IOException {
		File file = new File(filepath);
		if (!file.exists()) {
			throw new FileNotFoundException("IOService - file not found: " + filepath);
		}
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			FenraviaLog.e(e1, "");
		}
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(is, UTF8));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			return writer.toString();
		} catch (IOException ex) {
			FenraviaLog.w("exception throwed");
			throw ex;
		} catch (Throwable tr) {
			FenraviaLog.e(tr, "%s", tr.getLocalizedMessage());
			return "";
		} finally {
			try {
				is.close();
			} catch (IOException ex) {
				FenraviaLog.e(ex, "");
			}
		}
	}

	/*
	 * This Method writes the string to the filepath, create the destination
	 * file if not exists
	 */
	public void writeToFile(String filepath, String content) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filepath),
					UTF8));
			writer.write(content);
			writer.flush();
			writer.close();
			// Set to null after a successful close so the finally block does not close it again.
			writer = null;
		} catch (IOException ex) {
			FenraviaLog.e(ex, "");
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					FenraviaLog.e(e, "");
				}
			}
		}
	}

	/*
	 * This Method creates a file to the path, and all needed directories if not
	 * exists
	 */
	public boolean createFile(String filepath) {
		boolean created = false;
		createNeededDirectories(filepath);
		File file = new File(filepath);
		if (!file.exists()) {
			try {
				created = file.createNewFile();
			} catch (IOException e) {
				FenraviaLog.e(e, "");
			}
		}
		return created;
	}

	/*
	 * This Method creates all the needed directories to the path
	 */
	public void createNeededDirectories(String filepath) {
		FenraviaLog.d("createNeededDirectories");
		FenraviaLog.d(filepath);
		File file = new File(filepath);
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/*
	 * This Method returns true if the file exists at the given path
	 */
	public boolean exists(String pathname) {
		if (pathname == null) {
			return false;
		}
		return new File(pathname).exists();
	}

	/*
	 * This Methods reads a Textfile and returns it's content as a String
	 */
	public String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			FenraviaLog.e(e, "");
		} finally {
			try {
				outputStream.close();
				inputStream.close();
			} catch (IOException e) {
				FenraviaLog.e(e, "");
			}
		}
		return outputStream.toString();
	}
}
