/*
 * Stand-in for the payment SDK's exception, a billing service that is not part of this library.
 */
package kulvgt.fjstk.lnkdvarwlbucf.error;

public class PaymentException extends Exception {
	private static final long serialVersionUID = 1L;

	public PaymentException(String message) {
		super(message);
	}
}
