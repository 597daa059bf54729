package es.fentavex.hydra.iap;

/**
 * Thrown by the synchronous billing calls when the service fails or answers an error.
 */
public class IabException extends Exception {
	public IabException(IabResult result) {
		super(result.toString());
	}
}
