/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package unnamed;

class ConfigException extends RuntimeException {
	
	ConfigException(String message) {
		super(message);
	}
	
}
