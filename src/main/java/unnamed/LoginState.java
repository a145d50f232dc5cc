package unnamed;

/**
 * Content shown by LoginController's dialog; it selects the positive button and back behavior.
 */
public enum LoginState {
	LOGIN,
	REGISTER,
	RECOVERY_PASSWORD,
	TERMS
}
