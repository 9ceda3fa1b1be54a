package in.gardatec;

/**
 * Marks the payment rows (invoice and bill payments) that a payment document allocates.
 */
public interface IPayment {
}
