/*
 * A single-method callback type, so that any object can supply the reply text without sharing a
 * base class.
 */
package unnamed;

/**
 * Answers a device's repeated login prompt.
 */
public interface CallbackMessageSource {

    String getCallbackMessage();
}
