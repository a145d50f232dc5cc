/*
 * Sends the registration request with the path, username, password, email and screen resolution,
 * then hides the progress dialog. Status 200 reports success, saves the credentials, clears the
 * cached register form and closes the login dialog. Status 203 or 401 shows the message the
 * request wrote into the StringBuilder, and any other status reports a connection error.
 */
package unnamed;

import anzhi.pad.R;

class RegisterTask implements Runnable {

	final LoginController controller;
	final String path;
	final String username;
	final String password;
	final String email;
	
	RegisterTask(LoginController controller, String path, String username, String password, String email){
		this.controller = controller;
		this.path = path;
		this.username = username;
		this.password = password;
		this.email = email;
	}
	
	@Override
	public void run() {
		RegisterRequest request = new RegisterRequest(controller.activity);
        request.setPath(path);
        String resolution = controller.configManager.getResolution();
        StringBuilder sb = new StringBuilder();
        int code = request.setParams(username, password, email, resolution).setResponseParams(sb).execute();
        controller.activity.hideDialog(14);
        if (code == 200) {
        	controller.activity.showToast(R.string.register_toast_successful, 0);
        	controller.configManager.saveCredentials(username, password);
        	controller.registerView = null;
			controller.activity.closeDialog(controller.viewSwitcher);
        } else if (code == 203 || code == 401) {
        	controller.activity.showToast(sb.toString(), 0);
        } else {
        	controller.activity.showToast(R.string.login_toast_connection_error, 0);
        }
	}

}
