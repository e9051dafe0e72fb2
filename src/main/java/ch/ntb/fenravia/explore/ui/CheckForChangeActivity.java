/*
 * Test screen that asks the server whether content changed since a point in time chosen on date,
 * time and seconds pickers, and shows the answer. The pickers start at the current time, the check
 * button deletes any earlier local result file, then a background thread converts the picker
 * values to epoch seconds and downloads the check result to the local path from the path provider.
 * The file is read back on the UI thread and shown as true, false or a fallback text for any other
 * content.
 */
package ch.ntb.fenravia.explore.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.context.AppContext;

import java.io.File;
import java.util.Calendar;

public class CheckForChangeActivity extends BaseActionBarActivity
{
    private TimePicker timePicker;
    private DatePicker datePicker;
    private NumberPicker secondsPicker;
    private Button checkForChangeButton;
    private Button setCurrentTimeButton;
    private TextView checkForChangeResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through the resource provider rather than a compiled R
        // constant.
        int layoutID = getResourceProvider().getLayoutRecourceId("check_for_change_activity");
        setContentView(layoutID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are looked up, listeners attached and the pickers reset to the current time on
        // every resume, not only on creation.
        initiate();
    }


    private void initiate() {
        initCheckForChange();
    }

    private void initCheckForChange() {

        //Get resource IDs
        int checkForChangeButtonID = getResourceProvider().getIdR("checkForChangeButton");
        int checkForChangeTextViewID = getResourceProvider().getIdR("checkForChangeResult");

        //initialize TimePicker
        int timepickerID = getResourceProvider().getIdR("timePicker");
        int datePickerID = getResourceProvider().getIdR("datePicker");
        int secondsPickerID = getResourceProvider().getIdR("secPicker");
        int setCurrentTimeButtonID = getResourceProvider().getIdR("setCurrentTimeButton");
        timePicker = (TimePicker) findViewById(timepickerID);
        datePicker = (DatePicker) findViewById(datePickerID);
        setCurrentTimeButton = (Button) findViewById(setCurrentTimeButtonID);
        secondsPicker = (NumberPicker) findViewById(secondsPickerID);
        // Seconds run 0 to 59 to match Calendar.SECOND.
        secondsPicker.setMaxValue(59);
        secondsPicker.setMinValue(0);
        // Called only after the date, time and seconds pickers have been found, since it writes to
        // all three.
        setCurrentTime();

        //initialize Button
        checkForChangeButton = (Button) findViewById(checkForChangeButtonID);
        checkForChangeResult = (TextView) findViewById(checkForChangeTextViewID);
        setCurrentTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTime();
            }
        });
        checkForChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeCheckForChangeRequest();
            }
        });
    }

    private void executeCheckForChangeRequest() {
        // If the path provider returns no path info, nothing else happens and the text stays at
        // checking.
        checkForChangeResult.setText("checking...");

        final IPathProvider pathProvider = AppContext.instance().getPathProvider();
        final IFenraviaConfiguration configuration = AppContext.instance().getFenraviaConfiguration();
        final IPathProvider.PathInfo path = pathProvider.getUpdateCheckPathInfo();

        if (path != null) {
            // The previous result file is removed first so the evaluation cannot show a stale
            // answer from an earlier check.
            deleteOldUpdateCheckFile(path);

            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Picker values are read on the worker thread when it starts, not when the
                    // button was pressed.
                    long timeStamp = getTimeFromPickersInSeconds();

                    IPathProvider.PathInfo path = pathProvider.getUpdateCheckPathInfo();
                    String localUpdateCheckFilepath = path.getDownloadedFileUrl();
                    IOService.defaultIO().createNeededDirectories(localUpdateCheckFilepath);
                    RestClient restLoader = new RestClient(configuration, pathProvider);
                    try {
                        // The picked timestamp is sent with the request; a failed download is only
                        // logged and evaluation still runs.
                        restLoader.loadFile(path.getRemoteUrl(), localUpdateCheckFilepath, timeStamp);
                    } catch (Exception e) {
                        FenraviaLog.e(e, "", "");
                    }

                    // This Thread object is never started; runOnUiThread just invokes its run
                    // method on the UI thread, where updating the TextView is permitted.
                    Thread showResult = new Thread() {
                        @Override
                        public void run() {
                            evaluateUpdateCheckResult(pathProvider.getUpdateCheckPathInfo());
                        }
                    };
                    runOnUiThread(showResult);
                }
            };
            thread.start();
        }
    }

    private void setCurrentTime() {
        // Calendar months are zero-based, as DatePicker expects, so the month passes through
        // unchanged.
        Calendar calendar = Calendar.getInstance();
        //Set date and time pickers
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePicker.updateDate(year, month, day);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        //Set Seconds
        int second = calendar.get(Calendar.SECOND);
        secondsPicker.setValue(second);
    }

    private long getTimeFromPickersInSeconds() {
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        int second = secondsPicker.getValue();
        // Calendar.set leaves the current milliseconds in place, but the integer division by 1000
        // drops them; for example, 1,234,567 ms gives 1234 s, interpreted in the device's default
        // time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTimeInMillis() / 1000;
    }

    private void evaluateUpdateCheckResult(IPathProvider.PathInfo path) {
        String returnString = IOService.defaultIO().readFileContentSafe(path.getDownloadedFileUrl());
        // Only the exact text true or false is shown as such; any other content, including
        // trailing whitespace, falls through to the fallback text.
        if (returnString.equals("true")) {
            checkForChangeResult.setText("true");
        } else if (returnString.equals("false")) {
            checkForChangeResult.setText("false");
        } else {
            checkForChangeResult.setText("undev.");
        }
    }

    private void deleteOldUpdateCheckFile(IPathProvider.PathInfo path) {
        // The return value of delete is not checked, so a file that could not be removed stays in
        // place.
        File file = new File(path.getDownloadedFileUrl());
        if (file.exists()) {
            file.delete();
        }
    }
}
