/*
 * Sends the login request with the path, credentials and screen resolution, then hides the
 * progress dialog before reporting the outcome. Status 200 saves the credentials, clears the
 * cached login view so the form is rebuilt empty, and closes the dialog. Status 401 reports wrong
 * credentials, and any other status reports a connection error.
 */
package unnamed;

import anzhi.pad.R;

class LoginTask implements Runnable {

	final LoginController controller;
	final String path;
	final String username;
	final String password;
	
	LoginTask(LoginController controller, String path, String username, String password){
		this.controller = controller;
		this.path = path;
		this.username = username;
		this.password = password;
	}
	
	@Override
	public void run() {
		LoginRequest request = new LoginRequest(controller.activity);
        request.setPath(path);
        int code = request.setParams(username, password, controller.configManager.getResolution()).execute();
        controller.activity.hideDialog(14);
        if (code == 200) {
        	controller.configManager.saveCredentials(username, password);
        	controller.activity.showToast(R.string.login_toast_successful, 0);
        	controller.loginView = null;
        	controller.activity.closeDialog(controller.viewSwitcher);
        } else if (code == 401) {
        	controller.activity.showToast(R.string.login_toast_info_error, 0);
        } else {
        	controller.activity.showToast(R.string.login_toast_connection_error, 0);
        }
	}

}
