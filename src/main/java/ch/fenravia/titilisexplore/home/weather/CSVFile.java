package ch.fenravia.titilisexplore.home.weather;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a CSV file from a stream as its raw lines, header first. The lines are not split: callers
 * split them with the separator of their file (the forecast uses ';').
 */
public class CSVFile {

    private InputStream inputStream;

    public CSVFile(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Reads all lines to the end of the stream and closes it. Empty lines are kept as "".
     */
    public List<String> read() throws IOException {
        List<String> resultList = new ArrayList<String>();
        // InputStreamReader without a charset decodes with the platform default charset, so the
        // file has to be in that encoding.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                resultList.add(line);
            }
        } finally {
            // Closing the reader also closes the given stream, even when reading fails, so each
            // CSVFile can be read only once.
            reader.close();
        }
        return resultList;
    }
}
