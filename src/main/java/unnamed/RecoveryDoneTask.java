/*
 * Returns the login dialog to the login form after a successful password recovery.
 */
package unnamed;

class RecoveryDoneTask implements Runnable {

final RecoveryPasswordTask task;

RecoveryDoneTask(RecoveryPasswordTask task){
	this.task = task;
}

@Override
public void run() {
	task.controller.showLogin();
}
}
