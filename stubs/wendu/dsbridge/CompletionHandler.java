package wendu.dsbridge;

/**
 * Stand-in for DSBridge's CompletionHandler (DSBridge is not served): a bridge method that takes
 * one gets it from DWebView, and what it passes to complete reaches the page's callback.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);
}
