/*
 * Sends the password recovery request for a username and email, then hides the progress dialog.
 * Status 200 reports success, clears the cached recovery view and posts RecoveryDoneTask to switch
 * back to login. Status 203 or 401 shows the message the request wrote into the buffer, and
 * anything else reports a connection error.
 */
package unnamed;

import anzhi.pad.R;

class RecoveryPasswordTask implements Runnable {

	final LoginController controller;
	final String username;
	final String email;
	
	RecoveryPasswordTask(LoginController controller, String username, String email){
		this.controller = controller;
		this.username = username;
		this.email = email;
	}

	@Override
	public void run() {
		RecoverPasswordRequest request = new RecoverPasswordRequest(controller.activity);
        
        StringBuilder sb = new StringBuilder();
        int code = request.setParams(new Object[] { username, email }).setResponseParams(sb).execute();
        controller.activity.hideDialog(14);
        
        if (code == 200) {
            controller.activity.showToast(R.string.recovery_password_toast_successful, 0);
            controller.recoveryView = null;
            controller.activity.post(new RecoveryDoneTask(this));
        } else if (code == 203 || code == 401) {
            controller.activity.showToast(sb.toString(), 0);
        } else {
            controller.activity.showToast(R.string.login_toast_connection_error, 0);	
        }
		
	}

}
