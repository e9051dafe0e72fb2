/*
 * Asks the user to confirm, then posts the device's best known location to the server and opens
 * the dialer with an emergency number. The number comes from the argument's parameter when one is
 * given, or else from the current customer's SOS info. Availability follows the same two sources
 * and is re-evaluated on every currentCustomerChangedEvent. The command is enabled only while a
 * current customer exists.
 */
package ch.ntb.fenravia.explore.command.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.widget.Toast;

import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class EmergencyCommand extends AbstractCommand implements Notifiable {

	public static String COMMAND_ID = "kFenraviaEmergencyCommand";
	
	/**
	 * Set by each executeWithArgs call and read later when the user confirms, so it holds the
	 * number from the most recent execution.
	 */
	private String phoneNumber;
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	
	public EmergencyCommand() {
		super();
		NotificationCenter.defaultCenter().addObserver("currentCustomerChangedEvent", this);
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		FenraviaLog.d("executeWithArgs");
		if (args!= null && null != args.getParameter())
			phoneNumber =  args.getParameter();
		else 
			phoneNumber = AppContext.instance().getCurrentCustomer().getModel().getSosInfo().getPhone();
		// The dialog returns at once; the location post and dialing happen only when the positive
		// button is pressed.
		openDialog();		
	}

	private void openDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.instance().getCurrentActivity());
		   builder.setMessage("Notruf wählen?")
		       		.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // sendLocationToServer catches its own errors, so a failed or skipped post
		        	   // does not stop the dial step that follows.
		        	   sendLocationToServer();
			           callEmergencyNumber();
			       }
		           })
		           .setNegativeButton("Nein", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               // User cancelled the dialog
		           }
		       });
		   // Create the AlertDialog object
		   builder.create();
		   builder.show();
	}

	@Override
	public boolean isEnabledWithArgs(CommandArgs args) {
		return AppContext.instance().getCurrentCustomer() != null;		
	}

	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		// Without a current customer there is no SOS phone, so only a parameter can make this
		// available.
		String phoneNumber = AppContext.instance().getCurrentCustomer() != null ? AppContext.instance().getCurrentCustomer().getModel().getSosInfo().getPhone() : null;
		boolean b = true;
		 
		// With no parameter, the customer's SOS phone decides: if it is null or empty, the command
		// is unavailable. With a parameter, only an empty string makes it unavailable. In both
		// cases the base check must also pass.
		if (null == args || (null != args && null == args.getParameter())){ 
			if (null == phoneNumber || "".equals(phoneNumber))	
				b = false;
			else if (!super.isAvailableWithArgs(args))
				b =  false;
		}else if (null != args && null != args.getParameter()){
			FenraviaLog.d("is available with params: "+(!args.getParameter().equals("") && super.isAvailableWithArgs(args)));
			if (args.getParameter().equals(""))
				b = false;
			else if (!super.isAvailableWithArgs(args))
				b =  false;
		}else
			b=false;
		
		return b;		
	}

	private void sendLocationToServer() {
		try {
		
			AppContext appContext = AppContext.instance();
			RestClient client = new RestClient(appContext.getFenraviaConfiguration(), appContext.getPathProvider());
	
			Location currentLocation = AppContext.instance().getLocationListener().getCurrentBestLocation();
		
			// Without a known location nothing is posted and no toast appears; dialing still
			// proceeds.
			if (currentLocation != null) {
				client.postSOS(currentLocation.getLatitude(), currentLocation.getLongitude(), new RestClient.RestClientCallback() {
					
					public void finished(final RestClient.RestClientCallbackArgs args) {
						// Toasts are posted through runOnUiThread, and skipped entirely when no
						// current activity or Android context is available.
						if (AppContext.instance().getCurrentActivity() != null && AppContext.instance().getAndroidContext()!= null) {
							AppContext.instance().getCurrentActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Any status other than 200 shows the response's reason phrase
									// in the failure toast.
									if (args.statusCode == 200)
										Toast.makeText(AppContext.instance().getAndroidContext(), "E-Mail transmitted!", Toast.LENGTH_LONG).show();   	
									else
										Toast.makeText(AppContext.instance().getAndroidContext(), "E-Mail not transmitted: "+args.reasonPhrase, Toast.LENGTH_LONG).show();										
								}
							});
						}
					}
				});
			}
			
		} catch (Throwable tr) {
			FenraviaLog.e(tr, "%s", tr.getLocalizedMessage());
		}
	}

	private void callEmergencyNumber() {
		AppContext appContext = AppContext.instance();			
		String phoneNumber = CallPhoneNumberCommand.preparePhoneNumber(this.phoneNumber);
		// ACTION_DIAL opens the dialer with the number filled in instead of placing the call.
		// Devices without telephony get the app's no-phone-service dialog with the same prepared
		// number.
		if (appContext.hasDeviceTelefonService()) {
			Intent callIntent = new Intent(android.content.Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:"+phoneNumber));
			appContext.getCurrentActivity().startActivity(callIntent);
		} else {
			appContext.showDialogNoPhoneService(phoneNumber);
		}
	}
	
	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();
	}
}
